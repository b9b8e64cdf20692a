/*
 * Grid view that records whether its adapter was set through setBaseAdapter, so callers can check
 * that before calling getBaseAdapter.
 */
package com.midadex.library;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.GridView;

class LJImageSelectionList extends GridView {

	public LJImageSelectionList(Context context) {
		super(context);
	}
	
	private boolean bBaseAdapterUsed = false;
	
	public boolean isBaseAdapter(){
		return bBaseAdapterUsed;
	}
	
	public void setBaseAdapter( BaseAdapter adapter ){
		setAdapter(adapter);
		bBaseAdapterUsed = true;
	}
	
	/**
	 * Casts whatever adapter is set, so an adapter that is not a BaseAdapter makes this throw.
	 */
	public BaseAdapter getBaseAdapter(){
		return((BaseAdapter) getAdapter());
	}

}
