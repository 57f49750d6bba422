/*
 * Shows a screen titled with the word from the intent. Its WebView loads the online translator's
 * page with the source language, target language and word taken from the intent's extras. The back
 * icon finishes the activity.
 */
package com.mivavo.learningjapan.translate;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.base.BaseActivity;
import com.mivavo.learningjapan.common.Def;

/**
 * Shows a word or sentence and its translation from the online translator's page.
 */
public class DictionaryActivity extends BaseActivity {
	public static final String URL_TRANSLATE = "https://translate.google.com/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictionary);
		String word = getIntent().getStringExtra(Def.EXTRA_WORD_TRANSLATE);
		findViewById(R.id.img_back).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.tv_title)).setText(word);
		WebView webView = findViewById(R.id.webview_translate);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, the page and its redirects load inside this WebView instead of
		// being handed to a browser app.
		webView.setWebViewClient(new WebViewClient());
		// The builder percent-encodes each value. For source ja, target en and a word, the
		// constant gets ?sl=ja&tl=en&text=, then the encoded word, then &op=translate.
		webView.loadUrl(Uri.parse(URL_TRANSLATE).buildUpon()
				.appendQueryParameter("sl", getIntent().getStringExtra(Def.EXTRA_FROM_TRANSLATE))
				.appendQueryParameter("tl", getIntent().getStringExtra(Def.EXTRA_TO_TRANSLATE))
				.appendQueryParameter("text", word)
				.appendQueryParameter("op", "translate")
				.build().toString());
	}
}
