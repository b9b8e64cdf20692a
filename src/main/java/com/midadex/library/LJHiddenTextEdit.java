package com.midadex.library;

import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Off-screen field that takes focus while the soft keyboard is open. Native code sees each key
 * first; keys it does not handle are handled as in any EditText.
 */
public class LJHiddenTextEdit extends EditText
{
	private LJNativeActivity activity;

	public LJHiddenTextEdit(LJNativeActivity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (activity.nativeOnKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (activity.nativeOnKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}
}
