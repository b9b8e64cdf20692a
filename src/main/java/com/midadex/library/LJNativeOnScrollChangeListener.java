/*
 * Passes each scroll position change of the view it is set on to native code, together with the
 * window pointer and id given when it was made.
 */
package com.midadex.library;

import android.view.View;

/**
 * Reports scroll position changes to native code.
 */
public class LJNativeOnScrollChangeListener implements View.OnScrollChangeListener {
	private long pWindow;
	private int iID;

	static {
		System.loadLibrary("native-activity");
	}

	public LJNativeOnScrollChangeListener(long pWindow, int iID) {
		this.pWindow = pWindow;
		this.iID = iID;
	}

	@Override
	public void onScrollChange(View v, int l, int t, int oldl, int oldt) {
		nativeOnScrollChange(pWindow, iID, l, t, oldl, oldt);
	}

	public native void nativeOnScrollChange(long pWindow, int iID, int l, int t, int oldl, int oldt);
}
