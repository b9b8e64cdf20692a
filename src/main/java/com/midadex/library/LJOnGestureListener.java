/*
 * Passes long-press, scroll and confirmed single-tap gestures to a native handler identified by
 * pGestureHandler, together with touch coordinates and scroll distances. Destroy sets the handle
 * to 0, after which each callback returns at once, and returns false where a boolean is expected.
 * onScroll and onSingleTapConfirmed return the native result, which tells the GestureDetector
 * whether the event was consumed.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LJOnGestureListener extends GestureDetector.SimpleOnGestureListener {
	private long pGestureHandler;
	private Handler handler;
	public boolean isTouchHandlerActive;
	
	static { 
		System.loadLibrary("native-activity");
	}
	
	public LJOnGestureListener(long pGestureHandler) {
		this.pGestureHandler = pGestureHandler; 
		
		handler = new Handler();
	}

	public void Destroy() {
		pGestureHandler = 0;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
        if (pGestureHandler == 0) return;
        nativeOnLongPress(pGestureHandler, e.getX(), e.getY());
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (pGestureHandler == 0) return false;
		// e1 is the down event that started the scroll and e2 the current move, so native code
		// receives both the start and end points.
		return nativeOnScroll(pGestureHandler, e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY);
	}
	
	@Override
	public boolean onSingleTapConfirmed (MotionEvent e){
        if (pGestureHandler == 0) return false;
		return nativeOnSingleTapConfirmed(pGestureHandler, e.getX(), e.getY()); 
	}
	
	
    public native void nativeOnLongPress(long pGestureHandler, float x, float y);
    public native boolean nativeOnSingleTapConfirmed(long pGestureHandler, float x, float y);
    public native boolean nativeOnScroll(long pGestureHandler, float sx, float sy, float ex, float ey, float vx, float vy);
}
