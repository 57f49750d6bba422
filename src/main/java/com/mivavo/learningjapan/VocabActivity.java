/*
 * Shows the vocabulary categories in a list and a grid that share one adapter. On creation it uses
 * the cached vocabulary database if one is found; otherwise, when online, it downloads the
 * database into a storage folder with enough free space. It then loads the categories on the
 * thread pool through ServerDataController. The result comes back through a Handler callback,
 * which marks bookmarks on the entries and binds them. onResume re-applies bookmark state once
 * data has been bound.
 */
package com.mivavo.learningjapan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.mivavo.learningjapan.adapter.VocabAdapter;
import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UtilDialog;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

public class VocabActivity extends BaseActivity {
    ListView listtopic;
    VocabAdapter adapter;
    GridView gridView;
    /**
     * Starts empty and is replaced by the list from the load result, which stays null or empty if
     * loading fails.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        listtopic = findViewById(R.id.listtopic);
        gridView = findViewById(R.id.gridview_lesson);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.menu_vocabulary);

        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());

        findViewById(R.id.img_dictionary).setVisibility(View.VISIBLE);
        findViewById(R.id.img_dictionary).setOnClickListener(view -> UtilFunction.startComboTranslate(VocabActivity.this));

        initData();
        initAds(true, false, false);
    }

    private void initData() {
        // A non-null result is taken to mean the database is already on hand, so loading skips the
        // download.
        File dataFile = UtilStorage.getCacheFile(this, "awabe.learningjapanese" + File.separator + "data", "japanese_vocabulary.db");
        if (dataFile != null) {
            getData();
        } else {
            if (UtilFunction.isOnline(this)) {
                // Needs at least 2 MB of free space for the downloaded database
                File folder = UtilStorage.getStorageDirByMinFreeSpace(this, "awabe.learningjapanese", 2 * 1024 * 1024, true);
                // If no folder has 2 MB free, the method returns without a message or progress
                // bar, and nothing is loaded.
                if (folder == null)
                    return;

                findViewById(R.id.pb_download).setVisibility(View.VISIBLE);
                // The target path mirrors the subfolder and file name checked above.
                AndroidNetworking.download("https://files.example/japanese_vocabulary.db?dl=1", folder.getAbsolutePath() + File.separator + "data", "japanese_vocabulary.db")
                        .setTag("downloadData")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            // Progress is ignored, so the bar only toggles between visible and
                            // hidden.
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                            }
                        }).startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The progress bar stays visible until the load callback hides it.
                        getData();
                    }

                    @Override
                    public void onError(ANError error) {
                        findViewById(R.id.pb_download).setVisibility(View.GONE);
                        UtilDialog.showMessage(VocabActivity.this, getString(R.string.error_downloading));
                    }
                });
            } else {
                UtilDialog.showMessage(this, getString(R.string.no_internet_connect_download_data));
            }
        }
    }

    private void getData() {
        ServerDataController serverDataController = new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The bar is hidden before the checks, so it also goes away when the result is
                // null or empty.
                findViewById(R.id.pb_download).setVisibility(View.GONE);
                WebserviceMess result = (WebserviceMess) msg.obj;
                if (result == null)
                    return false;
                data = (ArrayList<GeneralEntry>) result.getData();
                // On an empty result, adapter stays null, so onResume later does nothing.
                if (data == null || data.size() == 0)
                    return false;

                // Bookmark flags are set on the entries before the adapter is built, so the first
                // render already shows them.
                new BookMarkDB(VocabActivity.this).setCategoryBookMark(data);
                adapter = new VocabAdapter(VocabActivity.this, data);
                listtopic.setAdapter(adapter);
                // Both views share one adapter over the same list, so the refresh in onResume
                // updates both.
                gridView.setAdapter(adapter);
                return false;
            }
        }), Def.MESS_ID_GET_LIST_CATEGORY_VOCAB);
        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first successful load. After that, each resume re-reads
        // bookmark state into the same list and redraws, so bookmarks changed while paused appear.
        if (adapter != null && data != null) {
            new BookMarkDB(this).setCategoryBookMark(data);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }
}
