/*
 * Backs a list with GeneralEntry items. Each row is inflated from item_search, or recycled, and
 * shows the entry's title and translation. The row's click listener starts whatever
 * getDetailIntent builds for that entry. Subclasses override only getDetailIntent to send taps
 * elsewhere and keep the rows unchanged.
 */
package com.mivavo.learningjapan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.ReadDetailActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * Rows of title and translation; a tap opens the entry's detail screen, the read detail here.
 */
public class ReadingAdapter extends BaseAdapter {
	Activity mContext;
	/**
	 * The caller's list is stored as given, not copied, so the count and rows follow that list.
	 */
	ArrayList<GeneralEntry> entries;

	public ReadingAdapter(Activity context, ArrayList<GeneralEntry> entries) {
		this.mContext = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int pos) {
		return entries.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Row ids come from the entries' own ids, not from their positions.
		return entries.get(pos).getId();
	}

	/**
	 * The screen a tap on the entry opens.
	 */
	protected Intent getDetailIntent(GeneralEntry entry) {
		Intent intent = new Intent(mContext, ReadDetailActivity.class);
		intent.putExtra(Def.EXTRA_READ_ENTRY, entry);
		return intent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its text and listener are reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false);
		}
		final GeneralEntry entry = entries.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(entry.getTitle());
		((TextView) convertView.findViewById(R.id.tv_translate)).setText(entry.getTranslate());
		// The listener is set again on every bind and replaces the one left from the row's
		// previous entry, so a recycled row never opens an old entry.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getDetailIntent is called at tap time, so a subclass override decides the
				// screen.
				mContext.startActivity(getDetailIntent(entry));
			}
		});
		return convertView;
	}
}
