/*
 * Reuses ReadingAdapter's rows and tap handling and changes only the target. A tap opens
 * ConversationDetailActivity with the tapped entry under the conversation category level extra.
 */
package com.mivavo.learningjapan.adapter;

import android.app.Activity;
import android.content.Intent;

import com.mivavo.learningjapan.ConversationDetailActivity;
import com.mivavo.learningjapan.common.DefMessage;
import com.mivavo.learningjapan.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * Conversation topic rows; a tap opens the topic.
 */
public class ConversationAdapter extends ReadingAdapter {

	public ConversationAdapter(Activity context, ArrayList<GeneralEntry> entries) {
		super(context, entries);
	}

	@Override
	protected Intent getDetailIntent(GeneralEntry entry) {
		Intent intent = new Intent(mContext, ConversationDetailActivity.class);
		// The detail screen reads the entry back under this same key.
		intent.putExtra(DefMessage.EXTRA_CONVERSATION_CATEGORY_LEVEL, entry);
		return intent;
	}
}
