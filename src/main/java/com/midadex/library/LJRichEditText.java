/*
 * Wraps an EditText so clicks, double clicks and selection changes reach native code, each tagged
 * with a command id set through the handle methods. With no double-click command, a click is
 * forwarded at once. Otherwise the first click arms a flag and posts a delayed check: a second
 * click before the timeout reports a double click, and if none comes, the timer reports the single
 * click. While focused, the touch listener keeps the parent from intercepting touches.
 */
package com.midadex.library;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

public class LJRichEditText extends EditText implements View.OnTouchListener, View.OnClickListener
{
	static
	{
		System.loadLibrary("native-activity");
	}
	
	// Native Methods needed by the dialog
	public native void nativeOnClick(long pWindow, int iCommand);
	public native void nativeOnDoubleClick(long pWindow, int iCommand);
	public native void nativeOnEnterPressed(long pWindow, int iCommand);
	public native void nativeOnSelectionChange(long pWindow, int iCommand, int selStart, int selEnd);
	
	// Members
	private long pWindow = 0;
	/**
	 * Created on the constructing thread, so delayed single-click checks run on that thread's
	 * looper.
	 */
	private Handler handler;
	private int doubleClickTimeoutMs;
	
	/**
	 * -1 marks a command as not configured; for the double-click command it selects immediate
	 * single-click delivery.
	 */
	private int iClickCommand = -1;
	private int iDoubleClickCommand = -1;
	private int iSelectionChangeCommand = -1;
	private boolean bSynchronizeFlag = false;
	private boolean bIsRTF = false;

	public LJRichEditText(Context context, long pWindow)
	{
		super(context);
		
		this.pWindow = pWindow;
		
		handler = new Handler();
		doubleClickTimeoutMs = ViewConfiguration.getDoubleTapTimeout();
		setOnTouchListener(this);
	}
	
	public void setDoubleClickTimeoutMs(int doubleClickTimeoutMs)
	{
		this.doubleClickTimeoutMs = doubleClickTimeoutMs;
	}
	
	public void setIsRTF(boolean bIsRTF)
	{
		this.bIsRTF = bIsRTF;
	}
	
	public boolean getIsRTF()
	{
		return bIsRTF;
	}
	
	/**
	 * onClick never fires until this registers the listener.
	 */
	public void handleClick(int iCommand)
	{
		iClickCommand = iCommand;
		this.setOnClickListener(this);
	}
	
	public void handleDoubleClick(int iCommand)
	{
		iDoubleClickCommand = iCommand;
	}
	
	public void handleSelectionChange(int iCommand)
	{
		iSelectionChangeCommand = iCommand;
	}

	@Override
	public boolean onTouch(View nativeView, MotionEvent event)
	{
		// Returning false in every path but scroll lets EditText handle the touch normally.
		if (this.hasFocus())
		{
			nativeView.getParent().requestDisallowInterceptTouchEvent(true);
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL)
			{
				nativeView.getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void onClick(View view)
	{
		if (iDoubleClickCommand == -1)
		{
			// No waiting, simply post the message to the native
			//   control.
			nativeOnClick(pWindow, iClickCommand);
		}
		else
		{
			// We need to wait and see if this is a single
			//   click or double click event. If it's a single
			//   click, we'll post a delayed message to the
			//   handler. If it's a double click, we'll cancel
			//   the message from the other click.
			synchronized (this)
			{
				// Example with a 300 ms timeout: a click at 0 posts a check for 300 and sets the
				// flag. A click at 200 sees the flag, clears it and sends the double click, so at
				// 300 the check finds the flag false and does nothing.
				if (bSynchronizeFlag)
				{
					bSynchronizeFlag = false;
					nativeOnDoubleClick(pWindow, iDoubleClickCommand);
				}
				else
				{
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							synchronized (LJRichEditText.this)
							{
								if (bSynchronizeFlag)
								{
									bSynchronizeFlag = false;
									nativeOnClick(pWindow, iClickCommand);
								}
							}
						}
					}, doubleClickTimeoutMs);
					bSynchronizeFlag = true;
				}
			}
		}
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd)
	{
		// Sent for every selection change, even when no selection command was configured and the
		// id is still -1.
		nativeOnSelectionChange(pWindow, iSelectionChangeCommand, selStart, selEnd);
		super.onSelectionChanged(selStart, selEnd);
	}
}
