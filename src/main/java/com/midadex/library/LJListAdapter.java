package com.midadex.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Items of a native list or grid, each with a check state. In check style each item shows a check
 * box; the clicked item is shown activated.
 */
public class LJListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<Boolean> checks = new ArrayList<Boolean>();
	private boolean bStyleGridView;
	private boolean bStyleCheck;
	private boolean bStyleCheckWhenItemClicked;
	private int iSelected = -1;

	public LJListAdapter(Context context, boolean bStyleGridView, boolean bStyleCheck, boolean bStyleCheckWhenItemClicked) {
		this.context = context;
		this.bStyleGridView = bStyleGridView;
		this.bStyleCheck = bStyleCheck;
		this.bStyleCheckWhenItemClicked = bStyleCheckWhenItemClicked;
	}

	public void addItem(String text) {
		items.add(text);
		checks.add(false);
		notifyDataSetChanged();
	}

	public boolean isStyleGridView() {
		return bStyleGridView;
	}

	public boolean isStyleCheck() {
		return bStyleCheck;
	}

	public boolean isStyleCheckWhenItemClicked() {
		return bStyleCheckWhenItemClicked;
	}

	public boolean getCheck(int position) {
		return checks.get(position);
	}

	public void setCheck(int position, boolean bCheck) {
		checks.set(position, bCheck);
		// The check state shows only in check style.
		if (bStyleCheck)
			notifyDataSetChanged();
	}

	/**
	 * Marks the clicked item as the selected one.
	 */
	public void setOnItemClick(int position) {
		iSelected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			if (bStyleCheck) {
				view = new CheckBox(context);
				// Leaves the touch to the list, so the row gets the item click.
				view.setFocusable(false);
				view.setClickable(false);
			} else {
				view = new TextView(context);
			}
		}
		view.setText(items.get(position));
		if (bStyleCheck)
			((CheckBox) view).setChecked(checks.get(position));
		view.setActivated(position == iSelected);
		return view;
	}
}
