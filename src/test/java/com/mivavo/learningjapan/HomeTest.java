/*
 * Checks that the first launch leaves japanese_v11.db in the app's cache storage and that Home
 * lists three topics, the first titled 挨拶 with translation Greetings, then that tapping a topic
 * opens PharseActivity titled for it. topics waits for the list adapter because the list is filled
 * after startup rather than during onCreate.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UtilStorage;

import org.junit.Test;

public class HomeTest extends AppTest {

    private ListAdapter topics(HomeActivity home) {
        ListView list = home.findViewById(R.id.listcategory);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void launcherCopiesTheDatabaseAndHomeListsItsTopics() {
        HomeActivity home = startApp();
        assertNotNull(UtilStorage.getCacheFile(app, "awabe.learningjapanese/data", "japanese_v11.db"));
        ListAdapter topics = topics(home);
        assertEquals(3, topics.getCount());
        assertEquals("挨拶", ((GeneralEntry) topics.getItem(0)).getTitle());
        assertEquals("Greetings", ((GeneralEntry) topics.getItem(0)).getTranslate());
    }

    @Test
    public void tappingATopicOpensItsPhrasesUnderItsName() {
        HomeActivity home = startApp();
        ListAdapter topics = topics(home);
        // The row is inflated outside the ListView, so its click handler is reached through
        // item_topic rather than through a list item click.
        topics.getView(1, null, home.findViewById(R.id.listcategory)).findViewById(R.id.item_topic).performClick();
        Intent intent = nextStarted();
        assertEquals(PharseActivity.class.getName(), intent.getComponent().getClassName());
        PharseActivity phrases = launch(intent);
        assertEquals("Eating out", ((TextView) phrases.findViewById(R.id.tv_title)).getText().toString());
    }
}
