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
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

/**
 * The Reading tab: loads the reading lessons and binds them to both a ListView and a GridView.
 */
public class ReadFragment extends Fragment {
	ListView list;
	ArrayList<GeneralEntry> lstread;
	ReadingAdapter adapter;
	private View fragment;
	Toolbar toolbar;
	GridView gridviewRead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_read, container, false);
		toolbar = getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.menu_reading));
		list = (ListView) fragment.findViewById(R.id.listread);
		gridviewRead = (GridView) fragment.findViewById(R.id.gridview_read);
		getData();
		AdsUtil.addAdMod(getActivity(), fragment);
		return fragment;
	}

	private void getData() {
		fragment.findViewById(R.id.pb_download).setVisibility(View.VISIBLE);
		new ServerDataController(getActivity(), new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message ms) {
				WebserviceMess obj = (WebserviceMess) ms.obj;
				if (obj == null)
					return false;
				lstread = (ArrayList<GeneralEntry>) obj.getData();
				if (lstread == null || lstread.size() == 0 || getActivity() == null || !isAdded())
					return false;
				adapter = new ReadingAdapter(getActivity(), lstread);
				list.setAdapter(adapter);
				gridviewRead.setAdapter(adapter);
				fragment.findViewById(R.id.pb_download).setVisibility(View.GONE);
				return false;
			}
		}), 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
