/*
 * Shows the maker's app list on a reused conversation layout. AwabeAppController reads the list in
 * the background and posts it to a handler. Its callback turns each AppEntry into a name and
 * description map for a SimpleAdapter and hides the layout's lesson grid. A row tap finds the
 * entry by position and opens the app if installed, otherwise its market page.
 */
package com.mivavo.learningjapan.awabeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.base.BaseActivity;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maker's other apps; a tap opens the app when it is installed, else its market page.
 */
public class AwabeAppActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The conversation layout supplies the listtopic list used here and the gridview_lesson
		// grid that showApps hides.
		setContentView(R.layout.activity_conversation);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_app_awabe);
		findViewById(R.id.img_back).setOnClickListener(v -> finish());
		new AwabeAppController(this, new Handler(msg -> {
			showApps((ArrayList<AppEntry>) ((WebserviceMess) msg.obj).getData());
			return false;
		}), new WebserviceMess()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showApps(final ArrayList<AppEntry> apps) {
		// One map per app, in list order, so a row position is also the index into apps.
		List<Map<String, String>> rows = new ArrayList<>();
		for (AppEntry app : apps) {
			Map<String, String> row = new HashMap<>();
			row.put("name", app.getName());
			row.put("description", app.getDescription());
			rows.add(row);
		}
		ListView listView = findViewById(R.id.listtopic);
		// The keys "name" and "description" map in order onto the title and translation views of
		// item_search.
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.item_search,
				new String[]{"name", "description"}, new int[]{R.id.tv_title, R.id.tv_translate}));
		// The position can index apps directly, because the rows were built one per app, in order.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			String packageName = apps.get(position).getStrpackage();
			if (UtilFunction.isAppInstall(this, packageName))
				UtilFunction.openApp(this, packageName);
			else
				UtilFunction.gotoAppMarket(this, packageName);
		});
		findViewById(R.id.gridview_lesson).setVisibility(View.GONE);
	}
}
