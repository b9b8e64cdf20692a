package com.midadex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;

import com.midadex.R;

/**
 * Vertical scroll view that handles pinches for the LJPaintControl inside it. The paint control
 * hands over its ScaleGestureDetector, and while zoom is on this view feeds it every touch event,
 * so each pinch is processed once and does not scroll the view.
 */
public class LJScrollView extends ScrollView {
	private ScaleGestureDetector scaleGestureDetector = null;
	private boolean bZoomEnabled;

	public LJScrollView(Context context) {
		super(context);
		bZoomEnabled = true;
	}

	public LJScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
		bZoomEnabled = a.getBoolean(R.styleable.ljscrollview_zoomenabled, true);
		a.recycle();
	}

	public LJScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
		bZoomEnabled = a.getBoolean(R.styleable.ljscrollview_zoomenabled, true);
		a.recycle();
	}

	public void setScaleGestureDetector(ScaleGestureDetector detector) {
		scaleGestureDetector = detector;
	}

	public void EnableZoom(boolean bEnable) {
		bZoomEnabled = bEnable;
	}

	private boolean isScaling() {
		return bZoomEnabled && scaleGestureDetector != null && scaleGestureDetector.isInProgress();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event passes here, whether a child or this view handles it.
		if (bZoomEnabled && scaleGestureDetector != null)
			scaleGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isScaling())
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A pinch in progress is consumed without scrolling.
		if (isScaling())
			return true;
		return super.onTouchEvent(ev);
	}
}
