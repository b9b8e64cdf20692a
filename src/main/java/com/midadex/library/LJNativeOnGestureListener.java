package com.midadex.library;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Forwards gestures to a native handler and tracks scroll state across onScroll calls.
 */
public class LJNativeOnGestureListener extends GestureDetector.SimpleOnGestureListener {
	public long pGestureHandler;
	private Handler handler;
	public boolean isTouchHandlerActive;
	// Set to true when onLongPress has occurred
	public boolean bFromLongPress;
	
	// Whether a scroll gesture is currently in progress
	public boolean bIsScrolling;
	
	
	// When enabled, onScroll ignores events unless exactly two fingers
	// are moving in the same direction
	public boolean bIsTwoFingerScrollEnabled;
   	
	static { 
		System.loadLibrary("native-activity");
	}
	
	public LJNativeOnGestureListener(long pGestureHandler) {
		this.pGestureHandler = pGestureHandler; 
		
		handler = new Handler();
		bIsTwoFingerScrollEnabled = false;		// Default is disabled
		bIsScrolling = false;
		bFromLongPress = false;
	}
	
	/**
	 * Zeroing the pointer makes later callbacks that check it return without calling native code.
	 * This includes double taps already posted.
	 */
	public void Destroy() {
		pGestureHandler = 0;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
        if (pGestureHandler == 0) return;
		bFromLongPress = true;
        nativeOnLongPress(pGestureHandler, e.getX(), e.getY());
	}
	
	/**
	 * onScroll calls this only for the first accepted event. bIsScrolling stays true until
	 * onScrollEnd, so later events skip it.
	 */
	public boolean onScrollBegin(MotionEvent e){
		bIsScrolling = true;
		return nativeOnScrollBegin(pGestureHandler, e.getX(), e.getY());
	}
	
	/**
	 * Only this resets bIsScrolling. If it is never called, the next scroll gets no begin
	 * notification.
	 */
	public void onScrollEnd() {
		bIsScrolling = false;
		nativeOnScrollEnd(pGestureHandler);
	}
	
	// This function checks the direction of motion of 2 fingers to see if they are moving towards the 
	// same direction
	public boolean isDirectionOfFingersTheSame(MotionEvent motionEvent) {
		// Multiple fingers are touching us
		// Now checks for the movement - if they are moving into the same
		// direction then that's a two-finger scroll action
		if (motionEvent.getPointerCount() < 2) return false;
		// Compares each pointer's current position with its oldest batched sample. With no history
		// there is nothing to compare, so the result is false.
		if(motionEvent.getHistorySize() > 0) {
			// Opposite vertical movement is rejected first. Matching vertical movement alone never
			// returns true, because only matching horizontal movement does.
			if (motionEvent.getY(0) < motionEvent.getHistoricalY(0,0) && motionEvent.getY(1) > motionEvent.getHistoricalY(1,0)) return false; // Y coordinate moves opposite direction
			if (motionEvent.getY(0) > motionEvent.getHistoricalY(0,0) && motionEvent.getY(1) < motionEvent.getHistoricalY(1,0)) return false; // Y coordinate moves opposite direction
			if (motionEvent.getX(0) > motionEvent.getHistoricalX(0,0) && motionEvent.getX(1) > motionEvent.getHistoricalX(1,0)) return true; // X coordinate moves right, into same direction
			if (motionEvent.getX(0) < motionEvent.getHistoricalX(0,0) && motionEvent.getX(1) < motionEvent.getHistoricalX(1,0)) return true; // X coordinate moves left, into same direction
		}
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (pGestureHandler == 0) return false;
        
        // When two-finger scrolling is enabled, only accept exactly two fingers
        if (bIsTwoFingerScrollEnabled && e2.getPointerCount() != 2) return false;
        
        // If the two fingers are not moving into the same direction, it's not a scroll action
        if (bIsTwoFingerScrollEnabled && isDirectionOfFingersTheSame(e2) == false) return false;

        // Trigger onScrollBegin if scrolling has not began
        if (!bIsScrolling) onScrollBegin(e2);
        
		// The pointer count lets native code tell one-finger from two-finger scrolls.
		return nativeOnScroll(pGestureHandler, e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY, e2.getPointerCount());
	}
	
	@Override
	public boolean onSingleTapConfirmed (MotionEvent e){
        if (pGestureHandler == 0) return false;
		return nativeOnSingleTapConfirmed(pGestureHandler, e.getX(), e.getY()); 
	}
	
	@Override
	public boolean onDoubleTap (MotionEvent e){
		if (pGestureHandler == 0) return false;
		// Coordinates are copied now because the MotionEvent can be recycled before the posted
		// runnable runs.
		final float x = e.getX();
		final float y = e.getY();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
		        if (pGestureHandler == 0) return;
				// Stops a nested double tap from entering native code while one is still running.
				if (isTouchHandlerActive) return;
				isTouchHandlerActive = true;
				nativeOnDoubleTap(pGestureHandler, x, y); 
				isTouchHandlerActive = false;
			}
		};
		// The native call runs later from the handler's queue, so true is returned whatever native
		// code decides.
		handler.post(runnable);
		
		return true; 
	}
	
	
	
    public native void nativeOnLongPress(long pGestureHandler, float x, float y);
    public native boolean nativeOnSingleTapConfirmed(long pGestureHandler, float x, float y);
    public native boolean nativeOnScrollBegin(long pGestureHandler, float x, float y);
    public native boolean nativeOnDoubleTap(long pGestureHandler, float x, float y);
    public native boolean nativeOnScroll(long pGestureHandler, float sx, float sy, float ex, float ey, float vx, float vy, int nPointer);
    public native void nativeOnScrollEnd(long pGestureHandler);
}
