/*
 * Shows the list of conversation categories fetched in the background, binding one
 * ConversationAdapter to both a ListView and a GridView. onCreate wires the back and dictionary
 * buttons, sets the header title, then calls getData, which starts a ServerDataController task.
 * When its Handler receives the reply on the main thread, the returned list replaces the data
 * field and feeds the adapter. Ads are set up last through initAds from BaseActivity.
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

import com.mivavo.learningjapan.adapter.ConversationAdapter;
import com.mivavo.learningjapan.adapter.LessonAdapter;
import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class ConversationActivity extends BaseActivity {


    ConversationAdapter adapterTopic;
    /**
     * Starts empty and is replaced, not appended to, when the category reply arrives.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    ListView listtopic;

    LessonAdapter adapter;
    GridView gridView;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        listtopic = findViewById(R.id.listtopic);
        gridView = findViewById(R.id.gridview_lesson);

        tvTitle = findViewById(R.id.tv_title);

        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.img_dictionary).setVisibility(View.VISIBLE);
        findViewById(R.id.img_dictionary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.startComboTranslate(ConversationActivity.this);
            }
        });

        setTitle();
        // getData only starts the request and returns at once; the views have no adapter until the
        // reply is handled.
        getData();

        initAds(true, false, false);
    }

    private void getData() {
        WebserviceMess messCategory = new WebserviceMess();
        // Request: all conversation categories
        messCategory.setMessId(Def.MESS_ID_GET_ALL_LIST_CATEGORY_CONVERSATION);

        // The Handler is built on the main thread during onCreate, so handleMessage runs there and
        // may touch the views directly.
        ServerDataController serverDataController = new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess messCategory = (WebserviceMess) msg.obj;
                // A reply without a message object is ignored, and the screen keeps no adapter.
                if (messCategory == null) return false;

                data = (ArrayList<GeneralEntry>) messCategory.getData();

                // A null or empty list sets no adapter, so the screen stays blank instead of
                // showing an empty adapter.
                if (data != null && data.size() != 0) {
                    adapterTopic = new ConversationAdapter(ConversationActivity.this,
                            data);
                    listtopic.setAdapter(adapterTopic);
                    // The same adapter instance backs both views, so whichever one the layout
                    // shows lists the same rows.
                    gridView.setAdapter(adapterTopic);
                }

                return false;
            }
        }), messCategory);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initIntroduceView() {
        String[] appFeatures = getResources().getStringArray(R.array.lesson_intro);
        if (appFeatures.length == 0) return;

        for (int i = 0; i < appFeatures.length; i++) {
            String[] content = appFeatures[i].split(",");
            GeneralEntry entry = new GeneralEntry();
            entry.setId(i);
            entry.setTitle(content[0].trim());
            entry.setUrl(content[1].trim());
            data.add(entry);
        }
        adapter = new LessonAdapter(this, data);

        listtopic.setAdapter(adapter);
        gridView.setAdapter(adapter);
        UtilFunction.fadeInView(listtopic, 500);
        UtilFunction.fadeInView(gridView, 500);

    }

    private void setTitle() {
        tvTitle.setText(R.string.lesson_conversation);
    }


}
