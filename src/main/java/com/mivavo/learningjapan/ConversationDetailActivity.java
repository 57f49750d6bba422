/*
 * Shows a conversation category title taken from the launching intent, and a single button that
 * either installs or opens a separate listening app identified by the package name passed to each
 * UtilFunction check. It extends plain Activity, so it applies the saved language and adds the ad
 * itself.
 */
package com.mivavo.learningjapan;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;

public class ConversationDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_content_conversation);

        Intent intent = getIntent();
        // If the extra is missing, the cast yields null and the layout's default title stays.
        GeneralEntry categoryEntry = (GeneralEntry) intent.getSerializableExtra("EXTRA_CONVERSATION_CATEGORY_LEVEL");
        if (categoryEntry != null)
            ((TextView)findViewById(R.id.tv_title)).setText(categoryEntry.getTitle());

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The label is chosen once here and is not refreshed if that app is installed or removed
        // while this screen is open.
        if (UtilFunction.isAppInstall(this, "com.awabe.japaneselistening")) {
            ((TextView)findViewById(R.id.tv_install)).setText(R.string.btn_open);
        } else {
            ((TextView)findViewById(R.id.tv_install)).setText(R.string.btn_install);
        }

        findViewById(R.id.tv_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Install state is checked again at click time, so the action matches the device
                // even when the label is out of date.
                if (!UtilFunction.isAppInstall(ConversationDetailActivity.this, "com.awabe.japaneselistening")) {
                    UtilFunction.gotoAppMarket(ConversationDetailActivity.this, "com.awabe.japaneselistening");
                } else {
                    UtilFunction.openApp(ConversationDetailActivity.this, "com.awabe.japaneselistening");
                }
            }
        });

        AdsUtil.addAdMod(this);

    }
}
