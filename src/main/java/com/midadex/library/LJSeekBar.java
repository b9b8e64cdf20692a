/*
 * SeekBar that stops its parent from intercepting touches, so dragging inside a scrolling
 * container stays with the bar; setNoProgress swaps in the app's own progress and thumb drawables.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.midadex.R;

public class LJSeekBar extends SeekBar
{
	static
	{
		System.loadLibrary("native-activity");
	}
	
	public LJSeekBar (Context context)
	{
		super(context);
	}
	
	public LJSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public LJSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setNoProgress()
	{
		Drawable drawable = getResources().getDrawable(R.drawable.seekbar);
		Drawable thumb = getResources().getDrawable(R.drawable.seekthumb);
		setProgressDrawable(drawable);
		setThumb(thumb);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Requested on every event, including the down, so the parent is blocked before it can
		// claim a drag.
		getParent().requestDisallowInterceptTouchEvent(true);

		return super.onTouchEvent(event);
	}

}
