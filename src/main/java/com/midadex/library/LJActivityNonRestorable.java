package com.midadex.library;

import android.app.Activity;
import android.os.Bundle;

/**
 * Native code builds every view again on creation, so saved instance state is never restored.
 */
public class LJActivityNonRestorable extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(null);
	}
}
