/*
 * Fills a list and a grid with lessons read from a string-array resource chosen by the type given
 * to newInstance. The type travels in the fragment arguments and onCreate reads it back.
 * onCreateView then inflates the layout, finds both views and calls initView, which needs those
 * views already set. initView parses each item into a GeneralEntry, shares one adapter between the
 * list and the grid, fades both in and adds an ad to the inflated layout.
 */
package com.mivavo.learningjapan.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.adapter.LessonAdapter;
import com.mivavo.learningjapan.common.Def;
import com.mivavo.learningjapan.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;

public class LessonListFragment extends Fragment {

    private View fragment;
    ListView listView;
    GridView gridView;
    LessonAdapter adapter;
    ArrayList<GeneralEntry> data = new ArrayList<>();

    /**
     * Type used when no arguments carry one; onCreate falls back to the same value.
     */
    int typeLessonList = 7;

    public static LessonListFragment newInstance(int typeLessonList) {
        LessonListFragment fragment = new LessonListFragment();

        Bundle args = new Bundle();
        args.putInt("EXTRA_TYPE_LESSON_LIST", typeLessonList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            typeLessonList = bundle.getInt("EXTRA_TYPE_LESSON_LIST", 7);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment =  inflater.inflate(R.layout.fragment_lesson_list, container, false);

        listView= fragment.findViewById(R.id.listview_lesson);
        gridView = fragment.findViewById(R.id.gridview_lesson);
        initView();
        return fragment;
    }

    private void initView() {
        String[] arrays = null;
        // Only the grammar and idiom types have arrays here. Any other type leaves arrays null, so
        // the early return below skips the adapter, the fade-in and the ad.
        switch (typeLessonList) {
            case Def.TYPE_FRAGMENT_GRAMMAR:
                arrays = getResources().getStringArray(R.array.grammar);
                break;
            case Def.TYPE_FRAGMENT_IDIOM:
                arrays = getResources().getStringArray(R.array.idiom);
                break;
        }
        if (arrays == null || arrays.length == 0) {
            return;
        }
        // each item is "title,url"; a view made again lists them afresh
        data.clear();
        for (int i = 0; i < arrays.length; i++) {
            // Each item needs at least one comma or tmp[1] throws, and text after a second comma
            // is dropped: "Greetings, a.html, x" gives title "Greetings" and url "a.html".
            String[] tmp = arrays[i].split(",");
            GeneralEntry generalEntry = new GeneralEntry();
            // The id is the item's position in the array, so the first item gets 0.
            generalEntry.setId(i);
            generalEntry.setTitle(tmp[0].trim());
            generalEntry.setUrl(tmp[1].trim());
            data.add(generalEntry);
        }

        adapter = new LessonAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        gridView.setAdapter(adapter);
        UtilFunction.fadeInView(listView, 500);
        UtilFunction.fadeInView(gridView, 500);

        AdsUtil.addAdMod(getActivity(), fragment);
    }
}
