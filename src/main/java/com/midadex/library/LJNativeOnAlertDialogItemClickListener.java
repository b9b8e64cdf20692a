/*
 * Maps a dialog item index to a native ID, using a copy of the first numItems entries of items,
 * and dismisses the dialog before reporting the chosen ID.
 */
package com.midadex.library;

import android.content.DialogInterface;

public class LJNativeOnAlertDialogItemClickListener implements DialogInterface.OnClickListener {
	private long pWindow;
	private Integer[] arIDs;
	
	static { 
		System.loadLibrary("native-activity");
	}
	
	public LJNativeOnAlertDialogItemClickListener(long pWindow, int numItems, Integer[] items) {
		this.pWindow = pWindow;
		
		arIDs = new Integer[numItems];
		
		System.arraycopy(items, 0, arIDs, 0, numItems);	
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		nativeOnAlertDialogItemClick(pWindow, arIDs[which]);
	}
	
	public native boolean nativeOnAlertDialogItemClick(long pWindow, int iID);

}
