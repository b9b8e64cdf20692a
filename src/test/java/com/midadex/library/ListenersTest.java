/*
 * Drives the app's listener classes directly with hand-made events on a Robolectric activity and
 * checks the native calls they make, as NativeTest records them in calls, along with any visible
 * state they change. Timed behavior such as double clicks and posted taps runs in simulated time:
 * the tests advance the paused main looper with idleFor and idle. Only the text watcher test waits
 * in real time. Every test starts with an empty calls list and a fresh activity built by start.
 */
package com.midadex.library;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ListenersTest extends NativeTest {
	private Activity activity;

	@Before
	public void start() {
		// A new activity is built before each test, so window soft-input modes set by one test
		// never reach the next.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A two-finger move whose fingers went from (x0, y0) and (x1, y1) by (dx0, dy0) and (dx1, dy1). */
	private static MotionEvent twoFingerMove(float dx0, float dy0, float dx1, float dy1) {
		// The base event has finger 0 at (100, 100) and finger 1 at (200, 100).
		MotionEvent move = touch(ACTION_MOVE, 100, 100, 200, 100);
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 100 + dx0;
		coords[0].y = 100 + dy0;
		coords[1].x = 200 + dx1;
		coords[1].y = 100 + dy1;
		// addBatch appends a sample 10 ms later and turns the first sample into history, so getX
		// and getY read the moved positions: (5, 0, 8, 0) puts finger 0 at (105, 100) and finger 1
		// at (208, 100).
		move.addBatch(move.getEventTime() + 10, coords, 0);
		return move;
	}

	@Test
	public void focusChangesAreReportedAndSwitchTheKeyboardMode() {
		LJNativeFocusChangeListener listener = new LJNativeFocusChangeListener(activity, 4L, 20, -1);
		EditText edit = new EditText(activity);
		// Gaining focus on an EditText is expected to switch the window to adjust-pan.
		listener.onFocusChange(edit, true);
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, activity.getWindow().getAttributes().softInputMode);
		// Losing it is expected to set the keyboard to always hidden.
		listener.onFocusChange(edit, false);
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, activity.getWindow().getAttributes().softInputMode);
		listener.setLostFocusID(21);
		listener.onFocusChange(new View(activity), false);
		// Three focus changes give two reports, and the second carries the ID given to
		// setLostFocusID.
		assertEquals(Arrays.asList("nativeFocusChangeListener 4 20", "nativeFocusChangeListener 4 21"), calls);
	}

	@Test
	public void listClicksAreReportedOnceOrAsDoubleClicks() {
		LJListAdapter adapter = new LJListAdapter(activity, false, true, true);
		for (String item : new String[] {"a", "b", "c"})
			adapter.addItem(item);
		LJNativeListViewOnItemClickListener listener = new LJNativeListViewOnItemClickListener(6L, 30, adapter);
		// The records show position p reported as item p − 1: position 0 gives no report, position
		// 2 gives item 1.
		listener.onItemClick(null, null, 0, 0);
		listener.onItemClick(null, null, 2, 2);
		// A click also checks the item, both in the adapter and in its row view, which shows as
		// checked and activated.
		assertTrue(adapter.getCheck(1));
		assertTrue(((CheckBox) adapter.getView(1, null, null)).isChecked());
		assertTrue(adapter.getView(1, null, null).isActivated());

		listener.enableDoubleClick(31, true);
		listener.setDoubleClickTimeoutMs(300);
		// Two taps on position 3 within the 300 ms timeout become one double click on item 2,
		// reported with ID 31.
		listener.onItemClick(null, null, 3, 3);
		idleFor(100);
		listener.onItemClick(null, null, 3, 3);
		idleFor(400);
		// The double-clicked item is checked as well.
		assertTrue(adapter.getCheck(2));
		listener.onItemClick(null, null, 2, 2);
		// With double click on, a lone tap is held back: the tap on position 2 is not yet reported
		// here.
		assertEquals(2, calls.size());
		idleFor(300);
		// The late single click arrives once 300 ms pass and unchecks item 1, so clicks toggle the
		// check.
		assertFalse(adapter.getCheck(1));
		assertEquals(Arrays.asList("nativeListViewOnItemClick 6 30 1", "nativeListViewOnItemDoubleClick 6 31 2",
				"nativeListViewOnItemClick 6 30 1"), calls);

		// A tap on another item ends the pending tap as a single click, before and after a double click.
		calls.clear();
		// Trace: tap 1 is held, and tap 3 at 100 ms flushes item 0 as a single click. Tap 3 then
		// times out as a single click on item 2. Tap 1 is flushed in the same way, and two taps on
		// 3 100 ms apart give the double click.
		listener.onItemClick(null, null, 1, 1);
		idleFor(100);
		listener.onItemClick(null, null, 3, 3);
		idleFor(400);
		listener.onItemClick(null, null, 1, 1);
		idleFor(100);
		listener.onItemClick(null, null, 3, 3);
		idleFor(100);
		listener.onItemClick(null, null, 3, 3);
		idleFor(400);
		assertEquals(Arrays.asList("nativeListViewOnItemClick 6 30 0", "nativeListViewOnItemClick 6 30 2",
				"nativeListViewOnItemClick 6 30 0", "nativeListViewOnItemDoubleClick 6 31 2"), calls);
	}

	@Test
	public void alertDialogRowBecomesItsItemId() {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setItems(new String[] {"x", "y"}, new LJNativeOnAlertDialogItemClickListener(7L, 2, new Integer[] {40, 41, 42}))
				.show();
		shadowOf(dialog).clickOnItem(1);
		// Clicking a row dismisses the dialog.
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("nativeOnAlertDialogItemClick 7 41"), calls);
	}

	@Test
	public void nativeGestureListenerReportsGesturesUntilDestroyed() {
		LJNativeOnGestureListener listener = new LJNativeOnGestureListener(2L);
		// This down at (0, 0) starts every scroll below, hence the 0.0 0.0 start coordinates in
		// the records.
		MotionEvent down = touch(ACTION_DOWN, 0, 0);
		listener.onLongPress(touch(ACTION_DOWN, 1, 2));
		// The first single-finger scroll reports nativeOnScrollBegin at the move's position once,
		// then each scroll with pointer count 1.
		listener.onScroll(down, touch(ACTION_MOVE, 5, 6), 1, 2);
		listener.onScroll(down, touch(ACTION_MOVE, 7, 8), 3, 4);
		// Ending the scroll makes the next one begin anew.
		listener.onScrollEnd();
		// With two-finger scrolling on, the expected records show nothing for the single-finger
		// move or for the next two moves. Only the move of both fingers rightward begins and
		// scrolls, at (105, 100) with count 2.
		listener.bIsTwoFingerScrollEnabled = true;
		listener.onScroll(down, touch(ACTION_MOVE, 5, 6), 1, 2);
		listener.onScroll(down, twoFingerMove(0, -5, 0, 5), 1, 2);
		listener.onScroll(down, twoFingerMove(0, 5, 0, 5), 1, 2);
		listener.onScroll(down, twoFingerMove(5, 0, 8, 0), 1, 2);
		listener.onSingleTapConfirmed(touch(ACTION_UP, 3, 4));
		// onDoubleTap returns true at once, but the native call only reaches calls when the main
		// looper runs.
		assertTrue(listener.onDoubleTap(touch(ACTION_DOWN, 7, 8)));
		assertEquals(0, callsTo("nativeOnDoubleTap").size());
		idle();
		assertEquals(Arrays.asList("nativeOnLongPress 2 1.0 2.0", "nativeOnScrollBegin 2 5.0 6.0",
				"nativeOnScroll 2 0.0 0.0 5.0 6.0 1.0 2.0 1", "nativeOnScroll 2 0.0 0.0 7.0 8.0 3.0 4.0 1", "nativeOnScrollEnd 2",
				"nativeOnScrollBegin 2 105.0 100.0", "nativeOnScroll 2 0.0 0.0 105.0 100.0 1.0 2.0 2",
				"nativeOnSingleTapConfirmed 2 3.0 4.0", "nativeOnDoubleTap 2 7.0 8.0"), calls);

		calls.clear();
		// A double tap still pending when Destroy is called gives no record after idle. After
		// Destroy each callback returns false and records nothing.
		listener.onDoubleTap(touch(ACTION_DOWN, 7, 8));
		listener.Destroy();
		idle();
		listener.onLongPress(down);
		assertFalse(listener.onScroll(down, touch(ACTION_MOVE, 5, 6), 1, 2));
		assertFalse(listener.onSingleTapConfirmed(down));
		assertFalse(listener.onDoubleTap(down));
		assertTrue(calls.isEmpty());
	}

	@Test
	public void itemSelectionIsReportedForNewPositionsInTheWindow() {
		LinearLayout window = new LinearLayout(activity);
		// The window carries the same pointer as the listener (9), and otherWindow a different one
		// (8).
		window.setTag(R.id.LDIALOG_PTR, 9L);
		View item = new View(activity);
		window.addView(item);
		LinearLayout otherWindow = new LinearLayout(activity);
		otherWindow.setTag(R.id.LDIALOG_PTR, 8L);
		View otherItem = new View(activity);
		otherWindow.addView(otherItem);
		LJNativeOnItemSelectedListener listener = new LJNativeOnItemSelectedListener(9L, 50);
		// Six selections give one report. They cover a repeated position, an item in the window
		// tagged 8, a parentless view and a disabled view. The record holds no position, since the
		// shadow drops it.
		listener.onItemSelected(null, item, 0, 0);
		listener.onItemSelected(null, item, 2, 2);
		listener.onItemSelected(null, item, 2, 2);
		listener.onItemSelected(null, otherItem, 3, 3);
		listener.onItemSelected(null, new View(activity), 4, 4);
		item.setEnabled(false);
		listener.onItemSelected(null, item, 5, 5);
		assertEquals(Arrays.asList("nativeOnItemSelected 9 50"), calls);
	}

	@Test
	public void scaleListenerReportsItsFixedFocusFactorAndDirectionUntilDestroyed() {
		LJNativeOnScaleGestureListener listener = new LJNativeOnScaleGestureListener(8L);
		ScaleGestureDetector detector = new ScaleGestureDetector(activity, listener);
		// answer is set so the native scale callbacks return true.
		answer = true;
		detector.onTouchEvent(touch(ACTION_DOWN, 20, 150));
		// The second finger goes down at 280, so the fingers start 260 apart.
		detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 150, 280, 150));
		// The span grows to 320. The begin is reported with focus (0 + 320) / 2 = 160, 150, and a
		// first factor of 1.0.
		detector.onTouchEvent(touch(ACTION_MOVE, 0, 150, 320, 150));
		// 400 / 320 gives factor 1.25, and the focus is still reported as 160, 150.
		detector.onTouchEvent(touch(ACTION_MOVE, 0, 150, 400, 150));
		// The fingers now lie vertically with span 400, so the factor is 1.0 and the direction
		// flag is false. The focus stays 160, 150 though the midpoint is now (200, 200).
		detector.onTouchEvent(touch(ACTION_MOVE, 200, 0, 200, 400));
		detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 0, 200, 400));
		assertEquals(Arrays.asList("nativeOnScaleBegin 8 160.0 150.0", "nativeOnScale 8 160.0 150.0 1.0 true",
				"nativeOnScale 8 160.0 150.0 1.25 true", "nativeOnScale 8 160.0 150.0 1.0 false", "nativeOnScaleEnd 8"), calls);
		listener.Destroy();
		// After Destroy, onScaleBegin returns false and neither call adds a record.
		assertFalse(listener.onScaleBegin(detector));
		listener.onScaleEnd(detector);
		assertEquals(5, calls.size());
	}

	@Test
	public void textWatcherReportsAtOnceOrAfterTheDelay() throws InterruptedException {
		LJNativeTextWatcher watcher = new LJNativeTextWatcher(3L, 60);
		EditText edit = new EditText(activity);
		edit.addTextChangedListener(watcher);
		// Without a delay, each change is reported at once.
		edit.setText("a");
		assertEquals(Arrays.asList("nativeOnTextChanged 3 60"), calls);
		watcher.setNotifyAfterTextChanged(true);
		watcher.setNotifyAfterTextChangedDelay(500);
		edit.setText("ab");
		edit.setText("abc");
		// The waits are real sleeps, and the main looper is never run. Two changes 500 ms apart at
		// most give one delayed report, none yet after 100 ms and one by 1.5 s.
		Thread.sleep(100);
		assertEquals(1, calls.size());
		Thread.sleep(1400);
		assertEquals(2, calls.size());
	}

	@Test
	public void gestureListenerReportsGesturesUntilDestroyed() {
		LJOnGestureListener listener = new LJOnGestureListener(4L);
		// The second round runs after Destroy and must add no record. Calling Destroy a second
		// time must not throw.
		for (int i = 0; i < 2; i++) {
			listener.onLongPress(touch(ACTION_DOWN, 1, 2));
			listener.onScroll(touch(ACTION_DOWN, 0, 0), touch(ACTION_MOVE, 5, 6), 1, 2);
			listener.onSingleTapConfirmed(touch(ACTION_UP, 3, 4));
			listener.Destroy();
		}
		assertEquals(Arrays.asList("nativeOnLongPress 4 1.0 2.0", "nativeOnScroll 4 0.0 0.0 5.0 6.0 1.0 2.0",
				"nativeOnSingleTapConfirmed 4 3.0 4.0"), calls);
	}
}
