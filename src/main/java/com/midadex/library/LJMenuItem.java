package com.midadex.library;

/**
 * One entry of the activity's menu. Entries with an id of 0 or less are not shown.
 */
public class LJMenuItem
{
	public int id;
	public String text;
	public boolean enabled;

	public LJMenuItem(int id, String text)
	{
		this.id = id;
		this.text = text;
		enabled = true;
	}
}
