/*
 * Lists entries fetched by a ServerDataController request and shows them through one
 * ReadingAdapter set on both a list and a grid. The request id and the toolbar title come from two
 * overridable hooks, so a subclass can reuse this screen for another set of entries. The download
 * spinner is shown before the request starts and hidden after the adapter is set.
 */
package com.mivavo.learningjapan.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.adapter.ReadingAdapter;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class IdiomFragment extends Fragment{
	ListView list;
	ArrayList<GeneralEntry> lstread;
	ReadingAdapter adapter;
	private View fragment;
	Toolbar toolbar;
	GridView gridviewRead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_read, container, false);
		// The toolbar belongs to the host activity, so each tab sets the shared title.
		toolbar = getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(getTitleId()));
		list = fragment.findViewById(R.id.listread);
		gridviewRead = fragment.findViewById(R.id.gridview_read);
		getData();
		AdsUtil.addAdMod(getActivity(), fragment);
		return fragment;
	}



	private void getData() {
		// The spinner is hidden only when a non-empty list arrives. A null or empty reply, or a
		// reply after the fragment has left, leaves it showing.
		fragment.findViewById(R.id.pb_download).setVisibility(View.VISIBLE);
		new ServerDataController(getActivity(), new Handler(new Handler.Callback() {


			@Override
			public boolean handleMessage(Message ms) {
				WebserviceMess obj = (WebserviceMess) ms.obj;
				if (obj == null)
					return false;

				lstread = (ArrayList<GeneralEntry>) obj.getData();
				// The reply is dropped when it has no entries, or when the fragment is no longer
				// attached to an activity.
				if (lstread == null || lstread.size() == 0 || getActivity() == null||!isAdded())
					return false;
				adapter = new ReadingAdapter(getActivity(), lstread);
				list.setAdapter(adapter);
				// Both views share one adapter.
				gridviewRead.setAdapter(adapter);
				fragment.findViewById(R.id.pb_download).setVisibility(View.GONE);


				return false;
			}
        }), getRequestId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The tab's title; the Reading tab, which shows its entries the same way, has its own.
	 */
	protected int getTitleId() {
		return R.string.menu_idiom;
	}

	/**
	 * The ServerDataController request that loads the entries.
	 */
	protected int getRequestId() {
		return Def.MESS_ID_GET_ALL_LIST_IDIOM;
	}
}
