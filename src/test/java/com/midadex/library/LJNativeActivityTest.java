/*
 * Robolectric tests for LJNativeActivity and how it reaches native code: life-cycle calls,
 * permissions, notifications, the soft keyboard and hidden text field, interstitial ads, intents,
 * configuration changes, back and menu handling, click routing, wake lock and screen flag,
 * activity results and the logcat debug panel. Each test starts from an activity that is set up
 * and given window focus, with its startup calls saved apart and the shared calls list cleared. It
 * then drives the activity and compares the native calls recorded in the list with the expected
 * ones. Shrinking the display height models an open keyboard.
 */
package com.midadex.library;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LJNativeActivityTest extends NativeTest {
	private ActivityController<LJNativeActivity> controller;
	private LJNativeActivity activity;
	private List<String> startCalls;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(LJNativeActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		// Startup calls are kept for lifeReachesNativeCode, and the list is cleared so every other
		// test sees only its own calls.
		startCalls = new ArrayList<>(calls);
		calls.clear();
	}

	private EditText hiddenField() {
		// The content view holds the root layout first and the hidden text field second.
		return (EditText) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
	}

	/** Shrinks the window's visible frame to the given height, as an open keyboard does. */
	private static void visibleHeight(int height) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
	}

	@Test
	public void lifeReachesNativeCode() {
		// The first five startup calls, in order, end with a layout pass in which the keyboard did
		// not move.
		assertEquals(Arrays.asList("nativeAttachBaseContext", "nativeOnCreate", "nativeOnStart", "nativeOnResume", "nativeOnLayout false"),
				startCalls.subList(0, 5));
		assertSame(LJNativeActivity.mDefaultView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(LJNativeActivity.mDefaultView instanceof LJAbsoluteLayout);
		assertTrue(hiddenField() instanceof LJHiddenTextEdit);
		activity.SetSuspendStandByDeny();
		// With standby denied, the run from user leaving to destroy must leave the wake lock
		// released.
		controller.userLeaving().pause().stop().restart().stop().destroy();
		// Layout reports are removed, since only life-cycle calls are compared here.
		calls.removeAll(callsTo("nativeOnLayout"));
		assertEquals(Arrays.asList("nativeOnUserLeaveHint", "nativeOnPause", "nativeOnStop", "nativeOnRestart", "nativeOnStart",
				"nativeOnStop", "nativeOnDestroy"), calls);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void permissionsAreAskedForAndAnswered() {
		// Record audio is granted up front, yet the request for codes 1 and 2 still names both
		// record audio and read storage.
		shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
		assertEquals(1, activity.requestPermissions(new int[] {1}));
		assertEquals(3, activity.requestPermissions(new int[] {1, 2}));
		assertArrayEquals(new String[] {RECORD_AUDIO, READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(2, activity.requestPermissions(new int[] {1, 7}));

		assertEquals(1, activity.CheckShowPermissionRationale(1, "", ""));
		assertEquals(2, activity.CheckShowPermissionRationale(3, "", ""));
		// Once a rationale is due for write storage, code 3 shows a dialog whose positive button
		// requests that permission.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		assertEquals(3, activity.CheckShowPermissionRationale(3, "Why", "To save"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		calls.clear();
		// Two results arrive but one native report is expected; it gives the first result's
		// permissions as codes 2 and 1, in that result's order.
		activity.onRequestPermissionsResult(1, new String[] {READ_EXTERNAL_STORAGE, RECORD_AUDIO}, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
		activity.onRequestPermissionsResult(1, new String[] {RECORD_AUDIO, CAMERA}, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
		assertEquals(Arrays.asList("nativeOnRequestPermissionsResult [2, 1] [1, 2] 2"), calls);
	}

	@Test
	public void notificationIsPostedOnItsChannel() {
		activity.showNotification("news", "News", "First", "one", android.R.drawable.ic_dialog_info);
		// The second post reuses channel news: the channel keeps its first name, News, and the
		// single notification now shows the second title and text.
		activity.showNotification("news", "Renamed", "Second", "two", android.R.drawable.ic_dialog_info);
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertEquals("News", manager.getNotificationChannel("news").getName());
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("news", notification.getChannelId());
		assertEquals("Second", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("two", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void keyboardOpensClosesAndIsPolled() {
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
		hiddenField().setText("old");
		// Opening the keyboard empties the hidden field, focuses it and shows the soft input.
		activity.showKeyboard();
		assertEquals("", hiddenField().getText().toString());
		assertTrue(hiddenField().isFocused());
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// A visible height of 170 of 470 px gives a keyboard of 470 - 170 = 300 px, reported in
		// one layout pass with the keyboard moved.
		visibleHeight(170);
		idleFor(300);
		assertEquals(1, callsTo("nativeOnLayout true").size());
		assertEquals(300, activity.getKeyboardHeight());

		// After hiding, six seconds of polling report no further keyboard move and the check start
		// time goes back to 0.
		activity.hideKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		idleFor(6000);
		assertEquals(1, callsTo("nativeOnLayout true").size());
		assertEquals(0, activity.mKeyboardLayoutCheckStartTime);

		// 50 of 470 px is under 15%.
		visibleHeight(420);
		// So a 50 px gap counts as no keyboard, height 0.
		assertEquals(0, activity.getKeyboardHeight());
		assertFalse(activity.isKeyboardShowing());
	}

	@Test
	public void tapOutsideFocusedFieldClearsFocusAndHiddenFieldKeysReachNativeCode() {
		EditText field = new EditText(activity);
		((ViewGroup) LJNativeActivity.mDefaultView).addView(field, new AbsoluteLayout.LayoutParams(100, 50, 0, 0));
		idle();
		// As on a device, where a tap puts the window in touch mode.
		ReflectionHelpers.setField(ReflectionHelpers.getField(field, "mAttachInfo"), "mInTouchMode", true);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		Rect rect = new Rect();
		field.getGlobalVisibleRect(rect);
		// A tap released 14 px right of the field keeps its focus; one 16 px right clears it.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, rect.right + 14, rect.bottom));
		assertTrue(field.isFocused());
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, rect.right + 16, rect.bottom));
		assertFalse(field.isFocused());

		calls.clear();
		hiddenField().setText("");
		// KEYCODE_A, 29, goes to native code first and is not claimed, so the field types "a";
		// once answer is set, B, 30, is claimed and never reaches the text.
		hiddenField().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		answer = true;
		hiddenField().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
		assertEquals(Arrays.asList("nativeOnKeyDown 29", "nativeOnKeyDown 30"), calls);
		assertEquals("a", hiddenField().getText().toString());
	}

	@Test
	public void interstitialAdIsBuiltOnceAndLoaded() {
		// The static flag is reset so this test builds the ad itself.
		LJNativeActivity.mInterstitialAdInitialized = false;
		activity.requestNewInterstitial("unit-1", "music");
		InterstitialAd ad = LJNativeActivity.mInterstitialAd;
		// A second request reuses the ad and its first unit id but loads with the new keyword.
		activity.requestNewInterstitial("unit-2", "voice");
		assertSame(ad, LJNativeActivity.mInterstitialAd);
		assertEquals("unit-1", ReflectionHelpers.getField(ad, "adUnitId"));
		assertTrue(ReflectionHelpers.getField(ad, "adListener") instanceof LJNativeInterstitialAdListener);
		assertEquals(Collections.singleton("voice"), ReflectionHelpers.getField(ReflectionHelpers.getField(ad, "request"), "keywords"));
		activity.showInterstitialAd();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

		// After a configuration change the next request builds a new ad with the new unit id.
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		activity.requestNewInterstitial("unit-3", "music");
		assertNotSame(ad, LJNativeActivity.mInterstitialAd);
		assertEquals("unit-3", ReflectionHelpers.getField(LJNativeActivity.mInterstitialAd, "adUnitId"));
	}

	@Test
	public void intentsAreMappedAndHandedOn() {
		Intent arc = new Intent("org.chromium.arc.intent.action.VIEW", Uri.parse("file:///song.mp3"));
		// The ARC view action becomes ACTION_VIEW on the activity's intent, while the intent
		// object passed in keeps its own action.
		activity.setIntent(arc);
		assertEquals(Intent.ACTION_VIEW, activity.getIntent().getAction());
		assertEquals("file:///song.mp3", activity.getIntent().getDataString());
		assertEquals("org.chromium.arc.intent.action.VIEW", arc.getAction());

		// Each new intent is reported by its data string, or null when it has none; the ARC action
		// is handled like ACTION_VIEW.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///a.wav")));
		controller.newIntent(new Intent(Intent.ACTION_SEND));
		controller.newIntent(new Intent("org.chromium.arc.intent.action.VIEW", Uri.parse("file:///storage/emulated/0/Download/voice.m4a")));
		assertEquals(Arrays.asList("nativeOnNewIntent file:///a.wav", "nativeOnNewIntent null",
				"nativeOnNewIntent file:///storage/emulated/0/Download/voice.m4a"), callsTo("nativeOnNewIntent"));
	}

	@Test
	public void configurationChangeIsReportedOnceAfterTheNextLayout() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity is kept and nothing is reported until layout runs; two layout passes then
		// give a single report.
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		assertEquals(0, callsTo("nativeOnConfigurationChanged").size());
		LJNativeActivity.mDefaultView.requestLayout();
		idle();
		LJNativeActivity.mDefaultView.requestLayout();
		idle();
		assertEquals(1, callsTo("nativeOnConfigurationChanged").size());
		assertEquals(0, callsTo("nativeOnDestroy").size());
	}

	@Test
	public void backHidesKeyboardOrLetsNativeCodeDecide() {
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
		// With the keyboard open, back only hides it and native code is not told.
		activity.showKeyboard();
		visibleHeight(170);
		idleFor(300);
		activity.onBackPressed();
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(0, callsTo("nativeOnBackPressed").size());

		// At full height back goes to native code; the activity finishes only after answer is set.
		visibleHeight(470);
		idleFor(300);
		activity.onBackPressed();
		idle();
		assertEquals(1, callsTo("nativeOnBackPressed").size());
		assertFalse(activity.isFinishing());
		answer = true;
		activity.onBackPressed();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuItemsAreListedShownAndReported() {
		// Pointer 77 is the menu handler named in each selection report.
		activity.setMenuHandler(77L);
		// Entry 0 is not shown, leaving Open and Save, with Save disabled.
		activity.addMenu(0, "Hidden");
		activity.addMenu(5, "Open");
		activity.addMenu(6, "Save");
		activity.enableMenuItem(6, false);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("Open", menu.getItem(0).getTitle().toString());
		assertFalse(menu.findItem(6).isEnabled());
		activity.onOptionsItemSelected(menu.findItem(5));
		idle();

		// The popup lists the same two entries; clicking the re-enabled Save closes it and reports
		// id 6.
		activity.showMenu(activity, LJNativeActivity.mDefaultView);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		LinearLayout items = popup.getContentView().findViewById(R.id.popup_content);
		assertEquals(2, items.getChildCount());
		assertFalse(items.getChildAt(1).isEnabled());
		items.getChildAt(1).setEnabled(true);
		items.getChildAt(1).performClick();
		assertFalse(popup.isShowing());
		assertEquals(Arrays.asList("nativeOnOptionsItemSelected 77 5", "nativeOnOptionsItemSelected 77 6"), calls);

		activity.clearMenu();
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
		// The menu key is reported on its up, not its down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(0, callsTo("nativeOnMenuEvent").size());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(1, callsTo("nativeOnMenuEvent").size());
	}

	@Test
	public void clicksAreReportedToTheirWindow() {
		RelativeLayout window = new RelativeLayout(activity);
		View sheet = new View(activity);
		// The button's parent is tagged 41, yet reports carry 42, the tag of the sheet beside the
		// button.
		sheet.setTag(R.id.LDIALOG_PTR, 42L);
		window.setTag(R.id.LDIALOG_PTR, 41L);
		window.addView(sheet);
		Button button = new Button(activity);
		button.setId(9);
		window.addView(button);
		activity.onClick(button);
		// The tag "12" replaces id 9 for onClick and onClickControl, while onClickStandardButton
		// still reports 9.
		button.setTag("12");
		activity.onClick(button);
		activity.onClickControl(button);
		activity.onClickStandardButton(button);
		// Buttons in an untagged layout, whether outside the root view or in a frame within it,
		// add no report.
		LinearLayout outside = new LinearLayout(activity);
		outside.addView(new Button(activity));
		activity.onClick(outside.getChildAt(0));
		activity.onClickControl(outside.getChildAt(0));
		activity.onClickStandardButton(outside.getChildAt(0));
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(new Button(activity));
		((ViewGroup) LJNativeActivity.mDefaultView).addView(frame);
		activity.onClick(frame.getChildAt(0));
		activity.onClickControl(frame.getChildAt(0));
		activity.onClickStandardButton(frame.getChildAt(0));
		assertEquals(Arrays.asList("nativeOnClick 42 9", "nativeOnClick 42 12", "nativeOnClickControl 42 12", "nativeOnClick 42 9"), calls);
	}

	@Test
	public void keysGoToNativeCodeFirst() {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING);
		// Claimed back keys return true, never start tracking and bring no back press.
		answer = true;
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, down));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, up));
		idle();
		assertEquals(0, down.getFlags() & KeyEvent.FLAG_START_TRACKING);
		// Unclaimed, the down starts tracking and the tracked up becomes nativeOnBackPressed.
		answer = false;
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, down);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, up);
		idle();
		assertEquals(KeyEvent.FLAG_START_TRACKING, down.getFlags() & KeyEvent.FLAG_START_TRACKING);
		assertEquals(Arrays.asList("nativeOnKeyDown 4", "nativeOnKeyUp 4", "nativeOnKeyDown 4", "nativeOnKeyUp 4", "nativeOnBackPressed"), calls);
	}

	@Test
	public void wakeLockAndScreenFlagFollowNativeRequests() {
		// Denying standby twice still leaves one lock, held; allowing it releases the lock.
		activity.SetSuspendStandByDeny();
		activity.SetSuspendStandByDeny();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		activity.SetSuspendStandByAllow();
		assertFalse(lock.isHeld());
		// Display sleep is denied and allowed through FLAG_KEEP_SCREEN_ON on the window.
		activity.SetDisplaySleepDeny();
		assertEquals(FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
		activity.SetDisplaySleepAllow();
		assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void activityResultReachesNativeCode() {
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent("done"));
		// RESULT_OK is -1, and the intent is given by its action.
		assertEquals(Arrays.asList("nativeOnActivityResult 3 -1 done"), calls);
	}

	/** Puts a logcat on the PATH that the tests run with (see pom.xml), or takes it away. */
	private static void logcat(String script) throws Exception {
		File logcat = new File("target/fakebin/logcat");
		// The old script is deleted on every call, so null leaves no logcat at all.
		logcat.delete();
		if (script != null) {
			logcat.getParentFile().mkdirs();
			Files.writeString(logcat.toPath(), "#!/bin/sh\n" + script + "\n");
			logcat.setExecutable(true);
		}
	}

	@Test
	public void debugPanelShowsTheEndOfLogcat() throws Exception {
		// With no logcat the panel counts as opened at once but stays hidden, closed and 0 px
		// high.
		logcat(null);
		activity.showDebugText("no logcat");
		assertTrue(activity.hasDebugControlBeenOpened());
		idle();
		assertEquals(View.INVISIBLE, activity.mDebugScrollView.getVisibility());
		assertFalse(activity.isDebugControlOpen());
		assertEquals(0, activity.getDebugControlHeight());

		// An empty logcat must return within 4 s and leaves the panel unopened and hidden.
		logcat("true");
		long before = SystemClock.uptimeMillis();
		activity.showDebugText("empty logcat");
		idle();
		assertTrue(SystemClock.uptimeMillis() - before < 4000);
		assertFalse(activity.hasDebugControlBeenOpened());
		assertEquals(View.INVISIBLE, activity.mDebugScrollView.getVisibility());

		// After "first" and a 1 s pause the script writes 30001 x, 99999 y and a newline. Only the
		// last 100000 characters, the 99999 y and the newline, are expected, so the first line and
		// every x are cut.
		logcat("echo first; sleep 1; head -c 30001 /dev/zero | tr '\\0' x; head -c 99999 /dev/zero | tr '\\0' y; echo");
		activity.showDebugText("long logcat");
		idle();
		// The script is removed so later tests find no logcat.
		logcat(null);
		assertEquals(View.VISIBLE, activity.mDebugScrollView.getVisibility());
		String text = activity.mDebugTextEdit.getText().toString();
		assertEquals(100000, text.length());
		assertTrue(text.startsWith("yyy") && text.endsWith("y\n"));
		idle();
		// Once open, the panel is as high as its text field.
		assertTrue(activity.isDebugControlOpen());
		assertEquals(activity.mDebugTextEdit.getHeight(), activity.getDebugControlHeight());
	}
}
