/*
 * Lists the introductory lessons read from the lesson_intro string array, binding one
 * LessonAdapter to both a ListView and a GridView and fading both in. It reuses the conversation
 * layout but builds its rows locally, with no network request.
 */
package com.mivavo.learningjapan;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavo.learningjapan.adapter.LessonAdapter;
import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;

public class IntroductoryActivity extends BaseActivity {


    LessonAdapter adapter;
    ArrayList<GeneralEntry> data = new ArrayList<>();
    ListView listtopic;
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
                UtilFunction.startComboTranslate(IntroductoryActivity.this);
            }
        });

        setTitle();
        initIntroduceView();
        initAds(true, false, false);
    }

    private void initIntroduceView() {
        String[] appFeatures = getResources().getStringArray(R.array.lesson_intro);
        // An empty array returns before any adapter is set, leaving both views empty.
        if (appFeatures.length == 0) return;

        for (int i = 0; i < appFeatures.length; i++) {
            // Each item must be title,file, e.g. Greetings, greet.html splits at the comma into
            // title Greetings and url greet.html after trim. An item with no comma leaves content
            // with one element, and content[1] throws.
            String[] content = appFeatures[i].split(",");
            GeneralEntry entry = new GeneralEntry();
            // Ids follow the array position, starting at 0.
            entry.setId(i);
            entry.setTitle(content[0].trim());
            entry.setUrl(content[1].trim());
            data.add(entry);
        }
        adapter = new LessonAdapter(this, data);

        listtopic.setAdapter(adapter);
        gridView.setAdapter(adapter);
        // The fade runs only after the adapter is attached, so the rows appear as part of the
        // animation.
        UtilFunction.fadeInView(listtopic, 500);
        UtilFunction.fadeInView(gridView, 500);

    }

    private void setTitle() {
        tvTitle.setText(R.string.lesson_introductory);
    }


}
