/*
 * Image button that reports presses to native code instead of through click listeners, and can
 * hand its drawing to native code. Touch events become native calls posted to a Handler on the
 * constructing thread's looper. Those calls use a native pointer read from the view tag
 * COOL_BUTTON_PTR_KEY, while pWindow only acts as an on/off switch. The background is chosen from
 * the button's own flags, and setBackgroundResource is redirected, so calls to it change the image
 * rather than the background.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.midadex.R;

public class LJImageButton extends ImageButton {
	
	/**
	 * Nonzero means active; zero makes touches and owner drawing do nothing. The native calls
	 * themselves use the tag value, not this one.
	 */
	private long pWindow = 0;
	private Handler handler = null;
	private boolean bNoBorder = false;
	private boolean bShowBackground = true;
	private boolean bUpDown = false;
	private boolean bOwnerDraw = false;
	private boolean bIsDarkTheme = false;
	private int iCommandUp = -1;
	private int iCommandDown = -1;
			
	public LJImageButton(Context context, long pInstance, AttributeSet attrs) {
		this(context, pInstance, attrs, 0);
	}

	public LJImageButton(Context context, long pInstance, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
    	InitCoolButton( pInstance);
	}

	public LJImageButton(Context context, long pInstance) {
		super(context);
    	InitCoolButton( pInstance);
	}

	private void InitCoolButton( long pInstance){
		pWindow = pInstance; 
		// Created here, so it is bound to the looper of the thread that runs the constructor;
		// posted callbacks run after onTouchEvent has returned.
		handler = new Handler();
	}
	
	private void DestroyCoolButton(){
		pWindow = 0; 
	}

	public void setUpDown( int iCommandUp, int iCommandDown){
		bUpDown = true;
		this.iCommandUp = iCommandUp;
		this.iCommandDown = iCommandDown;
		
	}
	
	/**
	 * Picks one of four drawables from the theme and border flags, or 0, which removes the
	 * background when the background is hidden.
	 */
	private int _getBackgroundResource() {
		if (bIsDarkTheme) {
			if (bShowBackground) {
				return (bNoBorder ? R.drawable.coolbtn_background_noborder_darktheme : R.drawable.coolbtn_background_darktheme);
			} else {
				return 0;
			}	
		} else {
			if (bShowBackground) {
				return (bNoBorder ? R.drawable.coolbtn_background_noborder : R.drawable.coolbtn_background);
			} else {
				return 0;
			}
		}
	}

	public void setNoBorder(boolean newValue) {
		bNoBorder = newValue;

		// Calls super because this class's own setBackgroundResource sets the image instead.
		super.setBackgroundResource( _getBackgroundResource() );
	}

	public void setShowBackground(boolean bShown) {
		bShowBackground = bShown;

		super.setBackgroundResource(_getBackgroundResource());
	}
	
	/**
	 * Only the left resource is used, as the button image; top, right and bottom are ignored.
	 */
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom){
		super.setImageResource(left);
	}

	/**
	 * Only stores the flag and does not refresh the background, so call it before setNoBorder or
	 * setShowBackground for it to take effect.
	 */
	public void setDarkThemeStyle(boolean bIsDarkThemeNew) {
		bIsDarkTheme = bIsDarkThemeNew;
	}

	@Override
	public void setBackgroundResource(int newValue) {
		super.setImageResource(newValue);

	}

	/**
	 * Press-state changes from the framework are dropped; realSetPressed is the only way to change
	 * the pressed state.
	 */
	@Override
	public void setPressed(boolean pressed) {

	}

	public void realSetPressed(boolean pressed) {
		super.setPressed(pressed);

	}
	public void setOwnerDraw( boolean bEnable )
	{
		bOwnerDraw = bEnable;
	}
	
	public void onDraw(Canvas canvas) {     	
		if ( !bOwnerDraw){
	        super.onDraw(canvas);
		} else {
	  		if (pWindow  == 0) return;
	  		
	    	// The tag must hold a Long; a missing tag fails on unboxing.
	    	nativeOnDraw( (Long) getTag(R.id.COOL_BUTTON_PTR_KEY), canvas);
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
  		// When active, the method returns true for every action, which keeps the whole gesture
  		// coming to this view; a disabled button or a zero pWindow lets the events pass on.
  		if (pWindow  == 0 || !isEnabled()) 
  			return false;

  		int action = event.getAction();
  	    
    	if ( action == MotionEvent.ACTION_DOWN) { 
    	    Runnable r = new Runnable() {
    	        @Override public void run() {
		    		long lp = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);
			  		// In up/down mode, press sends iCommandDown and release or cancel sends iCommandUp.
			  		// Otherwise press sends the view id and release sends nothing.
			  		int iControl = bUpDown ? iCommandDown : getId();
			    	nativeOnCoolButtonClick( lp, iControl);
    	        }     
    	    };
    	    handler.post(r);
    	} else if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { 
    		if ( bUpDown ){
	    	    Runnable r = new Runnable() {
	    	        @Override public void run() {
	    		  		long lp = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);
	    		    	nativeOnCoolButtonClick( lp, iCommandUp);
	    	        }     
	    	    };
	    	    handler.post(r);
    		}
    	} 
    	return true;
	}
	
	public native void nativeOnCoolButtonClick(long p, int id);
	public native void nativeOnDraw(long p, Canvas canvas);
	static {
	    // Loads the native library when the class is first initialised, before any native method
	    // here can be called.
	    System.loadLibrary("native-activity");
	}
}
