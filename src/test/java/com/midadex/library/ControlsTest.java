/*
 * Robolectric tests for the library's custom views: scroll views, image button, image selection
 * list, number picker, paint control, radio button, rich edit text and seek bar. Each test builds
 * an LJNativeActivity, often places the view in the activity's root view through show(), drives it
 * with made-up touch or key events and compares the calls list inherited from NativeTest with the
 * expected native calls, each written as the method name and its arguments. Some reports show up
 * only after idle() or idleFor() has run pending work, so assertions follow those calls.
 */
package com.midadex.library;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ControlsTest extends NativeTest {
	private LJNativeActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(LJNativeActivity.class).setup().get();
		// Drops the native calls made while the activity was set up, so each test sees only its
		// own.
		calls.clear();
	}

	/** Lays the view out in the activity's root view at the given size. */
	private <T extends View> T show(T view, int width, int height) {
		((ViewGroup) LJNativeActivity.mDefaultView).addView(view, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		// Runs pending work so the view is attached and laid out before the test touches it.
		idle();
		// Clears whatever attaching and laying out reported, so assertions start from the test's
		// own events.
		calls.clear();
		return view;
	}

	private static int resId(Drawable drawable) {
		// Gives the resource id a drawable was created from, so tests compare resource ids rather
		// than drawable objects.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** A horizontal scroll view holding a RelativeLayout with a paint control first, as the app builds it. */
	private LJHorizontalScrollView scrollView(LJNativeOnGestureListener gestures) {
		LJHorizontalScrollView scroll = new LJHorizontalScrollView(activity);
		RelativeLayout content = new RelativeLayout(activity);
		LJPaintControl paint = new LJPaintControl(activity);
		// The paint control gets the gesture listener, and the tests read the two-finger flag
		// through that listener.
		paint.setGestureListener(gestures);
		content.addView(paint, 600, 100);
		scroll.addView(content);
		return scroll;
	}

	/** Two fingers that move apart along x, as a pinch does. */
	private static void pinch(View view) {
		// Finger one goes down at (20,150); finger two joins at (280,150), a span of 260 px.
		view.dispatchTouchEvent(touch(ACTION_DOWN, 20, 150));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 150, 280, 150));
		// Moving apart widens the span to 320 and then 400 px. At the first move the focus is
		// ((0+320)/2, 150) = (160, 150), the point the scale tests expect in nativeOnScaleBegin.
		view.dispatchTouchEvent(touch(ACTION_MOVE, 0, 150, 320, 150));
		view.dispatchTouchEvent(touch(ACTION_MOVE, 0, 150, 400, 150));
		// Lifting finger two and then finger one ends the gesture.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 150, 400, 150));
		view.dispatchTouchEvent(touch(ACTION_UP, 0, 150));
	}

	@Test
	public void horizontalScrollViewFiltersTouchesAndReportsScrolling() {
		// Distinct pointers, 2 and 3, keep the outer and inner listeners apart.
		LJNativeOnGestureListener outerGestures = new LJNativeOnGestureListener(2L);
		LJNativeOnGestureListener innerGestures = new LJNativeOnGestureListener(3L);
		LJHorizontalScrollView outer = scrollView(outerGestures);
		LJHorizontalScrollView inner = scrollView(innerGestures);
		((ViewGroup) outer.getChildAt(0)).addView(inner, 100, 100);
		show(outer, 100, 100);

		// scrollTo(30, 0) is expected as window 5, id 6, new position 30,0 and old position 0,0.
		outer.setOnScrollChangeListener(new LJNativeOnScrollChangeListener(5L, 6));
		outer.scrollTo(30, 0);
		assertEquals(Arrays.asList("nativeOnScrollChange 5 6 30 0 0 0"), calls);

		// Switching two-finger pan on through the nested inner view is expected to set the flag in
		// its own listener and in the outer view's.
		inner.EnableTwoFingerPanGesture(true);
		assertTrue(outerGestures.bIsTwoFingerScrollEnabled);
		assertTrue(innerGestures.bIsTwoFingerScrollEnabled);
		// With two-finger pan on, the outer view leaves a one-finger down unhandled but handles a
		// two-pointer move.
		assertFalse(outer.onTouchEvent(touch(ACTION_DOWN, 10, 10)));
		assertTrue(outer.onTouchEvent(touch(ACTION_MOVE, 10, 10, 50, 10)));

		inner.EnableTwoFingerPanGesture(false);
		// Reversed direction with speed scale 2 rewrites the event in place: x 100 becomes 100 * 2
		// = 200, negated to -200.
		inner.EnableSameScrollingDirectionWithGesture();
		inner.SetScrollSpeedScale(2);
		MotionEvent drag = touch(ACTION_DOWN, 100, 10);
		assertTrue(inner.onTouchEvent(drag));
		assertEquals(-200, drag.getX(), 0);

		// After DisableTouchEvents the view neither handles nor intercepts a touch.
		inner.DisableTouchEvents();
		assertFalse(inner.onTouchEvent(touch(ACTION_DOWN, 10, 10)));
		assertFalse(inner.onInterceptTouchEvent(touch(ACTION_DOWN, 10, 10)));

		// The touchenabled and twofingerscrollenabled XML attributes are expected to give the same
		// behaviour as the calls above.
		LJHorizontalScrollView untouchable = new LJHorizontalScrollView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.touchenabled, "false").build());
		assertFalse(untouchable.onTouchEvent(touch(ACTION_DOWN, 10, 10)));
		LJHorizontalScrollView twoFinger = new LJHorizontalScrollView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.twofingerscrollenabled, "true").build());
		twoFinger.addView(new FrameLayout(activity));
		assertFalse(twoFinger.onTouchEvent(touch(ACTION_DOWN, 10, 10)));
		assertTrue(twoFinger.onTouchEvent(touch(ACTION_MOVE, 10, 10, 50, 10)));
	}

	@Test
	public void scrollViewHandsPinchesToThePaintControlsScaleListenerOnce() {
		LJScrollView scroll = new LJScrollView(activity);
		LJPaintControl paint = new LJPaintControl(activity);
		paint.InitPaintControl(1L);
		paint.setGestureListener(new LJNativeOnGestureListener(2L));
		scroll.addView(paint, 400, 400);
		paint.setScaleGestureListener(new LJNativeOnScaleGestureListener(8L));
		show(scroll, 400, 400);
		answer = true;
		pinch(scroll);
		// A single begin at (160,150) shows the pinch was processed once, though the scroll view
		// and the paint control both receive its events.
		assertEquals(Arrays.asList("nativeOnScaleBegin 8 160.0 150.0"), callsTo("nativeOnScaleBegin"));
		assertEquals(2, callsTo("nativeOnScale").size());

		calls.clear();
		// With zoom off the same pinch starts no scale at all.
		scroll.EnableZoom(false);
		pinch(scroll);
		assertEquals(0, callsTo("nativeOnScaleBegin").size());
	}

	@Test
	public void imageButtonShowsItsBackgroundAndReportsTouches() {
		LJImageButton button = new LJImageButton(activity, 5L);
		button.setNoBorder(false);
		// The background follows the flags: plain, no-border dark theme, dark theme, then none
		// while the background is hidden.
		assertEquals(R.drawable.coolbtn_background, resId(button.getBackground()));
		button.setDarkThemeStyle(true);
		button.setNoBorder(true);
		assertEquals(R.drawable.coolbtn_background_noborder_darktheme, resId(button.getBackground()));
		button.setNoBorder(false);
		assertEquals(R.drawable.coolbtn_background_darktheme, resId(button.getBackground()));
		button.setShowBackground(false);
		assertNull(button.getBackground());
		button.setDarkThemeStyle(false);
		button.setShowBackground(true);
		assertEquals(R.drawable.coolbtn_background, resId(button.getBackground()));
		// setBackgroundResource and the left compound drawable both end up as the image drawable,
		// not the background.
		button.setBackgroundResource(R.drawable.plusblack);
		assertEquals(R.drawable.plusblack, resId(button.getDrawable()));
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.minusblack, 0, 0, 0);
		assertEquals(R.drawable.minusblack, resId(button.getDrawable()));

		button.setId(11);
		// With the pointer tag set, a plain press and release reports one click carrying the view
		// id 11.
		button.setTag(R.id.COOL_BUTTON_PTR_KEY, 5L);
		assertTrue(button.onTouchEvent(touch(ACTION_DOWN, 1, 1)));
		button.onTouchEvent(touch(ACTION_UP, 1, 1));
		idle();
		// After setUpDown(21, 22) a press reports 22 and its release reports 21; a cancel releases
		// in the same way.
		button.setUpDown(21, 22);
		button.onTouchEvent(touch(ACTION_DOWN, 1, 1));
		button.onTouchEvent(touch(ACTION_UP, 1, 1));
		button.onTouchEvent(touch(ACTION_DOWN, 1, 1));
		button.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 1));
		idle();
		// In owner-draw mode onDraw reaches native code as nativeOnDraw 5.
		button.setOwnerDraw(true);
		button.onDraw(new Canvas());
		assertEquals(Arrays.asList("nativeOnCoolButtonClick 5 11", "nativeOnCoolButtonClick 5 22", "nativeOnCoolButtonClick 5 21",
				"nativeOnCoolButtonClick 5 22", "nativeOnCoolButtonClick 5 21", "nativeOnDraw 5"), calls);

		// A disabled button, and one made with pointer 0, take no touch and add nothing, so the
		// count stays at 6.
		button.setEnabled(false);
		assertFalse(button.onTouchEvent(touch(ACTION_DOWN, 1, 1)));
		assertFalse(new LJImageButton(activity, 0L).onTouchEvent(touch(ACTION_DOWN, 1, 1)));
		idle();
		assertEquals(6, calls.size());
	}

	@Test
	public void imageSelectionListTakesABaseAdapter() {
		LJImageSelectionList list = new LJImageSelectionList(activity);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
		// The list reports a base adapter only once one is set, and then returns that same object.
		assertFalse(list.isBaseAdapter());
		list.setBaseAdapter(adapter);
		assertTrue(list.isBaseAdapter());
		assertSame(adapter, list.getBaseAdapter());
	}

	@Test
	public void numberPickerStepsClampsAndReports() {
		LJHorizontalNumberPicker picker = show(new LJHorizontalNumberPicker(activity, true), 400, 60);
		// Child 0 is the minus button, child 1 the text field and child 2 the plus button.
		View minus = picker.getChildAt(0);
		View plus = picker.getChildAt(2);
		assertEquals(R.drawable.minuswhite, resId(((android.widget.ImageView) minus).getDrawable()));
		picker.setMinValue(0);
		picker.setMaxValue(10);
		// With range 0..10 and step 3, plus from 9 gives 12, clamped to 10; minus then gives 10 -
		// 3 = 7.
		picker.setStep(3);
		// Each value report names only window 9 and id 4, never the value.
		picker.handleOnValueChanged(9L, 4);
		picker.setValue(9);
		plus.dispatchTouchEvent(touch(ACTION_DOWN, 1, 1));
		plus.dispatchTouchEvent(touch(ACTION_UP, 1, 1));
		assertEquals("10", picker.getText().toString());
		minus.dispatchTouchEvent(touch(ACTION_DOWN, 1, 1));
		minus.dispatchTouchEvent(touch(ACTION_UP, 1, 1));
		assertEquals(7, picker.getValue());
		// Typed text is normalised: "4.9" shows as "4" and an empty text as "0.0".
		picker.setText("4.9");
		assertEquals("4", picker.getText().toString());
		picker.setText("");
		assertEquals("0.0", picker.getText().toString());
		assertEquals(Arrays.asList("nativeOnValueChanged 9 4", "nativeOnValueChanged 9 4", "nativeOnValueChanged 9 4",
				"nativeOnValueChanged 9 4"), calls);
		// A typed digit that the field reformats shorter is still reported.
		EditText field = (EditText) picker.getChildAt(1);
		picker.setValue(0);
		calls.clear();
		// With value 0 the field holds "0"; appending 7 after it gives "07", shown as "7" and
		// still reported once.
		field.setSelection(1);
		field.append("7");
		assertEquals("7", picker.getText().toString());
		assertEquals(Arrays.asList("nativeOnValueChanged 9 4"), calls);

		// Held down, the button steps again after 500 ms and then every 100 ms, each step clamped and reported.
		picker.setValue(5);
		// From 5 the down steps to 8, the repeat at 500 ms to 11, clamped to 10, and the one at
		// 600 ms stays at 10.
		plus.dispatchTouchEvent(touch(ACTION_DOWN, 1, 1));
		idleFor(600);
		plus.dispatchTouchEvent(touch(ACTION_UP, 1, 1));
		assertEquals("10", picker.getText().toString());
		calls.clear();
		picker.setMaxValue(100);
		// Float steps of 0.5 from 9 reach 9.5, 10 and 10.5 at 0, 500 and 600 ms; nothing moves
		// after the release.
		picker.setStep(0.5f);
		picker.setValueFloat(9f);
		plus.dispatchTouchEvent(touch(ACTION_DOWN, 1, 1));
		idleFor(600);
		plus.dispatchTouchEvent(touch(ACTION_UP, 1, 1));
		idleFor(600);
		assertEquals(10.5f, picker.getValueFloat(), 0);
		assertEquals(4, calls.size());
		picker.setStep(1);
		picker.setValue(50);
		calls.clear();
		minus.dispatchTouchEvent(touch(ACTION_DOWN, 1, 1));
		// Steps at 0, 500, 600 and 700 ms take 50 down to 46, one report each.
		idleFor(750);
		minus.dispatchTouchEvent(touch(ACTION_UP, 1, 1));
		assertEquals("46", picker.getText().toString());
		assertEquals(4, calls.size());

		NumberPicker numbers = new NumberPicker(activity);
		// Start -1, step 0.25 and two decimals: index 6 shows -1 + 6 * 0.25 = 0.50.
		LJHorizontalNumberPicker.setNumberPickerFormatter(numbers, -1f, 0.25f, 2);
		numbers.setMaxValue(8);
		numbers.setValue(6);
		assertEquals("0.50", ((EditText) ReflectionHelpers.getField(numbers, "mInputText")).getText().toString());
		// Descendant focus is blocked, so the picker's input field cannot take focus.
		assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, numbers.getDescendantFocusability());

		calls.clear();
		// Back before the IME is consumed and reaches native code as nativeOnBackPressed after
		// idle.
		assertTrue(picker.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals(Arrays.asList("nativeOnBackPressed"), calls);
	}

	@Test
	public void paintControlDrawsAndPassesTouchesSizesAndMotions() {
		LJPaintControl paint = new LJPaintControl(activity);
		paint.InitPaintControl(1L);
		paint.setGestureListener(new LJNativeOnGestureListener(2L));
		show(paint, 200, 100);
		// Without the PAINT_CONTROL_PTR_KEY tag onDraw reports nothing; with tag 5 it reports
		// nativeOnDraw 5.
		paint.onDraw(new Canvas());
		paint.setTag(R.id.PAINT_CONTROL_PTR_KEY, 5L);
		paint.onDraw(new Canvas());
		// The last-tap time is static and shared by all tests, so it is reset to keep earlier taps
		// out of this one.
		LJPaintControl.lLastTapTime = 0;
		idleFor(1000);
		paint.onTouchEvent(touch(ACTION_DOWN, 10, 10));
		// The down is not yet listed here; it appears only once pending work has run.
		assertEquals(Arrays.asList("nativeOnDraw 5"), calls);
		idle();
		paint.onTouchEvent(touch(ACTION_MOVE, 12, 12));
		paint.onTouchEvent(touch(ACTION_MOVE, 12, 12, 12, 12));
		// Touches are reported with MotionEvent action codes: down 0, move 2, up 1. Only one move
		// is expected, though two are sent.
		paint.onTouchEvent(touch(ACTION_UP, 12, 12));
		idleFor(100);
		// This down, 100 ms after the lift, adds no nativeOnTouch.
		paint.onTouchEvent(touch(ACTION_DOWN, 150, 90));
		idle();
		// A new width gives nativeOnSizeChanged; the layout request reports 200 by 100, the size
		// the view was shown at, not the 300 px it was just laid out to.
		paint.layout(0, 0, 300, 100);
		paint.requestLayout();
		paint.onGenericMotionEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 1, 1));
		assertEquals(Arrays.asList("nativeOnDraw 5", "nativeOnTouch 5 0", "nativeOnTouch 5 2", "nativeOnTouch 5 1",
				"nativeOnSizeChanged 5", "nativeOnRequestLayout 5 200 100", "nativeOnGenericMotionEvent 5"), calls);

		// Without a gesture listener, a lifted finger is still passed on, in a scroll view too.
		LJScrollView scroll = new LJScrollView(activity);
		LJPaintControl bare = new LJPaintControl(activity);
		scroll.addView(bare, 50, 50);
		show(scroll, 50, 50);
		bare.InitPaintControl(1L);
		bare.setTag(R.id.PAINT_CONTROL_PTR_KEY, 6L);
		// The second finger's lift adds nothing; only the final up appears, as nativeOnTouch 6 1.
		bare.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 1, 2, 2));
		bare.onTouchEvent(touch(ACTION_UP, 1, 1));
		idle();
		assertEquals(Arrays.asList("nativeOnTouch 6 1"), calls);
	}

	@Test
	public void paintControlFeedsItsGestureAndScaleListeners() {
		LJPaintControl paint = new LJPaintControl(activity);
		paint.InitPaintControl(1L);
		paint.setGestureListener(new LJNativeOnGestureListener(2L));
		paint.setScaleGestureListener(new LJNativeOnScaleGestureListener(8L));
		show(paint, 400, 400);
		idleFor(1000);
		// Held for 1000 ms, the down fires a long press at its own point on listener 2.
		paint.dispatchTouchEvent(touch(ACTION_DOWN, 10, 20));
		idleFor(1000);
		paint.dispatchTouchEvent(touch(ACTION_UP, 10, 20));
		answer = true;
		pinch(paint);
		assertEquals(Arrays.asList("nativeOnLongPress 2 10.0 20.0"), callsTo("nativeOnLongPress"));
		assertEquals(Arrays.asList("nativeOnScaleBegin 8 160.0 150.0"), callsTo("nativeOnScaleBegin"));
	}

	@Test
	public void radioButtonUnchecksItsGroupAndReportsTheClick() {
		LinearLayout window = new LinearLayout(activity);
		// The window's LDIALOG_PTR tag, 7, is the window pointer in each click report.
		window.setTag(R.id.LDIALOG_PTR, 7L);
		LJRadioButton[] radios = new LJRadioButton[3];
		for (int i = 0; i < 3; i++) {
			if (i == 2) {
				// The tagged marker before the third button splits the buttons into two groups.
				View marker = new View(activity);
				marker.setTag("group");
				window.addView(marker);
			}
			radios[i] = new LJRadioButton(activity);
			radios[i].setId(i + 1);
			window.addView(radios[i]);
		}
		// The tag "15" replaces the id 2 in this button's click report.
		radios[1].setTag("15");
		radios[0].setChecked(true);
		radios[2].setChecked(true);
		// Clicking the second button unchecks the first in its group but leaves the third, past
		// the marker, checked.
		radios[1].performClick();
		assertFalse(radios[0].isChecked());
		assertTrue(radios[2].isChecked());
		radios[0].performClick();
		assertFalse(radios[1].isChecked());
		// Buttons without ids still uncheck each other.
		FrameLayout frame = new FrameLayout(activity);
		// These buttons have no ids and no tagged window; they still uncheck each other but add no
		// report.
		frame.addView(new LJRadioButton(activity));
		frame.addView(new LJRadioButton(activity));
		((ViewGroup) LJNativeActivity.mDefaultView).addView(frame);
		((LJRadioButton) frame.getChildAt(0)).setChecked(true);
		frame.getChildAt(1).performClick();
		assertFalse(((LJRadioButton) frame.getChildAt(0)).isChecked());
		assertEquals(Arrays.asList("nativeOnClick 7 15", "nativeOnClick 7 1"), calls);
	}

	@Test
	public void richEditTextReportsClicksDoubleClicksAndSelection() {
		LJRichEditText edit = new LJRichEditText(activity, 3L);
		calls.clear();
		// handleClick(10) and handleDoubleClick(11) set the codes that clicks report with window
		// 3.
		edit.handleClick(10);
		edit.performClick();
		edit.handleDoubleClick(11);
		edit.setDoubleClickTimeoutMs(300);
		// With a 300 ms timeout, two clicks 200 ms apart make one double click, and the click
		// after a 400 ms gap is reported as a single click once its timeout has passed.
		edit.performClick();
		idleFor(200);
		edit.performClick();
		idleFor(400);
		edit.performClick();
		idleFor(300);
		edit.setText("abc");
		edit.handleSelectionChange(12);
		// Selecting 1..2 reports code 12 with start 1 and end 2; reports ending in -1 are removed
		// before comparing.
		edit.setSelection(1, 2);
		calls.removeAll(callsTo("nativeOnSelectionChange 3 -1"));
		assertEquals(Arrays.asList("nativeOnClick 3 10", "nativeOnDoubleClick 3 11", "nativeOnClick 3 10",
				"nativeOnSelectionChange 3 12 1 2"), calls);
	}

	@Test
	public void seekBarUsesItsDrawablesAndKeepsTheDrag() {
		FrameLayout parent = show(new FrameLayout(activity), 200, 50);
		LJSeekBar seekBar = new LJSeekBar(activity);
		parent.addView(seekBar);
		// setNoProgress shows the seekbar and seekthumb drawables.
		seekBar.setNoProgress();
		assertEquals(R.drawable.seekbar, resId(seekBar.getProgressDrawable()));
		assertEquals(R.drawable.seekthumb, resId(seekBar.getThumb()));
		// A down asks the parent not to intercept, so the drag stays with the seek bar.
		seekBar.onTouchEvent(touch(ACTION_DOWN, 5, 5));
		assertTrue(shadowOf(parent).getDisallowInterceptTouchEvent());
	}
}
