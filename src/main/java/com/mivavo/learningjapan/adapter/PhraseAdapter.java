/*
 * Binds a list of phrase entries to recyclable rows that show the phrase, its reading and
 * translation, a 0–5 star rating, a bookmark toggle, a sound button and a translate button, and
 * lets the list be narrowed by a text filter. getView reads the entry at a position in `entries`
 * and wires each row's click handlers to that position. Bookmark taps change the entry and the
 * database and then refresh the list. Filtering always searches `lstfilter` and swaps the matches
 * into `entries`, so every position-based call afterwards indexes the filtered list.
 */
package com.mivavo.learningjapan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.mivavo.learningjapan.PracticePhraseActivity;
import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.common.Util;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.mivavo.learningjapan.interfaceobject.OnClickPhrase;

import mivavo.lib.common.UtilLanguage;

import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {

	Context mContext;
	ArrayList<GeneralEntry> entries;
	/**
	 * Source list for filtering. The constructor sets it to the same list as `entries`, and
	 * setData does not change it, so filtering always searches the list given at construction.
	 */
	private ArrayList<GeneralEntry> lstfilter;
	/**
	 * Row to highlight. It starts at -1, which matches no position, so nothing is highlighted
	 * until a caller sets it.
	 */
	int posReminder = -1;
	/**
	 * A second highlighted row, tested the same way as posReminder. Either one alone is enough to
	 * highlight a row.
	 */
	int indexCurrent = -1;

	PhraseFilter phrasefilter = new PhraseFilter();

	public ArrayList<GeneralEntry> getEntries() {
		return entries;
	}

	public ArrayList<GeneralEntry> getData() {
		return this.entries;
	}

	/**
	 * Replaces only the displayed list. A later filter still works from the constructor's list,
	 * and the list is not redrawn until notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<GeneralEntry> entries) {
		this.entries = entries;
	}

	public int getPosReminder() {
		return posReminder;
	}

	public void setPosReminder(int posReminder) {
		this.posReminder = posReminder;
	}

	public void setIndexCurrent(int indexCurrent) {
		this.indexCurrent = indexCurrent;
	}

	/**
	 * Optional listener. When it is null, the speak button plays a bundled audio asset directly.
	 */
	OnClickPhrase onclickPhrase;

	public PhraseAdapter(Context context, int textViewResourceId,
			ArrayList<GeneralEntry> entries, OnClickPhrase onclickPhrase) {
		super();
		this.mContext = context;
		this.entries = entries;
		lstfilter = entries;
		this.onclickPhrase = onclickPhrase;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A new row is inflated and its views are looked up once only when the list has no
		// recycled row to reuse. Otherwise the holder stored in the row's tag is reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_phrase, null);

			holder = new ViewHolder();
			holder.tvkorean = convertView
					.findViewById(R.id.tvkorean);
			holder.tvtranslate = convertView
					.findViewById(R.id.tvtranslate);
			holder.tvyinpin = convertView
					.findViewById(R.id.tvyinpin);
			holder.img = convertView.findViewById(R.id.img_sound);
			holder.img_fav = convertView.findViewById(R.id.img_fav);
			holder.imgTranslate = convertView
					.findViewById(R.id.img_translate);
			holder.icspeak = convertView
					.findViewById(R.id.ic_speak);
			holder.lnItemPhrase = convertView
					.findViewById(R.id.ln_item_phrase);
			holder.imgStar1 = convertView
					.findViewById(R.id.img_star1);
			holder.imgStar2 = convertView
					.findViewById(R.id.img_star2);
			holder.imgStar3 = convertView
					.findViewById(R.id.img_star3);
			holder.imgStar4 = convertView
					.findViewById(R.id.img_star4);
			holder.imgStar5 = convertView
					.findViewById(R.id.img_star5);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GeneralEntry entry = entries.get(position);
		holder.tvtranslate.setText(entry.getTranslate());
		holder.tvyinpin.setText(entry.getPinyin());
		holder.tvkorean.setText(entry.getTitle());

		// Highlight the reminded or currently playing phrase
		if (position == posReminder || position == indexCurrent) {
			// The same colour is applied to the reading text and the speak button, so both show
			// the highlight together. Every other row resets both to the normal colour, because a
			// recycled row may still carry the highlight from an earlier position.
			holder.tvyinpin.setTextColor((mContext.getResources()
					.getColor(R.color.background_light_green_a700_color)));
			holder.icspeak.setColor((mContext.getResources()
					.getColor(R.color.background_light_green_a700_color)));
		} else {
			holder.tvyinpin.setTextColor(mContext.getResources().getColor(
					R.color.text_on));
			holder.icspeak.setColor((mContext.getResources().getColor(
					R.color.text_on)));
		}

		// The rating lights that many stars from the left. For example, 3 turns stars 1–3 on and
		// 4–5 off. Any value outside 1–5, including 0, turns all five off. Every branch sets all
		// five icons because the row may be recycled.
		switch (entry.getStar()) {
		case 1:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 2:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 3:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 4:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_on);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 5:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_on);
			holder.imgStar5.setImageResource(R.drawable.ic_star_on);
			break;
		default:
			holder.imgStar1.setImageResource(R.drawable.ic_star_off);
			holder.imgStar2.setImageResource(R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		}
		// Listeners are attached again on every bind so that a recycled row acts on its new
		// position, not the one it was first built for.
		holder.img_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFav(holder.img_fav, position);
			}
		});

		holder.icspeak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onclickPhrase != null) {
					onclickPhrase.playSoundPhrase(position);
				} else {
					// Builds an asset path from the entry's audio name. For example, "hello"
					// becomes "mp3/hello.m4a". A missing file only makes playSoundFromAsset return
					// false.
					playSoundFromAsset("mp3/" + entries.get(position).getMp3()
							+ ".m4a");
				}
			}
		});
		// Tapping anywhere on the row opens the practice screen at this position.
		holder.lnItemPhrase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startSpeaking(position);
			}

		});
		// The translate button is shown or hidden per entry, and both cases are set so that
		// recycled rows do not keep a stale visibility.
		if (entry.isShowTranslate()) {
			holder.imgTranslate.setVisibility(View.VISIBLE);
		} else {
			holder.imgTranslate.setVisibility(View.GONE);
		}

		holder.imgTranslate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the Japanese title with the language code "ja". The cast requires the
				// adapter's context to be an Activity, otherwise the click throws
				// ClassCastException.
				Util.translate((Activity) mContext, entry.getTitle(), "ja");

			}
		});
		// Sets the bookmark icon from the entry's current remind flag each time the row is bound.
		updateRemindUI(holder.img_fav, position);
		return convertView;
	}

	static class ViewHolder {
		TextView tvkorean, tvtranslate, tvyinpin;
		ImageView img, img_fav, imgStar1, imgStar2, imgStar3, imgStar4,
				imgStar5;
		ImageButton imgTranslate;
		CircleButton icspeak;
		LinearLayout lnItemPhrase;

	}

	@Override
	public Filter getFilter() {
		return phrasefilter;
	}

	MediaPlayer mp;

	/**
	 * Plays one asset through a single shared MediaPlayer. The player is reset if it exists or
	 * created otherwise, then pointed at the asset's offset and length, because bundled assets sit
	 * inside the package file rather than as separate files. The player is prepared synchronously
	 * and started once at full volume. The method returns true when playback starts and false on
	 * any exception, such as a missing asset.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3) {

		if (mp != null)
			mp.reset();
		else
			mp = new MediaPlayer();
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			AssetFileDescriptor descriptor = mContext.getAssets()
					.openFd(uriFileMp3);
			try {
				mp.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
			} finally {
				// The descriptor is closed in finally so it is released even when setDataSource
				// fails.
				descriptor.close();
			}
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Chooses the filled or empty bookmark icon from the entry at this position in the currently
	 * displayed list.
	 */
	private void updateRemindUI(ImageView img_fav, int pos) {
		if (this.entries.get(pos).isRemind()) {
			img_fav.setImageResource(R.drawable.ic_favorate_on);
		} else {
			img_fav.setImageResource(R.drawable.ic_favorate_off);

		}
	}

	/**
	 * Toggles the entry's remind flag and saves the change. Turning it off removes the entry from
	 * BookMarkDB, and turning it on adds it as a bookmark. A toast confirms either way. The method
	 * changes the shared entry object, so any other list holding it sees the new flag.
	 */
	private void addFav(ImageView img_fav, int position) {
		BookMarkDB db = new BookMarkDB(mContext);
		if (entries.get(position).isRemind()) {
			entries.get(position).setRemind(false);
			db.removeRemindEntry(entries.get(position));
			Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG)
					.show();
		} else {
			entries.get(position).setRemind(true);
			db.addBookmarkEntry(entries.get(position));
			Toast.makeText(mContext, R.string.add_remind_sucessful,
					Toast.LENGTH_LONG).show();
		}
		// Redraws all rows, then updates the tapped icon right away.
		this.notifyDataSetChanged();
		updateRemindUI(img_fav, position);
	}

	protected void startSpeaking(int position) {

		Intent intent = new Intent(mContext, PracticePhraseActivity.class);
		// Sends the whole displayed list, filtered if a filter is active, together with the
		// position, so the position indexes that same list in the receiving screen.
		intent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
		intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", position);
		mContext.startActivity(intent);
	}

	/**
	 * Case-insensitive substring search over title and translation, done on the Filter's worker
	 * thread. The result replaces `entries` on the UI thread.
	 */
	private class PhraseFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Both the query and each search term are lowercased with the default locale, so a
			// query like "HEL" matches "Hello". An empty query matches every entry.
			constraint = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults result = new FilterResults();
			ArrayList<GeneralEntry> entry = new ArrayList<GeneralEntry>();
			for (int i = 0; i < lstfilter.size(); i++) {
				String searchTerm = lstfilter.get(i).getTitle() + " "
						+ lstfilter.get(i).getTranslate();
				// For a Vietnamese user the entry's Vietnamese text is also added to the search
				// term. For example, "title translate vi" is searched as one string, so a query
				// may match across the joining spaces.
				if (UtilLanguage.isVietnamese(mContext)) {
					searchTerm += " " + lstfilter.get(i).getVi_();
				}
				if (searchTerm.toLowerCase(Locale.getDefault()).contains(
						constraint)) {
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
			// Replaces the displayed list with the matches. The source list is left untouched, so
			// a shorter query later can widen the results again.
			entries = (ArrayList<GeneralEntry>) results.values;
			notifyDataSetChanged();
		}
	}

}
