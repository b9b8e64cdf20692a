package com.midadex.library;

import android.view.View;
import android.view.ViewParent;

import com.midadex.R;

public class LJUtility {
	/**
	 * True when pWindow is not 0 and the view lies in that native window: the nearest LDIALOG_PTR
	 * tag from the view upwards holds pWindow.
	 */
	public static boolean isDialogPtrValid(View view, long pWindow) {
		if (pWindow == 0)
			return false;

		while (view != null) {
			Long lWnd = (Long) view.getTag(R.id.LDIALOG_PTR);
			if (lWnd != null)
				return lWnd.longValue() == pWindow;

			ViewParent parent = view.getParent();
			view = (parent instanceof View) ? (View) parent : null;
		}
		return false;
	}
}
