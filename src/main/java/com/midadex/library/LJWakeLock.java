package com.midadex.library;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running while native code denies standby. The lock is made on first use.
 */
public class LJWakeLock
{
	private PowerManager.WakeLock wakeLock = null;

	public void Acquire(Context context)
	{
		if (wakeLock == null)
		{
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.midadex:LJWakeLock");
		}
		if (!wakeLock.isHeld())
			wakeLock.acquire();
	}

	public void Release()
	{
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	public void Destroy()
	{
		Release();
		wakeLock = null;
	}
}
