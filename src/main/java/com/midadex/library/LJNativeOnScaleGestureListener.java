/*
 * Forwards pinch-zoom begin, update and end to a native gesture handler. Every onScale call passes
 * the focus point captured at onScaleBegin and whether the fingers are spread more horizontally
 * than vertically. Destroy sets the handle to 0 so that later callbacks return early.
 */
package com.midadex.library;

import android.os.Build;
import android.view.ScaleGestureDetector;

public class LJNativeOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private long pGestureHandler;
	private float fFocusX, fFocusY;
	public boolean isTouchHandlerActive;
	
	static { 
		System.loadLibrary("native-activity");
	}
	
	public LJNativeOnScaleGestureListener(long pGestureHandler) {
		this.pGestureHandler = pGestureHandler; 
	}
	
	/**
	 * After this, the callbacks return without calling native code.
	 */
	public void Destroy() {
		pGestureHandler = 0;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (pGestureHandler == 0) return false;
		fFocusX = detector.getFocusX();
		fFocusY = detector.getFocusY();
		// The focus stored here is reused for every onScale call of this gesture, so the zoom
		// centre stays fixed while the fingers move.
		return nativeOnScaleBegin(pGestureHandler, fFocusX, fFocusY);
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
        if (pGestureHandler == 0) return;
		nativeOnScaleEnd(pGestureHandler);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
        if (pGestureHandler == 0) return false;
		// Below API 11 the span cannot be read and horizontal is assumed; otherwise spans of 300
		// in X and 120 in Y, for example, give true.
		boolean isSpanHorizontal = true;
		// getCurrentSpanX was only added in API(Android) 11 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Tell if the zoom is in horizontal or vertical
			if (Math.abs(detector.getCurrentSpanX()) > Math.abs(detector.getCurrentSpanY())) {
				isSpanHorizontal = true;
			} else {
				isSpanHorizontal = false;
			}
		}
		return nativeOnScale(pGestureHandler, fFocusX, fFocusY, detector.getScaleFactor(), isSpanHorizontal);
	}   
	
    public native boolean nativeOnScaleBegin(long pGestureHandler, float x, float y);
    public native boolean nativeOnScale(long pGestureHandler, float x, float y, float scaleFactor, boolean isSpanHorizontal);
    public native void nativeOnScaleEnd(long pGestureHandler);
}
