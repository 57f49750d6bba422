package com.mivavo.learningjapan.fragment;

import com.mivavo.learningjapan.R;
import com.mivavo.learningjapan.common.Def;

/**
 * The Reading tab: the reading lessons, shown as the Idioms tab shows the idioms.
 */
public class ReadFragment extends IdiomFragment {

	@Override
	protected int getTitleId() {
		return R.string.menu_reading;
	}

	@Override
	protected int getRequestId() {
		return Def.MESS_ID_GET_ALL_LIST_READ;
	}
}
