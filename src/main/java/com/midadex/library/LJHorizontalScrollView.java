/*
 * Horizontal scroll container whose touch handling can be switched off, limited to two-pointer
 * events, or mirrored and scaled in x. The flags come from the ljscrollview layout attributes or
 * from the setters, and are read in onInterceptTouchEvent and onTouchEvent. Scroll offset changes
 * are forwarded to an optional native listener. Turning two-finger panning on or off spreads to
 * every enclosing LJHorizontalScrollView and to a paint control nested two levels inside.
 */
package com.midadex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.midadex.R;

public class LJHorizontalScrollView extends HorizontalScrollView {
	/**
	 * When false, this view neither intercepts nor handles touches, so children still get them and
	 * unhandled ones go back to the parent.
	 */
	private boolean bTouchEventsEnabled;
	private boolean bSameScrollingDirectionWithGesture = false;
	private LJNativeOnScrollChangeListener scrollChangeListener = null;
	private boolean bIsTwoFingerScrollEnabled;
	private int iScrollSpeedScale = 1;
	
	public LJHorizontalScrollView(Context context) {
		super(context);
		bTouchEventsEnabled = true;
		bIsTwoFingerScrollEnabled = false;
	}
	
	public LJHorizontalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
		bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
		bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
		a.recycle();
	}
	
	public LJHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
		bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
		bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
		a.recycle();

	}
	
	public void setOnScrollChangeListener( LJNativeOnScrollChangeListener listener ){
		scrollChangeListener = listener;
	}
	
	/**
	 * Forwards each scroll offset change, with old and new positions, to the listener when one is
	 * set.
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	  super.onScrollChanged(l, t, oldl, oldt);
	  if ( scrollChangeListener != null ){
		  scrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
	  }
	}
	
	public void DisableTouchEvents(){
		bTouchEventsEnabled = false;
	}

	public void EnableTwoFingerPanGesture( boolean bNewState ){
		bIsTwoFingerScrollEnabled = bNewState;

		View view = this;
		// Each ancestor scroll view recurses from its own position, so views higher up are updated
		// once for each scroll view beneath them; the walk stops at the root or at a parent that
		// is not a View.
		while ( view != getRootView() ) {
			ViewParent parent = view.getParent();
			if ( parent instanceof View ) {
				view = (View) parent;
				if ( view instanceof LJHorizontalScrollView ) {
					((LJHorizontalScrollView) view).EnableTwoFingerPanGesture(bNewState);
				}
			}
			else {
				break;
			}
		}

		// Expects the first child to be a RelativeLayout whose first child is an LJPaintControl;
		// any other layout fails these casts.
		RelativeLayout child = (RelativeLayout) getChildAt(0);
		LJPaintControl paintControl = (LJPaintControl) child.getChildAt(0);
		paintControl.EnableTwoFingerPanGesture(bNewState);
	}
	
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
    	if ( !bTouchEventsEnabled ){
    		return false;
    	}
    	return super.onInterceptTouchEvent(ev);
	} 
	
	public void EnableSameScrollingDirectionWithGesture(){
		bSameScrollingDirectionWithGesture = true;
	}
	
	public void SetScrollSpeedScale( int scale ){
		iScrollSpeedScale = scale;
	}
	
	@Override 
	public boolean onTouchEvent(final MotionEvent ev) {
    	if ( !bTouchEventsEnabled ){
    		return false;
    	}
    	if ( bIsTwoFingerScrollEnabled ){
	    	// In two-finger mode, events with any pointer count other than two are returned
	    	// unhandled before the scroll logic sees them.
	    	if ( ev.getPointerCount() != 2 ){
	    		return false;
	    	}
    	}
    	if ( bSameScrollingDirectionWithGesture){
    		// Negating x reverses the scroll direction relative to the finger, and the scale
    		// multiplies the distance: with scale 2, a 10-pixel move changes the reported x by 20
    		// with the opposite sign.
    		ev.setLocation(-iScrollSpeedScale*ev.getX(), ev.getY());
    	}
		return super.onTouchEvent(ev);
	}
}
