/*
 * Forwards a view's focus gains and losses to native code as one of two configurable IDs, and
 * switches the window's soft-input mode for EditText views: pan on gaining focus, keyboard always
 * hidden on losing it. The setters can change both IDs after construction, and a pWindow of 0
 * skips the native call while the soft-input switch still happens.
 */
package com.midadex.library;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class LJNativeFocusChangeListener implements View.OnFocusChangeListener {
	private Activity activity;
	private long pWindow;
	private int iFocusID;
	private int iLostFocusID;
	
	static { 
		System.loadLibrary("native-activity");
	}
	
	public LJNativeFocusChangeListener(Activity activity, long pWindow, int iFocusID, int iLostFocusID) {
		this.activity = activity;
		this.pWindow = pWindow;
		this.iFocusID = iFocusID;
		this.iLostFocusID = iLostFocusID;
	}
	
	public void setFocusID(int iFocusID) {
		this.iFocusID = iFocusID;
	}
	
	public void setLostFocusID(int iLostFocusID) {
		this.iLostFocusID = iLostFocusID;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
        
    	int iID = 0;
    	
    	if (pWindow != 0) {
	    	if (hasFocus) {
	    		iID = iFocusID;
	    	} else {
	    		iID = iLostFocusID;
	    	}    	
			// An ID of -1 means that direction of focus change is not reported.
			if (iID != -1) {
				nativeFocusChangeListener(pWindow, iID);
			}
    	}
    	
		if (v instanceof EditText) {
			if (hasFocus) {
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}		
		}
	}	
    	
    
    public native void nativeFocusChangeListener(long pWindow, int iID);
	
}
