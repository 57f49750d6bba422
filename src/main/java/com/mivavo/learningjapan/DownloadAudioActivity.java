/*
 * Downloads a zipped audio pack into storage while showing progress in a dialog-styled window,
 * then hands the archive to a ServerDataController unzip task and closes once that task replies.
 * The request is tagged downloadAudio so the not-now button can cancel it. An error shows a
 * non-cancelable dialog that sets RST_CODE_FAIL before closing. Back presses are ignored, so the
 * only ways out are the not-now button, the error dialog and the end of extraction.
 */
package com.mivavo.learningjapan;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;

import com.mivavo.learningjapan.common.Util;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

public class DownloadAudioActivity extends Activity {
    ProgressBar progressBar;
    TextView txtDownloadStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_download_audio);
        // Keeps the screen on through download and extraction, which can outlast the normal screen
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setLayout(Util.getSreenWidth(this, 0.9),
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the empty onBackPressed, this stops outside touches from dismissing the
        // window mid-download.
        setFinishOnTouchOutside(false);

        // 3L * 1024 * 1024 is 3145728 bytes; when createCacheFile returns null, the activity
        // closes before any view is looked up or any download starts.
        if (UtilStorage.createCacheFile(this, 3L * 1024 * 1024,
                "awabe.learningjapanese",
                "mp3/vocab",
                "audio.zip",
                false) == null) {
            finish();
            return;
        }

        progressBar = findViewById(R.id.progressBar);
        txtDownloadStatus =  findViewById(R.id.txtDownloadStatus);

        findViewById(R.id.tv_not_now).setOnClickListener(v -> {
            finish();
            AndroidNetworking.forceCancel("downloadAudio");
        });

        // The target folder comes from getStorageDirByMinFreeSpace with a 5242880 byte (5 * 1024 *
        // 1024) minimum, and the file name matches the audio.zip reserved above.
        AndroidNetworking.download("https://www.dropbox.com/s/asw7xn1rr3jrity/japanese_2000_words.zip?dl=1",
                UtilStorage.getStorageDirByMinFreeSpace(this,
                        "awabe.learningjapanese" + File.separator + "mp3/vocab",
                        5242880L,
                        true).getAbsolutePath(),
                "audio.zip")
                .setTag("downloadAudio")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                    try {
                        // Integer percent from long math, e.g. 1572864 of 3145728 bytes gives
                        // 1572864 * 100 / 3145728 = 50. A totalBytes of 0 throws
                        // ArithmeticException, which is caught so the callback does not crash.
                        progressBar.setProgress((int) (bytesDownloaded * 100 / totalBytes));
                        // Dividing by 1048576 (1024 * 1024) shows megabytes to two decimals, e.g.
                        // 1.50MB / 3.00MB for the example above; the default locale decides the
                        // decimal separator.
                        String progress = String.format("%.2f", bytesDownloaded / 1048576F) + "MB / " +
                                String.format("%.2f", totalBytes / 1048576F) + "MB";
                        txtDownloadStatus.setText(progress);
                    } catch (ArithmeticException e) {
                        e.printStackTrace();
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        unzipMp3Downloaded();
                    }

                    @Override
                    public void onError(ANError error) {
                        // Skips the dialog once the activity is finishing, e.g. after the not-now
                        // button, so no dialog opens for a screen that is already closing.
                        if (isFinishing()) return;

                        new AlertDialog.Builder(DownloadAudioActivity.this)
                                .setTitle(R.string.error_title)
                                .setMessage(getString(R.string.error_downloading))
                                .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    // RST_CODE_FAIL marks a failed download for the caller.
                                    setResult(Def.RST_CODE_FAIL);
                                    finish();
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
    }

    private void unzipMp3Downloaded() {
        txtDownloadStatus.setText(R.string.extracting);
        // Hiding the not-now button keeps the user from leaving while the archive is unpacked.
        findViewById(R.id.tv_not_now).setVisibility(View.INVISIBLE);

        WebserviceMess messUnzipMp3 = new WebserviceMess();
        // Request: unzip the downloaded audio files
        messUnzipMp3.setMessId(Def.MESS_ID_UNZIP_MP3);
        messUnzipMp3.setData("mp3/vocab");

        ServerDataController serverDataController = new ServerDataController(this,
                new Handler(msg -> {
                    finish();
                    return false;
                }), messUnzipMp3);
        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {

    }
}
