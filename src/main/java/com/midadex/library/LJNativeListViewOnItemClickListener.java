/*
 * Turns list item taps into native single-click or double-click events and subtracts one from the
 * adapter position to get the item index, so position 0 is never reported. With double click
 * disabled, each tap is reported at once. When it is enabled, a Handler holds each tap for
 * doubleClickTimeoutMs: a second tap on the same item makes it a double click, and otherwise it
 * becomes a single click. Both paths record the click on the adapter and may toggle the item's
 * check state.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class LJNativeListViewOnItemClickListener implements AdapterView.OnItemClickListener {
   	private long pWindow;
	
   	private int iID;
   	private int iIDDoubleClick;
   	private int doubleClickTimeoutMs;
   	private boolean isDoubleClickEnabled;
   	private Object clickedItem;
   	private int clickedPos;
   	private Handler handler;
   	private LJListAdapter adapter;
   	
	static { 
		System.loadLibrary("native-activity");
	}
	
   	public LJNativeListViewOnItemClickListener(long pWindow, int iID, LJListAdapter adapter) {
   		this.pWindow = pWindow;
   		this.iID = iID;
   		// -1 keeps double clicks from reaching native code until enableDoubleClick sets an ID of 0
   		// or more.
   		iIDDoubleClick = -1;
   		this.adapter = adapter;
   		// Double tap timeout is the same length of double click timeout
   		handler = new Handler();
   		doubleClickTimeoutMs = ViewConfiguration.getDoubleTapTimeout();
   		isDoubleClickEnabled = false;
   	}
   	
   	public void setDoubleClickTimeoutMs(int newValue) {
   		doubleClickTimeoutMs = newValue;
   	}
   	
   	public void enableDoubleClick(int iIDDoubleClick, boolean enable) {
   		this.iIDDoubleClick = iIDDoubleClick;
   		isDoubleClickEnabled = enable;
   	}
   	
	@Override
	public void onItemClick(AdapterView parent, View v, final int pos, long id) {		
		// pos - 1 below is the adapter index, for example pos 3 reaches native code as item 2, so
		// position 0 has no item and is dropped.
		if (pos <= 0) return;
        
		if (isDoubleClickEnabled == false)
		{
			triggerNativeClick(pos);
			return;
		}
		
		synchronized (this)
		{
			// Each tap ends the previous tap's wait.
			handler.removeCallbacksAndMessages(null);
			// The second tap is matched with the adapter item's equals and not by position, so
			// equal items at different positions also count as a double click.
			if (clickedItem != null && clickedItem.equals(adapter.getItem(pos - 1)))
			{
				clickedItem = null;

				adapter.setOnItemClick(pos - 1);
				if (adapter.isStyleGridView() == false && adapter.isStyleCheckWhenItemClicked() && adapter.isStyleCheck())
				{
					boolean value = adapter.getCheck(pos - 1);
					adapter.setCheck(pos - 1, value ? false : true);
				}
				if (pWindow != 0 && iIDDoubleClick >= 0)
				{
					nativeListViewOnItemDoubleClick(pWindow, iIDDoubleClick, pos - 1);
				}
			
				return;
			}
			
			// A tap on another item ends the pending tap as a single click.
			if (clickedItem != null)
			{
				clickedItem = null;
				triggerNativeClick(clickedPos);
			}

			// If no matching second tap clears clickedItem before doubleClickTimeoutMs, this
			// tap is reported as a single click.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (LJNativeListViewOnItemClickListener.this)
					{
						if (clickedItem != null)
						{
							clickedItem = null;
							triggerNativeClick(pos);
						}						
					}					
				}
			}, doubleClickTimeoutMs);
			clickedItem = adapter.getItem(pos - 1);
			// clickedPos is kept so that a tap on a different item can report this pending tap as
			// a single click.
			clickedPos = pos;
		}
	}
	
	private void triggerNativeClick(int pos)
	{
		if (pos <= 0) return;

		adapter.setOnItemClick(pos - 1);
		if (adapter.isStyleGridView() == false && adapter.isStyleCheckWhenItemClicked() && adapter.isStyleCheck())
		{
			boolean value = adapter.getCheck(pos - 1);
			adapter.setCheck(pos - 1, value ? false : true);
		}
		if (pWindow != 0 && iID >= 0)
		{
			nativeListViewOnItemClick(pWindow, iID, pos - 1);
		}
	}
	
    public native void nativeListViewOnItemClick(long pWindow, int iID, int iItem);
    public native void nativeListViewOnItemDoubleClick(long pWindow, int iID, int iItem);
}
