package com.midadex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.midadex.R;

/**
 * Radio button that does its own grouping among siblings: a sibling tagged "group" marks a group
 * boundary.
 */
public class LJRadioButton extends RadioButton
{
	public native void nativeOnClick(View view, long wnd, int command);

	public LJRadioButton(Context context)
	{
		super(context);

		init();
	}

	public LJRadioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public LJRadioButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init();
	}

	private void init()
	{
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Perform Group Checking
				if (isChecked())
				{
					ViewGroup parent = (ViewGroup) getParent();
					int childCount = parent.getChildCount();
					int viewIndex = parent.indexOfChild(v);

					// Find the boundary of the group
					String tag = null;
					// Walks back to the nearest "group" marker, or past the first child when there
					// is none. The forward scan then starts just past that point.
					while (viewIndex >= 0)
					{
						View view = parent.getChildAt(viewIndex);
						tag = (String) view.getTag();
						if (tag != null && tag.equals("group"))
							break;
						viewIndex--;
					}

					while (++viewIndex < childCount)
					{
						// If we move to the next group, break so we don't uncheck those
						//   radio buttons.
						View view = parent.getChildAt(viewIndex);
						tag = (String) view.getTag();
						if (tag != null && tag.equals("group"))
							break;

						// Uncheck all children in the group.
						if (view instanceof LJRadioButton)
						{
							LJRadioButton lRadio = (LJRadioButton) view;
							if (lRadio != v)
								lRadio.setChecked(false);
						}
					}
				}

				long pWnd = getActiveWindow(v);
				if (pWnd != 0)
				{
					// A tag, when present, replaces the id as the command and must parse as an
					// integer.
					String strCommand = (String)v.getTag();
					int iCommand = v.getId();
					if (strCommand != null)
						iCommand = Integer.parseInt(strCommand);

					nativeOnClick(v, pWnd, iCommand);
				}
			}
		});
	}
	
	/**
	 * Returns the pointer from the nearest ancestor tagged LDIALOG_PTR, or 0 when none exists, in
	 * which case the click is not forwarded.
	 */
	private long getActiveWindow(View view)
	{
		long pWnd = 0;

		// Traverse the tree to find the dialog we're currently in.
		// Dialogs will be controlled differently.
		View parent = (View) view.getParent();
		while (parent != null)
		{
			Long lWnd = (Long) parent.getTag(R.id.LDIALOG_PTR);
			if (lWnd != null)
			{
				pWnd = lWnd.longValue();
				break;
			}
			parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
		}
		
		return pWnd;
	}
}
