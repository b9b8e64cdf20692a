package com.midadex.library;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells native code about text changes, either at once or after typing pauses.
 */
public class LJNativeTextWatcher implements TextWatcher {
	private long pWindow;
	private int iID;
	private boolean bNotifyAfterTextChanged = false;
	private Timer timer = new Timer();		// Used for the delayed after-text-changed notification
	private long uDelayMs = 1000;					// Default is 1000 ms
	
	static { 
		System.loadLibrary("native-activity");
	}
	
	public LJNativeTextWatcher(long pWindow, int iID) {
		this.pWindow = pWindow;
		this.iID = iID;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (bNotifyAfterTextChanged == false) return;
		
		// Notify after a delay so the widget knows when the user has stopped typing;
		// each new change restarts the delay
		timer.cancel();
		// A cancelled Timer cannot schedule again, so each change needs a fresh one.
		timer = new Timer();
		timer.schedule(new TimerTask() {			
			@Override
			public void run() {
				// This runs on the timer's background thread, not the UI thread.
				nativeOnTextChanged(pWindow, iID);
			}
		}, uDelayMs);
	}
	
	public void setNotifyAfterTextChanged(boolean enable) {
		bNotifyAfterTextChanged = enable;
	}
	
	// Default is 1000ms
	public void setNotifyAfterTextChangedDelay(long delay) {
		// The delay is in milliseconds and applies to changes made after this call.
		uDelayMs = delay;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Delayed notification from afterTextChanged is used instead
		if (bNotifyAfterTextChanged) return;
		nativeOnTextChanged(pWindow, iID);
	}

	public native void nativeOnTextChanged(long pWindow, int iID);
}
