/*
 * Hosts a native-rendered window inside an Android view, forwarding drawing, size changes, layout
 * requests, generic motion and touch input to native code. InitPaintControl must run first: while
 * pWindow is 0, most callbacks return early. The handle actually passed to native calls is read
 * from the view tag R.id.PAINT_CONTROL_PTR_KEY, so that tag must also be set. Touches go first to
 * the scale detector (unless an ancestor LJScrollView owns it), then to the gesture detector, and
 * finally to per-action handling. That handling posts single-finger up and down events to the
 * native side later and coordinates interception with an enclosing LJScrollView.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.midadex.R;

public class LJPaintControl extends View
{
	/**
	 * Runs once when the class is initialized, so the native methods below resolve before any
	 * instance can call them.
	 */
	static
	{
		System.loadLibrary("native-activity");
	}

	// Native Methods needed by the window
	public native void nativeOnTouch(long pWindow, MotionEvent event);
	public native void nativeOnDraw(long pWindow, Canvas canvas);
	public native void nativeOnSizeChanged(long pWindow);
	public native void nativeOnRequestLayout(long pWindow, int lWidth, int lHeight);
	public native boolean nativeOnGenericMotionEvent(long pWindow, MotionEvent event);

	/**
	 * Static, so the rapid-tap filter in onTouchEvent compares downs across every instance of this
	 * control, not per view.
	 */
	public static long lLastTapTime;
	/**
	 * Zero means not initialized or destroyed; callbacks and posted runnables check it before
	 * touching native code.
	 */
	private long pWindow;
	/**
	 * Cleared when an ancestor LJScrollView was given the scale detector, so this view stops
	 * feeding it events itself.
	 */
	private boolean bHandleScaleEvent = true;
	private boolean bIsOpaque = true;
	private boolean bIsCapture = false;
	/**
	 * Set once a scale gesture is in progress and cleared on ACTION_UP or ACTION_POINTER_UP; while
	 * set, the gesture detector is skipped.
	 */
	private boolean bScaling = false;
	private Context context;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private LJNativeOnGestureListener gestureListener;
	private LJNativeOnScaleGestureListener scaleGestureListener;

	/**
	 * A down arriving less than this many milliseconds after the previous down is consumed without
	 * reaching native code.
	 */
	public static final int RAPID_TAP_THRESHOLD_MS = 450;

	public LJPaintControl(Context context)
	{
		super(context);
		this.context = context;
	}
	public LJPaintControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	public LJPaintControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Clearing the will-not-draw flag makes sure onDraw is invoked so native drawing gets a
	 * canvas.
	 */
	public void InitPaintControl(long pWindow)
	{
		this.pWindow = pWindow;
		setWillNotDraw(false);
	}

	/**
	 * Sets whether this is considered isOpaque for optimization
	 * 
	 * @param bIsOpaque if isOpaque, returns true when isOpaque called
	 */
	public void setIsOpaque(boolean bIsOpaque)
	{
		this.bIsOpaque = bIsOpaque;
	}

	@Override
	public boolean isOpaque()
	{
		return bIsOpaque;
	}

	/**
	 * Sets whether this is to be captured. If true, touch events will be sent directly to this control,
	 *   otherwise the ScollView this is contained in will intercept any scrolls.
	 *   
	 * @param bIsCapture true to capture touch events, false otherwise
	 */
	public void setCapture(boolean bIsCapture)
	{
		this.bIsCapture = bIsCapture;
	}
		
	/**
	 * Zeroing pWindow first makes any runnable already posted by onTouchEvent return without
	 * calling native code.
	 */
	private void DestroyPaintControl()
	{
		pWindow = 0;

		if (gestureListener != null)
		{
			gestureListener.Destroy();
			gestureListener = null;
		}

		if (scaleGestureListener != null)
		{
			scaleGestureListener.Destroy();
			scaleGestureListener = null;
		}
	}
	
	/**
	 * Starts from the parent, not the view itself, and returns the nearest LJScrollView ancestor;
	 * null once a parent is not a View, such as the view root, or the view is detached.
	 */
	public static View findParentScrollView(View nativeView)
	{
		View view = nativeView;
		while (view != null)
		{
			ViewParent parentView = view.getParent();
			
			if (!(parentView instanceof View))
				return null;
			
			view = (View) parentView;
			if (view instanceof LJScrollView)
				return view;
		}
		
		return null;
	}
	
	/**
	 * The listener must be an LJNativeOnGestureListener, or the cast throws ClassCastException
	 * after the detector was already replaced.
	 */
	public void setGestureListener(GestureDetector.OnGestureListener listener)
	{
		gestureDetector = new GestureDetector(listener);
		gestureListener = (LJNativeOnGestureListener) listener;
	}
	
	/**
	 * The ancestor lookup happens only here, so the view should already be in its hierarchy;
	 * otherwise this view keeps handling scale events itself.
	 */
	public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener)
	{
		scaleGestureDetector = new ScaleGestureDetector(context, listener);
		scaleGestureListener = (LJNativeOnScaleGestureListener) listener;
		
		View parentScrollView = findParentScrollView(this);
		if (parentScrollView != null)
		{
			bHandleScaleEvent = false;
			((LJScrollView) parentScrollView).setScaleGestureDetector(scaleGestureDetector);
		}
		else
			bHandleScaleEvent = true;
	}
	
	/**
	 * Does nothing until setGestureListener has supplied a listener.
	 */
	public void EnableTwoFingerPanGesture(boolean bIsTwoFingerScrollEnabled)
	{
		if (gestureListener != null)
			gestureListener.bIsTwoFingerScrollEnabled = bIsTwoFingerScrollEnabled;
	}
	
	/**
	 * Zoom is toggled only while two-finger scrolling is enabled, which needs a gesture listener.
	 * The view must be an LJScrollView.
	 */
	public void EnableZoomOnScrollViewForTwoFingerGesture(View parentScrollView, boolean bEnableZoom)
	{
		// The caller must pass an LJScrollView, since the cast throws otherwise.
		if (gestureListener != null && gestureListener.bIsTwoFingerScrollEnabled)
			((LJScrollView) parentScrollView).EnableZoom(bEnableZoom);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (pWindow == 0)
			return;

		// Native drawing uses the tagged pointer; with no tag, nothing is drawn even after
		// initialization.
		Long lP = (Long) getTag(R.id.PAINT_CONTROL_PTR_KEY);
		if (lP != null)
			nativeOnDraw(lP.longValue(), canvas);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (pWindow == 0)
			return false; // something terrible happened!
		
		if (!isEnabled())
			return false;
		
		// While capturing, the direct parent is told not to intercept any touch in this stream.
		if (bIsCapture)
			getParent().requestDisallowInterceptTouchEvent(true);

		int iPointerCount = event.getPointerCount();
		// The detector must both consume the event and report a gesture in progress; the event
		// then stops here and never reaches native touch handling.
		if (bHandleScaleEvent && scaleGestureDetector != null && scaleGestureDetector.onTouchEvent(event) && scaleGestureDetector.isInProgress())
		{
			bScaling = true;
			return true;
		}
		
		// Looked up on every event, so re-parenting the view takes effect immediately.
		final View parentScrollView = findParentScrollView(this);
		
		// When the gesture detector consumes an event, the direct parent may intercept again. The
		// scroll view is blocked instead, and its zoom is turned off so the two-finger gesture
		// stays with this control.
		if (!bScaling && gestureDetector != null && gestureDetector.onTouchEvent(event))
		{
			getParent().requestDisallowInterceptTouchEvent(false);
			if (parentScrollView != null)
			{
				((ViewParent) parentScrollView).requestDisallowInterceptTouchEvent(true);
				EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, false);
			}
			return true;
		}
		
		if (pWindow == 0)
			return false; // something terrible happened!
		
		// Exclude pointer index
		int iAction = event.getAction() & MotionEvent.ACTION_MASK;
		switch (iAction)
		{
			case MotionEvent.ACTION_UP:
				
				bScaling = false;
				
				if (gestureListener != null && gestureListener.bIsScrolling)
					gestureListener.onScrollEnd();
				
				if (parentScrollView != null)
				{
					((ViewParent) parentScrollView).requestDisallowInterceptTouchEvent(false);
					EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, true);
				}

				// A copy is needed because the framework may recycle the original event after
				// dispatch returns, before the posted runnable runs.
				MotionEvent newEvent = MotionEvent.obtainNoHistory(event);

				// The runnable is dropped if another posted handler is active, as tracked by
				// isTouchHandlerActive on the shared gesture listener.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (pWindow == 0) // something terrible happened!!
							return;
						
						if (gestureListener != null)
						{
							if (gestureListener.isTouchHandlerActive)
								return;
							
							gestureListener.isTouchHandlerActive = true;
						}
						
						Long lP = (Long) getTag(R.id.PAINT_CONTROL_PTR_KEY);
						if (lP != null)
						{
							nativeOnTouch(lP.longValue(), newEvent);
						}

						if (gestureListener != null)
							gestureListener.isTouchHandlerActive = false;
					}
				});
				
				return true;
				
			case MotionEvent.ACTION_MOVE:
				
				Long lP = (Long) getTag(R.id.PAINT_CONTROL_PTR_KEY);
				if (lP != null)
				{
					// Moves are forwarded synchronously and only for a single pointer;
					// multi-finger moves are left to the detectors.
					if (iPointerCount < 2)
						nativeOnTouch(lP.longValue(), event);
				}
				return true;
				
			case MotionEvent.ACTION_DOWN:

				MotionEvent newerEvent = MotionEvent.obtainNoHistory(event);

				if (parentScrollView != null)
					EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, true);
				
				// Example: after a down at 10000 ms, a down at 10300 gives 300 < 450 and is
				// consumed unforwarded. The stamp still moves to 10300, so a further down at 10600
				// is dropped too.
				long lSystemUptime = SystemClock.elapsedRealtime();
				if ((lSystemUptime - lLastTapTime) < RAPID_TAP_THRESHOLD_MS)
				{
					lLastTapTime = lSystemUptime;
					return true;
				}
				lLastTapTime = lSystemUptime;

				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (pWindow == 0) // something terrible happened!!
							return;
						
						if (gestureListener != null)
						{
							if (gestureListener.isTouchHandlerActive)
								return;
							
							gestureListener.isTouchHandlerActive = true;
						}
						
						Long lP = (Long) getTag(R.id.PAINT_CONTROL_PTR_KEY);
						if (lP != null)
						{
							nativeOnTouch(lP.longValue(), newerEvent);
						}

						if (gestureListener != null)
							gestureListener.isTouchHandlerActive = false;
					}
				});
				
				return true;
				
			case MotionEvent.ACTION_POINTER_DOWN:

				// The gesture detector gets another look at the second pointer's down; when it
				// consumes it, interception is set up as above, otherwise the event falls through
				// to return false.
				if (gestureDetector != null && gestureDetector.onTouchEvent(event))
				{
					getParent().requestDisallowInterceptTouchEvent(false);
					if (parentScrollView != null)
					{
						((ViewParent) parentScrollView).requestDisallowInterceptTouchEvent(true);
						EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, false);
					}
					
					return true;
				}
				
				break;
				
			// Ends scaling and scrolling and restores the scroll view like ACTION_UP, but forwards
			// nothing to native code.
			case MotionEvent.ACTION_POINTER_UP:
				
				bScaling = false;
				
				if (gestureListener != null && gestureListener.bIsScrolling)
					gestureListener.onScrollEnd();
				
				if (parentScrollView != null)
				{
					((ViewParent) parentScrollView).requestDisallowInterceptTouchEvent(false);
					EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, true);
				}
				break;
				
				
			case MotionEvent.ACTION_CANCEL:
				
				// The true-then-false pair leaves the parent free to intercept after a cancel.
				getParent().requestDisallowInterceptTouchEvent(true);
				
				getParent().requestDisallowInterceptTouchEvent(false);
				
				break;
		}
		return false;
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Unlike the other callbacks this checks only the tag, not pWindow; native handling needs
		// a non-zero tag and API level 18 or later.
		long lP = 0;
		Long lTag = (Long) getTag(R.id.PAINT_CONTROL_PTR_KEY);
		if (lTag != null)
			lP = lTag.longValue();
		
		if (lP != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return nativeOnGenericMotionEvent(lP, event);

		return super.onGenericMotionEvent(event);
	}
	
	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh)
	 {
		 super.onSizeChanged(w, h, oldw, oldh);
		 
		 if (pWindow == 0)
			 return;
		 
		 Long lP = (Long) getTag(R.id.PAINT_CONTROL_PTR_KEY);
		 if (lP == null)
			 return;
			 
		 nativeOnSizeChanged(lP.longValue());
	 }
	 
	 /**
	  * The layout width and height can be the MATCH_PARENT or WRAP_CONTENT constants rather than
	  * pixels. The pWindow check matters because the framework may call this before
	  * InitPaintControl.
	  */
	 @Override
	 public void requestLayout()
	 {
		 super.requestLayout();
		 
		 if (pWindow == 0)
			 return;

		 Long lP = (Long) getTag(R.id.PAINT_CONTROL_PTR_KEY);
		 if (lP == null)
			 return;
			 
		 nativeOnRequestLayout(lP.longValue(), getLayoutParams().width, getLayoutParams().height);
	 }
}
