package com.midadex.library;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * The activity's root view. Native code positions its windows in it and is told about each layout
 * pass.
 */
public class LJAbsoluteLayout extends AbsoluteLayout
{
	static
	{
		System.loadLibrary("native-activity");
	}

	public LJAbsoluteLayout(Context context)
	{
		super(context);
	}

	/**
	 * @param bKeyboardMoved true when the soft keyboard has finished showing or hiding
	 */
	public native void nativeOnLayout(boolean bKeyboardMoved);
}
