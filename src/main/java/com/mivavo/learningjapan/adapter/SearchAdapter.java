/*
 * Adapts entries to simple two-line search rows showing title and translation, and filters them by
 * a case-insensitive substring match. Like the phrase list, the filter always searches the list
 * given to the constructor and swaps its matches into the displayed `entries`.
 */
package com.mivavo.learningjapan.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.entry.GeneralEntry;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter implements Filterable {

	Activity mContext;
	ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
	/**
	 * Starts as the same list as `entries` and is never reassigned, so every query searches the
	 * full original set.
	 */
	private ArrayList<GeneralEntry> lstfilter;
	PhraseFilter phrasefilter = new PhraseFilter();

	public ArrayList<GeneralEntry> getEntries() {
		return entries;
	}

	public ArrayList<GeneralEntry> getData() {
		return this.entries;
	}

	public SearchAdapter(Activity context, ArrayList<GeneralEntry> entries) {


		super();
		this.mContext = context;
		this.entries = entries;
		lstfilter = entries;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of failing.
		if (entries == null) {
			return 0;
		}
		return entries.size();
	}

	@Override
	public Object getItem(int pos) {
		return entries.get(pos).getId();
	}

	@Override
	public long getItemId(int pos) {
		return entries.get(pos).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Views are inflated and looked up only for a new row. Recycled rows reuse the holder kept
		// in their tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_search, null);

			holder = new ViewHolder();
			holder.tvEnglish = convertView
					.findViewById(R.id.tv_title);
			holder.tvTranslate = convertView
					.findViewById(R.id.tv_translate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GeneralEntry entry = entries.get(position);
		holder.tvTranslate.setText(entry.getTranslate());
		holder.tvEnglish.setText(entry.getTitle());

		return convertView;
	}

	static class ViewHolder {
		TextView tvTranslate;
		TextView tvEnglish;
	}

	@Override
	public Filter getFilter() {
		return phrasefilter;
	}

	private class PhraseFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The query is lowercased with the default locale. Each title and translation is
			// lowercased with toLowerCase(), which also uses the default locale, so matching
			// ignores case. For example, "good" matches "Good morning".
			constraint = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults result = new FilterResults();
			ArrayList<GeneralEntry> entry = new ArrayList<GeneralEntry>();
			for (int i = 0; i < lstfilter.size(); i++) {
                String searchTerm = lstfilter.get(i).getTitle().toLowerCase() + " "
                        + lstfilter.get(i).getTranslate().toLowerCase();
				// A substring test, so an empty query keeps every entry and a query may also match
				// across the joining space.
				if (searchTerm.contains(constraint)) {
					entry.add(lstfilter.get(i));

				}
			}
			result.count = entry.size();
			result.values = entry;

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread and replaces the displayed list with the matches, leaving the
			// source list unchanged.
			entries = (ArrayList<GeneralEntry>) results.values;
			notifyDataSetChanged();
		}
	}

}
