/*
 * Asks the system media scanner to scan one file and reports the result to a native object. The
 * constructor connects; once connected the file is scanned, and on completion the connection is
 * closed before the native side gets the content Uri, which is null if the scan failed, unless the
 * native pointer is 0.
 */
package com.midadex.library;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class LJScanMediaFile implements MediaScannerConnection.MediaScannerConnectionClient
{
	static
	{
		System.loadLibrary("native-activity");
	}
	
	private native void nativeOnCompleted(long pThis, Uri uri);
	
	private String filePath;
	private MediaScannerConnection mediaScanner;
	private long lNativeObject;
	
	public LJScanMediaFile(Context context, String filePath, long lNativeObject)
	{
		this.filePath = filePath;
		this.lNativeObject = lNativeObject;
		mediaScanner = new MediaScannerConnection(context, this);
		mediaScanner.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		mediaScanner.scanFile(filePath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		mediaScanner.disconnect();
		if (lNativeObject != 0)
			nativeOnCompleted(lNativeObject, uri);
	}
}
