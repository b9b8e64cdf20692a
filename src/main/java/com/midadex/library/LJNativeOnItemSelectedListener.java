/*
 * Reports selection changes to native code with one fixed ID, skipping null or disabled views,
 * repeats of the last position and windows that LJUtility.isDialogPtrValid rejects.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private long pWindow;
	private int iLastSelected;
	private int iID;
	
	static { 
		System.loadLibrary("native-activity");
	}
	
   	public LJNativeOnItemSelectedListener(long pWindow, int iID) {
   		this.pWindow = pWindow;
   		this.iID = iID;
   		iLastSelected = 0;
   	}
   	
   	public void setLastItemSelected(int position) {
   		iLastSelected = position;
   	}
   	
   	@Override
   	public void onItemSelected(AdapterView parent, View v, int position, long id) {
   		if (v == null) return;
   		if (v.isEnabled() == false) return;
   		// iLastSelected starts at 0, so a first selection of position 0 is dropped unless
   		// setLastItemSelected has set another value.
   		if (iLastSelected == position) return;
		iLastSelected = position;
		
		if (LJUtility.isDialogPtrValid(v, pWindow)) {
			nativeOnItemSelected(v, pWindow, iID);
		}
   	}
   	
   	@Override
   	public void onNothingSelected(AdapterView parent) {
		
   	}
   	
    public native void nativeOnItemSelected(View view, long pWindow, long iID);
}
