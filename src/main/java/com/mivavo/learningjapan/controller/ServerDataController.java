/*
 * Runs one request off the main thread, picking the work by the message id of its request
 * WebserviceMess, and posts the resulting WebserviceMess to the caller's Handler as a Message
 * whose what is that same id. Most requests read lists from a JapaneseDB opened on one of two
 * database types. Two others prepare storage: one copies bundled asset data into a storage folder
 * with at least 2 MB free, the other unpacks a downloaded audio.zip. An optional non-cancelable
 * ProgressDialog, set up through setProgressBar before execute, is shown in onPreExecute and
 * dismissed after the result is posted or the task is cancelled. Request parameters travel in the
 * request message's data.
 */
package com.mivavo.learningjapan.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.database.JapaneseDB;

import mivavo.lib.common.UnZipTask;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

public class ServerDataController extends AsyncTask<Void, Void, Object> {
    protected static final String TAG = ServerDataController.class
            .getSimpleName();
    /**
     * Its id selects the branch in doInBackground, and for some ids its data carries an Integer
     * category id or a String folder name.
     */
    private final WebserviceMess reqMessage;
    /**
     * When null the work still runs, but nothing is posted.
     */
    private final Handler handler;
    private final Context context;
    /**
     * Read only in onPreExecute, so setProgressBar takes effect only if it is called before the
     * task is executed.
     */
    private Boolean showProgressBar;
    private String progressTitle;
    private String progressContent;
    /**
     * Stays null if the dialog could not be built, and dismissDialog checks for that.
     */
    private ProgressDialog progress = null;

    /**
     * Builds a fresh request that carries only the id, so it suits ids whose branch reads no data
     * from the request.
     */
    public ServerDataController(Context context, Handler handler, int nRequestId) {
        this.context = context;
        this.handler = handler;
        // init message
        this.reqMessage = new WebserviceMess();
        this.reqMessage.setMessId(nRequestId);
        this.showProgressBar = false;
        // clear RAM
        System.gc();
    }

