/*
 * On each alarm broadcast, picks one phrase at random from the bookmark database's reminder
 * entries and posts it through AlarmLearnDailyReceiver.notify, with its title as the heading and
 * its reading and translation as the text. Tapping it starts HomeActivity with the phrase's index
 * as an extra. When there are no reminder entries, nothing is posted.
 */
package com.mivavo.learningjapan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavo.learningjapan.HomeActivity;
import com.mivavo.learningjapan.common.DefMessage;
import com.mivavo.learningjapan.common.Util;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * The favourite-phrase reminder: names one favourite phrase; its tap opens the Favourites tab on
 * it.
 */
public class AlarmReceiver extends BroadcastReceiver {
	public static final int NOTIFICATION_FAVORITE = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<GeneralEntry> favorites = new BookMarkDB(context).getAllRemindEntry();
		// Returning here also keeps the random range below from turning into 0 to -1 on an empty
		// list.
		if (favorites.isEmpty())
			return;
		// The bounds are the first and last index of the list; with three entries they are 0 and
		// 2.
		int position = Util.random(0, favorites.size() - 1);
		GeneralEntry entry = favorites.get(position);
		Intent open = new Intent(context, HomeActivity.class);
		// The index points into the reminder list just read, so it names the same phrase only
		// while that list keeps its order.
		open.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, position);
		AlarmLearnDailyReceiver.notify(context, NOTIFICATION_FAVORITE, entry.getTitle(),
				entry.getPinyin() + " - " + entry.getTranslate(), open);
	}
}
