package com.mivavo.learningjapan;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.UtilFunction;

/**
 * Shows one lesson page from the app's bundled HTML assets in a zoomable WebView, with the lesson
 * title in the header.
 */
public class LessonDetailActivity extends BaseActivity {

    WebView mWebView;
    GeneralEntry entry = new GeneralEntry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        mWebView = findViewById(R.id.webview_grammar_detail);
        // The intent must carry EXTRA_LESSON_ENTRY. The extra replaces the field's default
        // instance, and setUpHeader and initWebView both read it, so this line has to come before
        // them.
        entry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_LESSON_ENTRY");

        setUpHeader();

        initWebView();
        UtilFunction.fadeInView(mWebView, 500);
        initAds(true, true, false);
    }

    private void setUpHeader() {
        ((TextView)findViewById(R.id.tv_title)).setText(entry.getTitle());
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.img_dictionary).setVisibility(View.VISIBLE);
        findViewById(R.id.img_dictionary).setOnClickListener(v -> UtilFunction.startComboTranslate(LessonDetailActivity.this));
    }

    private void initWebView() {
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl("file:///android_asset/datahtml/" + entry.getUrl());
    }
}
