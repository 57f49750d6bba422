/*
 * Checks the vocabulary section against a local server. On first open the topic database is
 * downloaded, a topic shows its words, and the audio zip is fetched and unpacked into the cache so
 * each word plays from its own mp3 file. openVocabulary clicks the home menu entry and launches
 * the started activity, and topicsOf waits for the topic list's adapter. Failures show a dialog,
 * whose tv_message text dialogMessage reads. The last test calls the unzip and storage helpers
 * directly with inputs that cannot succeed.
 */
package com.mivavo.learningjapan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UnZipTask;
import mivavo.lib.common.UtilStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VocabularyTest extends AppTest {

    private VocabActivity openVocabulary(HomeActivity home) {
        home.findViewById(R.id.menu_vocab).performClick();
        return launch(nextStarted());
    }

    private static ListView topicsOf(VocabActivity vocabulary) {
        ListView topics = vocabulary.findViewById(R.id.listtopic);
        waitFor(() -> topics.getAdapter() != null);
        return topics;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void theVocabularyAndItsAudioAreDownloadedOnce() throws Exception {
        startServer();
        HomeActivity home = startApp();
        VocabActivity vocabulary = openVocabulary(home);
        ListView topics = topicsOf(vocabulary);
        // Once the list is filled, the download progress bar is gone.
        assertEquals(View.GONE, vocabulary.findViewById(R.id.pb_download).getVisibility());
        assertEquals("動物", ((GeneralEntry) topics.getAdapter().getItem(0)).getTitle());
        assertEquals("Animals", ((GeneralEntry) topics.getAdapter().getItem(0)).getTranslate());

        topics.getAdapter().getView(0, null, topics).findViewById(R.id.item_topic).performClick();
        PharseActivity words = launch(nextStarted());
        ListView list = words.findViewById(R.id.listtopic);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("犬", ((GeneralEntry) list.getAdapter().getItem(0)).getTitle());

        // After the word list opens, the next started intent is the audio download activity.
        Intent download = nextStarted();
        assertEquals(DownloadAudioActivity.class.getName(), download.getComponent().getClassName());
        DownloadAudioActivity audio = launch(download);
        // The test waits until the activity finishes itself; by then progress is at 100 and the
        // status reads extracting.
        waitFor(audio::isFinishing);
        assertEquals(100, ((ProgressBar) audio.findViewById(R.id.progressBar)).getProgress());
        assertEquals(app.getString(R.string.extracting), ((TextView) audio.findViewById(R.id.txtDownloadStatus)).getText().toString());
        // The first word's audio is 1.mp3 in the cache, and no audio.zip remains there after
        // extraction.
        File dog = UtilStorage.getCacheFile(app, "awabe.learningjapanese/mp3/vocab", "1.mp3");
        assertNotNull(dog);
        assertNull(UtilStorage.getCacheFile(app, "awabe.learningjapanese/mp3/vocab", "audio.zip"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.ic_speak).performClick();
        // Playback is compared by data sources built from the file descriptor, so the speak icon
        // must play that exact cached file.
        assertEquals(DataSource.toDataSource(new FileInputStream(dog).getFD()), played.get(played.size() - 1));

        // With the server stopped, reopening still lists two topics, so the database comes from
        // the cache rather than a new download.
        stopServer();
        assertEquals(2, topicsOf(openVocabulary(home)).getAdapter().getCount());
    }

    @Test
    public void aFailedOrOfflineDownloadIsReported() {
        HomeActivity home = startApp();
        VocabActivity vocabulary = openVocabulary(home);
        // No server is started in this test, so the download fails and an error dialog appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.error_downloading), dialogMessage());
        assertEquals(View.GONE, vocabulary.findViewById(R.id.pb_download).getVisibility());
        // A failed download leaves no database file in the cache.
        assertNull(UtilStorage.getCacheFile(app, "awabe.learningjapanese/data", "japanese_vocabulary.db"));

        // Offline, opening the section shows the no-connection message instead of the download
        // error.
        goOffline();
        openVocabulary(home);
        assertEquals(app.getString(R.string.no_internet_connect_download_data), dialogMessage());
    }

    @Test
    public void unzipAndStorageFailWithoutHarm() throws Exception {
        File notZip = new File(app.getFilesDir(), "audio.zip");
        try (FileOutputStream out = new FileOutputStream(notZip)) {
            out.write("not a zip".getBytes());
        }
        File dest = new File(app.getFilesDir(), "out");
        // A file that is not a zip still makes doUnzip return true, while a missing file makes it
        // return false.
        assertTrue(new UnZipTask(app, notZip.getPath(), dest.getPath()).doUnzip());
        assertFalse(new UnZipTask(app, new File(app.getFilesDir(), "none.zip").getPath(), dest.getPath()).doUnzip());
        // A free-space demand of Long.MAX_VALUE cannot be met, so null comes back and no directory
        // or file is created; a file never written also gives null.
        assertNull(UtilStorage.getStorageDirByMinFreeSpace(app, "big", Long.MAX_VALUE, true));
        assertNull(UtilStorage.createCacheFile(app, Long.MAX_VALUE, "awabe.learningjapanese", "mp3/vocab", "audio.zip", false));
        assertNull(UtilStorage.getCacheFile(app, "awabe.learningjapanese", "nothing.db"));
    }
}
