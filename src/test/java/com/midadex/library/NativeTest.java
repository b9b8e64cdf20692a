/*
 * Base for tests of classes with native methods. Robolectric shadows replace each native method
 * with a recorder that appends its name and selected arguments to one static list, so tests assert
 * on the exact order of calls. A shadow takes effect only if it is named in @Config. Helpers build
 * multi-pointer touch events and run the paused main looper. The list and answer are reset before
 * each test.
 */
package com.midadex.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCompoundButton;
import org.robolectric.shadows.ShadowLinearLayout;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the tests: its shadows stand for native-activity and record each call that reaches it,
 * as its name and arguments, in calls. Native methods that return boolean return answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeTest.ActivityNatives.class, NativeTest.LayoutNatives.class, NativeTest.PaintNatives.class,
		NativeTest.ImageButtonNatives.class, NativeTest.NumberPickerNatives.class, NativeTest.ListClickNatives.class,
		NativeTest.AlertItemNatives.class, NativeTest.ItemSelectedNatives.class, NativeTest.FocusNatives.class,
		NativeTest.TextNatives.class, NativeTest.NativeGestureNatives.class, NativeTest.GestureNatives.class,
		NativeTest.ScaleNatives.class, NativeTest.RadioNatives.class, NativeTest.RichEditNatives.class,
		NativeTest.ScrollChangeNatives.class, NativeTest.ScanFileNatives.class})
public abstract class NativeTest {
	// Static, so shared by every test and thread. CopyOnWriteArrayList lets background scan
	// threads add calls while the test thread iterates, clears or sorts the list.
	static final List<String> calls = new CopyOnWriteArrayList<>();
	// volatile so a value set on the test thread is seen by recorders running on other threads.
	static volatile boolean answer;

	@Before
	public void clearCalls() {
		calls.clear();
		answer = false;
	}

	// Joins the parts with single spaces: rec("nativeOnScroll", 2L, 0f) gives "nativeOnScroll 2
	// 0.0". A null part is appended as "null".
	static boolean rec(Object... parts) {
		StringBuilder call = new StringBuilder();
		for (Object part : parts)
			call.append(call.length() == 0 ? "" : " ").append(part);
		calls.add(call.toString());
		return answer;
	}

	/** The calls to one native method. */
	static List<String> callsTo(String name) {
		// Matches the exact name or the name plus a space, so callsTo("nativeOnScroll") does not
		// pick up "nativeOnScrollBegin …".
		List<String> found = new java.util.ArrayList<>();
		for (String call : calls)
			if (call.equals(name) || call.startsWith(name + " "))
				found.add(call);
		return found;
	}

