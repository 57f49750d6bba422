/*
 * Shows topic entries as cards with a title, a translation, a topic image loaded by URL, and a
 * background picked by position. Tapping a card opens the phrase screen for that topic. Rows are
 * built from scratch on each bind.
 */
package com.mivavo.learningjapan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavo.learningjapan.HomeActivity;
import com.mivavo.learningjapan.PharseActivity;
import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.entry.GeneralEntry;

import java.util.ArrayList;

public class VocabAdapter extends BaseAdapter {
	
	Activity mContext;
	ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
	public Resources res;


	public ArrayList<GeneralEntry> getData() {
		return this.entries;
	}

	public void setData(ArrayList<GeneralEntry> entries) {
		this.entries = entries;
	}

	public VocabAdapter(Activity context, ArrayList<GeneralEntry> entries) {
		super();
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
		return entries.get(pos).getId();
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvTrans;
		ImageView imgTopic;
		ImageView imgTheme;
		LinearLayout lnItemTopic;
	}

	/**
	 * A new row is inflated on every call and convertView is not reused, so the holder here only
	 * groups this call's view lookups.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GeneralEntry entry = entries.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.item_category_conversation,
				null);

		ViewHolder holder = new ViewHolder();
		holder.tvTitle = convertView.findViewById(R.id.txt_title);
		holder.tvTrans = convertView.findViewById(R.id.tv_translate);
		holder.imgTopic = convertView.findViewById(R.id.img_topic);
		holder.imgTheme = convertView.findViewById(R.id.img_theme);
		holder.lnItemTopic = convertView
				.findViewById(R.id.item_topic);

		convertView.setTag(holder);

		holder.tvTitle.setText(entry.getTitle());
		holder.tvTrans.setText(entry.getTranslate());

		// The topic image is loaded through the static loader on HomeActivity, and it is skipped
		// when that loader is null.
		if (HomeActivity.imageloader != null) {
			HomeActivity.imageloader.displayImage(
					getUrlImage(entry.getImageName()), holder.imgTopic);
		}

		setThemeTopic(position, holder.imgTheme);

		// The listener captures the position and reads the entry when tapped, then passes it in
		// the intent under "EXTRA_CATEFORY_ENTRY".
		holder.lnItemTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PharseActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY",
						entries.get(position));
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Builds the topic image URL from the image name: lowercase it, replace spaces with
	 * underscores, strip dots and question marks, then trim. For example, "Good Morning?" becomes
	 * ".../ic_good_morning.png". A null name would throw.
	 */
	private String getUrlImage(String imageName) {

		String httpHost = "http://203.0.113.10/";
		String url = httpHost + "generalgkfgkhjfkfkjgkfjgkgjkeiei/imagetopic/ic_"
				+ imageName.toLowerCase().replace(" ", "_").replace(".", "").replace("?", "").trim() + ".png";
		return url;
	}

	/**
	 * Cycles four backgrounds by position modulo 4. For example, position 5 gives 1, so it shows
	 * bg_img2. Negative positions, whose remainder is negative, fall through to bg_img4.
	 */
	private void setThemeTopic(int position, ImageView imgPhrase) {
		int theme = position % 4;
		switch (theme) {
		case 0:
			imgPhrase.setImageResource(R.drawable.bg_img1);
			break;
		case 1:
			imgPhrase.setImageResource(R.drawable.bg_img2);
			break;
		case 2:
			imgPhrase.setImageResource(R.drawable.bg_img3);
			break;
		default:
			imgPhrase.setImageResource(R.drawable.bg_img4);
			break;
		}
	}
}