    /**
     * Uses the caller's message as it is, so its data must already hold the type the chosen branch
     * casts it to.
     */
    public ServerDataController(Context context, Handler handler,
                                WebserviceMess reqMessage) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = reqMessage;
        this.showProgressBar = false;
        // clear RAM
        System.gc();
    }

    public void setProgressBar(String progressTile, String progressContent) {
        this.showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = progressContent;
    }

    /**
     * Resolves the content from a string resource id through the context, so context must be
     * non-null here.
     */
    public void setProgressBar(String progressTile, int progressContent) {
        this.showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = context.getString(progressContent);
    }

    @Override
    protected void onPreExecute() {
        try {
            // If building the dialog throws, the task runs without a dialog and progress stays
            // null.
            progress = new ProgressDialog(context);
        } catch (Exception e) {
            return;
        }
        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();
            // The back key and outside touches do not cancel the dialog; the listener below still
            // cancels the task and closes the dialog if the dialog is cancelled from code.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // After cancel(true) the framework calls onCancelled instead of onPostExecute,
                    // and it may interrupt doInBackground.
                    ServerDataController.this.cancel(true);
                    dismissDialog();
                }
            });
        }
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // a cancelled task posts nothing, so its dialog goes here
        dismissDialog();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // canceled?
        if (isCancelled()) return;
        if (handler != null) {
            // Using the request id as what lets one Handler tell apart results from several
            // controllers; obj carries the WebserviceMess built in doInBackground.
            Message message = handler.obtainMessage(reqMessage.getMessId());

            // send to target
            message.obj = result;
            message.sendToTarget();
        }
        // The dialog closes after the result is queued on the handler, and also when there is no
        // handler.
        dismissDialog();
    }

    /**
     * Skips dismissing while the owning Activity is finishing and ignores any exception from
     * dismiss, so closing a dialog whose window is going away does not propagate an error.
     */
    private void dismissDialog() {
        // kill the progress
        if (progress != null && context != null && (context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            if (progress != null) progress.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        // An id that matches no case below returns this empty message, on which this code sets no
        // id or data.
        WebserviceMess messReturn = new WebserviceMess();
        // check type request
        switch (reqMessage.getMessId()) {
            case Def.MESS_ID_CHECK_DB_ON_START_UP:
                messReturn = homeCopyDB();
                break;
            case Def.MESS_ID_GET_LIST_CATEGORY:
                messReturn = getListCategory();
                break;
            case Def.MESS_ID_GET_LIST_PHRASE_OF_TOPIC:
                messReturn = getPhrasesOfTopic();
                break;
            case Def.MESS_ID_GET_ALL_LIST_PHRASE:
                messReturn = getAllListPharse();
                break;
            case Def.MESS_ID_GET_ALL_LIST_READ:
                messReturn = getListRead();
                break;
            case Def.MESS_ID_GET_ALL_LIST_IDIOM:
                messReturn = getListIdiom();
                break;
            case Def.MESS_ID_GET_ALL_LIST_CATEGORY_CONVERSATION:
                messReturn = getListConversation();
                break;
            case Def.MESS_ID_GET_LIST_CONVERSATION_PHRASE_OF_CATE:
                messReturn = getListConversationPhare();
                break;
            case Def.MESS_ID_GET_LIST_CATEGORY_VOCAB:
                messReturn = getListCategoryVocab();
                break;
            case Def.MESS_ID_GET_LIST_VOCAB_OF_TOPIC:
                messReturn = getVocabsOfCate();
                break;
            case Def.MESS_ID_UNZIP_MP3:
                messReturn = unzipMp3Downloaded();
                break;
        }
        return messReturn;
    }

    /**
     * Each list query opens its own JapaneseDB; these use the sdcard database type, while the
     * vocabulary queries use the vocab type.
     */
    private WebserviceMess getAllListPharse() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB).getAllListPharse());
        return returnMessage;
    }

    private WebserviceMess getListRead() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB).getListRead());
        return returnMessage;
    }

    private WebserviceMess getListIdiom() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB).getListIdiom());
        return returnMessage;
    }

    private WebserviceMess getPhrasesOfTopic() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        // The request data must be a non-null Integer category id, otherwise the cast or unboxing
        // throws in the background thread.
        int idCategory = (Integer) reqMessage.getData();
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB).getListPharse(idCategory));
        return returnMessage;
    }

    private WebserviceMess getListCategory() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB).getListCategory());
        return returnMessage;
    }

    private WebserviceMess getListConversation() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB).getListConversation());
        return returnMessage;
    }

    private WebserviceMess getListConversationPhare() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        int idCategory = (Integer) reqMessage.getData();
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB).getListConversationPhare(idCategory));
        return returnMessage;
    }

    private WebserviceMess getListCategoryVocab() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        // Vocabulary categories come from the separate vocab database type.
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB_VOCAB).getListCategoryVocab());
        return returnMessage;
    }

    private WebserviceMess getVocabsOfCate() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        int idCategory = (Integer) reqMessage.getData();
        returnMessage.setData(new JapaneseDB(context, Def.TYPE_SDCARD_DB_VOCAB).getVocabsOfCate(idCategory));
        return returnMessage;
    }

    /**
     * Returns RST_CODE_OK unless no storage folder with 2 MB free is found, in which case it
     * returns RST_CODE_FAIL_SDCARD without copying anything.
     */
    private WebserviceMess homeCopyDB() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        // need 2MB
        returnMessage.setErrorCode(Def.RST_CODE_OK);
        long min_size_allow = 2097152L;
        File fStorage = UtilStorage.getStorageDirByMinFreeSpace(context, "awabe.learningjapanese", min_size_allow, true);
        if (fStorage == null) {
            returnMessage.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            return returnMessage;
        }
        // A null here is taken as the v11 database being absent, which triggers copying the
        // assets' data folder into the chosen storage directory and then removing the v10 file.
        File f = UtilStorage.getCacheFile(context, "awabe.learningjapanese" + File.separator + "data", "japanese_v11.db");
        // copy from assets
        if (f == null) {
            UtilFunction.sleep(100);
            UtilStorage.copyFileOrDir(context.getAssets(), context,
                    "data", fStorage.getAbsolutePath());
            deleteDBOld();
        }
        return returnMessage;
    }

    /**
     * Runs only after a fresh copy, and deletes the previous database file when the lookup finds
     * it.
     */
    private void deleteDBOld() {
        File oldDb = UtilStorage.getCacheFile(context, "awabe.learningjapanese" + File.separator + "data", "japanese_v10.db");
        if (oldDb != null) {
            oldDb.delete();
        }
    }

    /**
     * Needs the same 2 MB free as homeCopyDB, and returns RST_CODE_FAIL_SDCARD without unpacking
     * when no folder qualifies.
     */
    private WebserviceMess unzipMp3Downloaded() {
        WebserviceMess returnMessage = new WebserviceMess();
        returnMessage.setMessId(reqMessage.getMessId());
        // need 2MB
        returnMessage.setErrorCode(Def.RST_CODE_OK);
        long min_size_allow = 2097152L;
        // The request data must be a String naming the subfolder that holds audio.zip.
        String idLoad = (String) reqMessage.getData();
        File fStorage = UtilStorage.getStorageDirByMinFreeSpace(context, "awabe.learningjapanese" + File.separator + idLoad, min_size_allow, true);
        if (fStorage == null) {
            returnMessage.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            return returnMessage;
        }
        File zip = new File(fStorage.getAbsolutePath(), "audio.zip");
        new UnZipTask(context, zip.getAbsolutePath(), fStorage.getAbsolutePath()).doUnzip();
        // The archive is deleted once doUnzip returns, and the error code stays OK whatever the
        // unzip did.
        zip.delete();
        return returnMessage;
    }
}