	static void idle() {
		// Runs the tasks due now without advancing the simulated clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch event with one pointer for each x, y pair. */
	static MotionEvent touch(int action, float... xy) {
		// An odd trailing value has no partner and is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer IDs equal their indices, 0 to n − 1, which the pointer-down and pointer-up
			// actions in the tests rely on.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; meta state, buttons, device, edge flags, source
		// and flags are 0, and both precisions are 1.
		return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void idleFor(long ms) {
		// Advances the simulated clock by ms and runs each task that falls due, so timeouts are
		// tested without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	// Each @Implementation method replaces the same-named method of LJNativeActivity. The shadow
	// extends ShadowActivity to follow the class's own Activity base.
	@Implements(LJNativeActivity.class)
	public static class ActivityNatives extends ShadowActivity {
		@Implementation protected void nativeAttachBaseContext(Context c) { rec("nativeAttachBaseContext"); }
		@Implementation protected void nativeOnCreate() { rec("nativeOnCreate"); }
		@Implementation protected void nativeOnStart() { rec("nativeOnStart"); }
		@Implementation protected void nativeOnResume() { rec("nativeOnResume"); }
		@Implementation protected void nativeOnPause() { rec("nativeOnPause"); }
		@Implementation protected void nativeOnStop() { rec("nativeOnStop"); }
		@Implementation protected void nativeOnRestart() { rec("nativeOnRestart"); }
		@Implementation protected void nativeOnDestroy() { rec("nativeOnDestroy"); }
		@Implementation protected void nativeOnUserLeaveHint() { rec("nativeOnUserLeaveHint"); }
		@Implementation protected void nativeOnNewIntent(String s) { rec("nativeOnNewIntent", s); }
		@Implementation protected void nativeOnConfigurationChanged(Configuration c) { rec("nativeOnConfigurationChanged"); }
		@Implementation protected boolean nativeOnBackPressed() { return rec("nativeOnBackPressed"); }
		@Implementation protected void nativeOnMenuEvent() { rec("nativeOnMenuEvent"); }
		@Implementation protected boolean nativeOnOptionsItemSelected(long h, int id) { return rec("nativeOnOptionsItemSelected", h, id); }
		/**
		 * Only the result intent's action is recorded.
		 */
		@Implementation protected void nativeOnActivityResult(int req, int res, Intent data) { rec("nativeOnActivityResult", req, res, data.getAction()); }
		@Implementation protected void nativeOnClick(View v, long w, int id) { rec("nativeOnClick", w, id); }
		@Implementation protected void nativeOnClickControl(View v, long w, int id) { rec("nativeOnClickControl", w, id); }
		@Implementation protected boolean nativeOnKeyDown(int code, KeyEvent e) { return rec("nativeOnKeyDown", code); }
		@Implementation protected boolean nativeOnKeyUp(int code, KeyEvent e) { return rec("nativeOnKeyUp", code); }
		@Implementation protected void nativeOnRequestPermissionsResult(int[] types, int[] results, int n) {
			// Arrays are printed with Arrays.toString, such as "[1, 2]".
			rec("nativeOnRequestPermissionsResult", java.util.Arrays.toString(types), java.util.Arrays.toString(results), n);
		}
	}

	@Implements(LJAbsoluteLayout.class)
	public static class LayoutNatives extends ShadowViewGroup {
		@Implementation protected void nativeOnLayout(boolean keyboard) { rec("nativeOnLayout", keyboard); }
	}

	@Implements(LJPaintControl.class)
	public static class PaintNatives extends ShadowView {
		/**
		 * Records the masked action, not the whole event.
		 */
		@Implementation protected void nativeOnTouch(long p, MotionEvent e) { rec("nativeOnTouch", p, e.getActionMasked()); }
		@Implementation protected void nativeOnDraw(long p, Canvas c) { rec("nativeOnDraw", p); }
		@Implementation protected void nativeOnSizeChanged(long p) { rec("nativeOnSizeChanged", p); }
		@Implementation protected void nativeOnRequestLayout(long p, int w, int h) { rec("nativeOnRequestLayout", p, w, h); }
		@Implementation protected boolean nativeOnGenericMotionEvent(long p, MotionEvent e) { return rec("nativeOnGenericMotionEvent", p); }
	}

	@Implements(LJImageButton.class)
	public static class ImageButtonNatives extends ShadowView {
		@Implementation protected void nativeOnCoolButtonClick(long p, int id) { rec("nativeOnCoolButtonClick", p, id); }
		@Implementation protected void nativeOnDraw(long p, Canvas c) { rec("nativeOnDraw", p); }
	}

	@Implements(LJHorizontalNumberPicker.class)
	public static class NumberPickerNatives extends ShadowLinearLayout {
		@Implementation protected boolean nativeOnValueChanged(long p, int command) { return rec("nativeOnValueChanged", p, command); }
	}

	@Implements(LJNativeListViewOnItemClickListener.class)
	public static class ListClickNatives {
		@Implementation protected void nativeListViewOnItemClick(long p, int id, int item) { rec("nativeListViewOnItemClick", p, id, item); }
		@Implementation protected void nativeListViewOnItemDoubleClick(long p, int id, int item) { rec("nativeListViewOnItemDoubleClick", p, id, item); }
	}

	@Implements(LJNativeOnAlertDialogItemClickListener.class)
	public static class AlertItemNatives {
		@Implementation protected boolean nativeOnAlertDialogItemClick(long p, int id) { return rec("nativeOnAlertDialogItemClick", p, id); }
	}

	@Implements(LJNativeOnItemSelectedListener.class)
	public static class ItemSelectedNatives {
		/**
		 * Records only the pointer and ID; the view is dropped.
		 */
		@Implementation protected void nativeOnItemSelected(View v, long p, long id) { rec("nativeOnItemSelected", p, id); }
	}

	@Implements(LJNativeFocusChangeListener.class)
	public static class FocusNatives {
		@Implementation protected void nativeFocusChangeListener(long p, int id) { rec("nativeFocusChangeListener", p, id); }
	}

	@Implements(LJNativeTextWatcher.class)
	public static class TextNatives {
		@Implementation protected void nativeOnTextChanged(long p, int id) { rec("nativeOnTextChanged", p, id); }
	}

	@Implements(LJNativeOnGestureListener.class)
	public static class NativeGestureNatives {
		@Implementation protected void nativeOnLongPress(long p, float x, float y) { rec("nativeOnLongPress", p, x, y); }
		@Implementation protected boolean nativeOnSingleTapConfirmed(long p, float x, float y) { return rec("nativeOnSingleTapConfirmed", p, x, y); }
		@Implementation protected boolean nativeOnScrollBegin(long p, float x, float y) { return rec("nativeOnScrollBegin", p, x, y); }
		@Implementation protected boolean nativeOnDoubleTap(long p, float x, float y) { return rec("nativeOnDoubleTap", p, x, y); }
		/**
		 * The last recorded field is the pointer count, 1 or 2 in ListenersTest.
		 */
		@Implementation protected boolean nativeOnScroll(long p, float sx, float sy, float ex, float ey, float vx, float vy, int n) {
			return rec("nativeOnScroll", p, sx, sy, ex, ey, vx, vy, n);
		}
		@Implementation protected void nativeOnScrollEnd(long p) { rec("nativeOnScrollEnd", p); }
	}

	@Implements(LJOnGestureListener.class)
	public static class GestureNatives {
		@Implementation protected void nativeOnLongPress(long p, float x, float y) { rec("nativeOnLongPress", p, x, y); }
		@Implementation protected boolean nativeOnSingleTapConfirmed(long p, float x, float y) { return rec("nativeOnSingleTapConfirmed", p, x, y); }
		/**
		 * Unlike LJNativeOnGestureListener, no pointer count is recorded here.
		 */
		@Implementation protected boolean nativeOnScroll(long p, float sx, float sy, float ex, float ey, float vx, float vy) {
			return rec("nativeOnScroll", p, sx, sy, ex, ey, vx, vy);
		}
	}

	@Implements(LJNativeOnScaleGestureListener.class)
	public static class ScaleNatives {
		@Implementation protected boolean nativeOnScaleBegin(long p, float x, float y) { return rec("nativeOnScaleBegin", p, x, y); }
		/**
		 * The horizontal flag is recorded last, as true or false.
		 */
		@Implementation protected boolean nativeOnScale(long p, float x, float y, float factor, boolean horizontal) {
			return rec("nativeOnScale", p, x, y, factor, horizontal);
		}
		@Implementation protected void nativeOnScaleEnd(long p) { rec("nativeOnScaleEnd", p); }
	}

	@Implements(LJRadioButton.class)
	public static class RadioNatives extends ShadowCompoundButton {
		@Implementation protected void nativeOnClick(View v, long w, int command) { rec("nativeOnClick", w, command); }
	}

	@Implements(LJRichEditText.class)
	public static class RichEditNatives extends ShadowTextView {
		@Implementation protected void nativeOnClick(long p, int command) { rec("nativeOnClick", p, command); }
		@Implementation protected void nativeOnDoubleClick(long p, int command) { rec("nativeOnDoubleClick", p, command); }
		@Implementation protected void nativeOnSelectionChange(long p, int command, int start, int end) { rec("nativeOnSelectionChange", p, command, start, end); }
	}

	@Implements(LJNativeOnScrollChangeListener.class)
	public static class ScrollChangeNatives {
		@Implementation protected void nativeOnScrollChange(long p, int id, int l, int t, int oldl, int oldt) { rec("nativeOnScrollChange", p, id, l, t, oldl, oldt); }
	}

	@Implements(LJScanMediaFile.class)
	public static class ScanFileNatives {
		/**
		 * The URI is printed through toString, or as "null" when there is none.
		 */
		@Implementation protected void nativeOnCompleted(long p, Uri uri) { rec("nativeOnCompleted", p, uri); }
	}
}
