/*
 * Runs the media scanning classes against MediaProviderStandIn, registered under the "media"
 * authority, with the app's external files directory marked as mounted. Scans finish off the main
 * thread, so tests poll with await while running the main looper. Once the scans settle, the tests
 * read LJMediaScanner's counters, current path and state.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.midadex.stubs.MediaProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class MediaScanTest extends NativeTest {
	private Context context;
	private File root;
	private MediaProviderStandIn provider;

	@Before
	public void start() throws Exception {
		provider = Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
		context = RuntimeEnvironment.getApplication();
		root = context.getExternalFilesDir(null);
		ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
	}

	/**
	 * The file is created empty, so it exists on disk for the scan.
	 */
	private File file(String name) throws Exception {
		File file = new File(root, name);
		file.createNewFile();
		return file;
	}

	/** Scans finish on Android's background thread: waits for them, running the main looper meanwhile. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up after at most 500 rounds of 10 ms, about 5 s, without failing. The assertions
		// that follow then report the failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// A last idle delivers anything posted just after the condition became true.
		idle();
	}

	@Test
	public void scanMediaFileHandsTheUriToNativeCode() throws Exception {
		new LJScanMediaFile(context, file("song.mp3").getPath(), 5L);
		// This path is never created.
		new LJScanMediaFile(context, new File(root, "gone.mp3").getPath(), 6L);
		await(() -> calls.size() == 2);
		// The two scans may complete in either order. Sorting puts "… 5 …" before "… 6 …".
		calls.sort(null);
		// The missing file is expected to give a null URI, which rec prints as "null".
		assertEquals(Arrays.asList("nativeOnCompleted 5 content://media/external/file/1", "nativeOnCompleted 6 null"), calls);
	}

	@Test
	public void mediaScannerCountsTheQueuedFilesAndStops() throws Exception {
		LJMediaScanner scanner = new LJMediaScanner(context);
		assertEquals(MediaScannerProxy.State.WAIT_DATA, scanner.GetState());
		LJStorage storage = new LJStorage(root);
		File usb = new File(root.getParentFile(), "usb");
		// The sibling "usb" directory is marked unmounted, so files on it cannot be scanned.
		ShadowEnvironment.setExternalStorageState(usb, Environment.MEDIA_UNMOUNTED);
		// Five paths in all: a.mp3 exists, gone.mp3 is missing, b.mp3 is on unmounted storage,
		// "c.mp3" is relative, d.mp3 exists. That gives 2 successes and 3 failures.
		scanner.Add(new FilePickerResult(storage, Arrays.asList(file("a.mp3").getPath(), new File(root, "gone.mp3").getPath())));
		scanner.Add(new FilePickerResult(new LJStorage(usb), Arrays.asList(new File(usb, "b.mp3").getPath(), "c.mp3")));
		scanner.Add(new FilePickerResult(storage, Arrays.asList(file("d.mp3").getPath())));
		idleFor(200);
		await(() -> scanner.GetFilesProcessedTotal() == 5 && scanner.GetState() == MediaScannerProxy.State.WAIT_DATA);
		assertEquals(2, scanner.GetFilesProcessedSuccessCount());
		assertEquals(3, scanner.GetFilesProcessedFailCount());
		// The current path is the last one processed.
		assertEquals(new File(root, "d.mp3").getPath(), scanner.GetCurrentPath());
		assertEquals(MediaScannerProxy.State.WAIT_DATA, scanner.GetState());

		// After more than 10 s without data, a new scan counts as unresponsive only 10 s after its request.
		// The provider's answer waits while the test holds its lock, so the scan stays in flight.
		idleFor(10_100);
		synchronized (provider) {
			scanner.Add(new FilePickerResult(storage, Arrays.asList(file("f.mp3").getPath())));
			idleFor(200);
			scanner.Update();
			// 200 ms after the request, the scan is still blocked on the provider, so the state is
			// SCANNING.
			assertEquals(MediaScannerProxy.State.SCANNING, scanner.GetState());
			idleFor(10_100);
			scanner.Update();
			assertEquals(MediaScannerProxy.State.UNRESPONSIVE, scanner.GetState());
		}
		// Once the lock is released the scan finishes and counts as the sixth file.
		await(() -> scanner.GetState() == MediaScannerProxy.State.WAIT_DATA);
		assertEquals(6, scanner.GetFilesProcessedTotal());

		// After Stop, a new request is not processed, so the total stays at 6 and the state is
		// STOPPED.
		scanner.Stop();
		scanner.Add(new FilePickerResult(storage, Arrays.asList(file("e.mp3").getPath())));
		idleFor(400);
		assertEquals(MediaScannerProxy.State.STOPPED, scanner.GetState());
		assertEquals(6, scanner.GetFilesProcessedTotal());
	}
}
