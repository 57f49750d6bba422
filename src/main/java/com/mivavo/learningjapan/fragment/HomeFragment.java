/*
 * Shows the topic categories. A ServerDataController request with MESS_ID_GET_LIST_CATEGORY runs
 * on the thread pool, and its reply reaches a Handler as a WebserviceMess. The handler passes the
 * list through BookMarkDB.setCategoryBookMark and sets one VocabAdapter on both the list and the
 * grid. onResume repeats the bookmark step on the loaded list.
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
import com.mivavo.learningjapan.adapter.VocabAdapter;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.controller.ServerDataController;
import com.mivavo.learningjapan.database.BookMarkDB;
import com.mivavo.learningjapan.entry.GeneralEntry;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    public static final int NUMBER_OF_ADS = 2;
    ListView listView;
    VocabAdapter adapter;
    GridView gridviewCategory;
    Toolbar toolbar;

    private AdLoader adLoader;
    private List<NativeAd> mNativeAds = new ArrayList<>();
    private View fragment;
    ArrayList<GeneralEntry> lstcategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_home, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_topic));
        listView = fragment.findViewById(R.id.listcategory);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);
        getData();
        AdsUtil.addAdMod(getActivity(), fragment);
        return fragment;
    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_CATEGORY);
        // The Handler is created in onCreateView, so the reply is handled on that thread and not
        // on the executor.
        new ServerDataController(getActivity(), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message ms) {
                // Both views fade in before the reply is checked, even when it has no data.
                UtilFunction.fadeInView(listView, 400);
                UtilFunction.fadeInView(gridviewCategory, 400);
                WebserviceMess obj = (WebserviceMess) ms.obj;
                if (obj == null)
                    return false;

                lstcategory = (ArrayList<GeneralEntry>) obj.getData();
                // A reply that arrives after the fragment has left its activity, or one with no
                // categories, is dropped without building an adapter.
                if (lstcategory == null || lstcategory.size() == 0 || getActivity() == null || !isAdded())
                    return false;
                new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
                adapter = new VocabAdapter(getActivity(), lstcategory);
                listView.setAdapter(adapter);
                // The same adapter backs both views, so both always show the same categories.
                gridviewCategory.setAdapter(adapter);

                return false;
            }
        }), mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This does nothing until the first reply has built the adapter.
        if (adapter != null && lstcategory != null) {
            new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }
}
