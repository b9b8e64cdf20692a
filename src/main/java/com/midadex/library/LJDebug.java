package com.midadex.library;

/**
 * Helpers for log lines.
 */
public class LJDebug {
	/**
	 * Returns the name of the method that called this one.
	 */
	public static String GetMethodName() {
		// [0] is getStackTrace and [1] this method, so [2] is the caller.
		return Thread.currentThread().getStackTrace()[2].getMethodName();
	}
}
