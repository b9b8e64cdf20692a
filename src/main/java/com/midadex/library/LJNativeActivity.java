/*
 * Bridges an Android activity to a native library that is loaded when the class initialises.
 * Lifecycle, key, touch, menu, click, permission, new-intent and activity-result events are passed
 * to native methods. Native code calls back into the public methods to request permissions, post
 * notifications, drive the soft keyboard, build menus, keep the device or screen awake, load
 * interstitial ads and open a log panel. onCreate installs an LJAbsoluteLayout as the shared
 * static mDefaultView, plus an off-screen text field that takes keyboard input. Keyboard show and
 * hide calls share one polling state, which blocks further calls until the keyboard has settled.
 */
package com.midadex.library;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.midadex.R;

import java.util.Enumeration;
import java.util.Vector;

public class LJNativeActivity extends LJActivityNonRestorable implements View.OnClickListener
{	
	public LJNativeActivity ()
	{
	}
	
	static
	{
		// Runs before any instance exists, so every native method below can be resolved.
		System.loadLibrary("native-activity");
	}
	
	@Override
	protected void attachBaseContext(Context newBase)
	{		
		// The native side receives the context before the superclass call attaches it.
		nativeAttachBaseContext(newBase);
		super.attachBaseContext(newBase);
	}

	/**
	 * Static, so native code and other classes can reach them without an instance; mDefaultView is
	 * cast to LJAbsoluteLayout when layout is reported.
	 */
	public static AssetManager mAssetMgr;
	public static View mDefaultView;

	private LJHiddenTextEdit mHiddenTextEdit = null;
	
	private String currentUser;	
	private Vector<LJMenuItem> mMainMenu;
	/**
	 * Null until onCreate creates it on the main thread; showDebugText and onOptionsItemSelected
	 * post through it, so both need onCreate to have run.
	 */
	private Handler handler;
	private PopupWindow popup;
	/**
	 * Passed back to nativeOnOptionsItemSelected with every menu choice; it is 0 until
	 * setMenuHandler is called.
	 */
	private long mMenuHandler;



	// Debug Only functions
	//=========================================

    private StringBuffer		sDebugBufferedText;
    ScrollView 	mDebugScrollView = null;
    TextView 	mDebugTextEdit = null;
    Button 		mDebugCloseBttn = null;
    /**
     * Set by showDebugText and cleared by DebugLogcatRunnable when logcat returns no lines.
     */
    boolean 	mHasDebugControlBeenOpened = false;

	private int iDebugLineCount = 0;
	public void showDebugText (String text)
	{
		// The text goes only to the log under tag NCH; the panel shows the logcat dump, not this
		// argument.
		Log.d("NCH", text);
		mHasDebugControlBeenOpened = true;
		handler.post(new DebugLogcatRunnable(this));
	}
	
	private LJWakeLock wakeLock = new LJWakeLock();
	
    // Returns whether the debug text is currently open
	public boolean isDebugControlOpen()
	{
		// True only while the panel is visible and its text field has a laid-out height above
		// zero.
		if(getDebugControlHeight() > 0)
			return true;
		else
			return false;
	}
	
	public int getDebugControlHeight()
	{
		// A hidden panel keeps its laid-out height, so it counts only while visible.
		if(mDebugTextEdit == null || mDebugScrollView.getVisibility() != View.VISIBLE)
			return 0;
		else
			return mDebugTextEdit.getHeight();
	}
	
	public boolean hasDebugControlBeenOpened()
	{return mHasDebugControlBeenOpened;}
    
    /**
     * Reapplies the panel's state from its text field's height alone: a nonzero height shows the
     * panel, a zero height hides it.
     */
    private void layoutDebugControl()
    {
    	if(mDebugTextEdit == null)
    		return;
    	
    	if(mDebugTextEdit.getHeight() > 0)
    		layoutDebugControl(true);
    	else
    		layoutDebugControl(false);
    }
    
    // Shows and positions the debug control, or hides it
    final void layoutDebugControl(boolean show)
    {
    	if(mDebugTextEdit == null)
    		return;
    	
    	// Display metrics are read on every call, so positions follow the current size, for
    	// example after a rotation.
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	int width = displaymetrics.widthPixels;
    	int height = displaymetrics.heightPixels;
    	
    	if(show)
    	{
    		mDebugScrollView.setVisibility(View.VISIBLE);
    		mDebugScrollView.setX(0);
    		// On a 1920 px tall display the top is 480; with the 960 px height set at creation,
    		// the panel spans 480 to 1440.
    		mDebugScrollView.setY(height/4);
    		
    		mDebugCloseBttn.setVisibility(View.VISIBLE);
    		// An UNSPECIFIED measure gives the button's natural width even before layout, so x =
    		// width minus that width; for example 1080 - 200 = 880 puts it flush right.
    		mDebugCloseBttn.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
    				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    		mDebugCloseBttn.setY(height/4);
    		mDebugCloseBttn.setX(width - mDebugCloseBttn.getMeasuredWidth());
    	}
    	else
    	{
    		mDebugScrollView.setVisibility(View.INVISIBLE);
    		mDebugCloseBttn.setVisibility(View.INVISIBLE);
 
    	}
    }
    ///////////////////////////////////////////////////////////////////////////
    /// 
    /// Functions used to interact with other apps and system
    /// 
    /// 
    ///////////////////////////////////////////////////////////////////////////
    
    final int MY_PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Permission type codes exchanged with native code; the three permission methods below map
     * them to Android permission names and back.
     */
    final int LPERMISSION_RECORD_AUDIO 	= 1;
    final int LPERMISSION_READ_STORAGE 	= 2;
    final int LPERMISSION_WRITE_STORAGE 	= 3;
    
    
    /**
     * Status codes returned to native code; onRequestPermissionsResult also writes them into the
     * grant array it forwards.
     */
    final int LANDROIDPERMISSIONSTATUS_GRANTED 	= 1;
    final int LANDROIDPERMISSIONSTATUS_REJECTED = 2;
    final int LANDROIDPERMISSIONSTATUS_WAIT 	= 3;
    
    // Takes the permission types, requests any that are not granted yet and returns the permission status.
	public int requestPermissions(int[] nPermissionType)
	{
		// Index i holds the Android name for nPermissionType[i].
		String target_permissions[] = new String[nPermissionType.length];
		boolean bRequest = false;
		
		for (int i = 0 ; i < nPermissionType.length; i++)
		{
			if (nPermissionType[i] == LPERMISSION_RECORD_AUDIO)
				target_permissions[i] = android.Manifest.permission.RECORD_AUDIO;
			else if (nPermissionType[i] == LPERMISSION_READ_STORAGE)
				target_permissions[i] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
			else if (nPermissionType[i] == LPERMISSION_WRITE_STORAGE)
				target_permissions[i] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
			else
			{
				// One unsupported code rejects the whole call, and nothing is requested, even if
				// the other codes are valid.
				Log.e("NCH", " permission type is not supported.");
				return LANDROIDPERMISSIONSTATUS_REJECTED;
			}
			
			if (ActivityCompat.checkSelfPermission(this, target_permissions[i]) != PackageManager.PERMISSION_GRANTED)
			{
				bRequest = true;
			}
		}

		// If any permission is missing, the whole list is requested, including ones already
		// granted. For example, [1, 2] with audio granted still asks for both and returns WAIT;
		// the outcome arrives in onRequestPermissionsResult.
		if (bRequest)
		{
	        ActivityCompat.requestPermissions(this, target_permissions, MY_PERMISSIONS_REQUEST_CODE);
	        return LANDROIDPERMISSIONSTATUS_WAIT;
		}

		// Also the result for an empty array, since the loop never sets bRequest.
		return LANDROIDPERMISSIONSTATUS_GRANTED;
	}
	
	////////JNI, will report permission request result to native code
	public native void nativeOnRequestPermissionsResult(int[] nNativeType, int[] nPermissionResult, int length);

	// will check if permission request needs to show permission-rationale to help end user understand it
	public int CheckShowPermissionRationale(int nPermissionType, String sTitle, String sMessage)
	{
		String szPermission;
		
		if (nPermissionType == LPERMISSION_RECORD_AUDIO)
			szPermission = android.Manifest.permission.RECORD_AUDIO;
		else if (nPermissionType == LPERMISSION_READ_STORAGE)
			szPermission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
		else if (nPermissionType == LPERMISSION_WRITE_STORAGE)
			szPermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		else
		{
			Log.e("NCH", " permission type is not supported.");
			return LANDROIDPERMISSIONSTATUS_REJECTED;
		}

		if (ActivityCompat.checkSelfPermission(this, szPermission) == PackageManager.PERMISSION_GRANTED)
		{
			return LANDROIDPERMISSIONSTATUS_GRANTED;
		}
		else if (ActivityCompat.shouldShowRequestPermissionRationale(this, szPermission))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setCancelable(true);
		    builder.setTitle(sTitle);
		    builder.setMessage(sMessage);
		    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
		        @Override
		        public void onClick(DialogInterface dialog, int which){
		        		String[] target_permissions = new String[1];

		        	target_permissions[0] = szPermission;
		        	ActivityCompat.requestPermissions(LJNativeActivity.this, target_permissions, MY_PERMISSIONS_REQUEST_CODE);
		        }
		    });
		    builder.create().show();

		    return LANDROIDPERMISSIONSTATUS_WAIT;
		}
		else 
		{
			// The permission is not granted and no rationale is due, so it is reported as rejected
			// without asking.
			return LANDROIDPERMISSIONSTATUS_REJECTED;
		}
	}
	
	// this function will be called when end-user performs user actions such as approving or rejecting permission
	 @Override
	 public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	 {
		Log.e("NCH", "onRequestPermissionsResult");
	     super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	     // Only requests made with MY_PERMISSIONS_REQUEST_CODE are translated and passed to native
	     // code.
	     if(requestCode == MY_PERMISSIONS_REQUEST_CODE)
	     {
	    	 int[] target_permissions = new int[permissions.length];
	    	 
	         for(int i = 0 ; i < permissions.length; i++)
	         {
	        	 if (permissions[i].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE))
	        	 {
	        		 target_permissions[i] = LPERMISSION_READ_STORAGE;
	        	 }
	        	 else if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
	        	 {
	        		 target_permissions[i] = LPERMISSION_WRITE_STORAGE;
	        	 }
	        	 else if (permissions[i].equals(android.Manifest.permission.RECORD_AUDIO))
	        	 {
	        		 target_permissions[i] = LPERMISSION_RECORD_AUDIO;
	        	 }
	        	 else
	        	 {
	        		 Log.e("NCH", "Invalid permission type: " + permissions[i]);
	        		 // One unknown permission name drops the whole result; native code is not
	        		 // told.
	        		 return;
	        	 }
	        	 // grantResults is overwritten in place, so native code receives 1 or 2 rather
	        	 // than Android's 0 or -1.
	        	 grantResults[i] = grantResults[i]==PackageManager.PERMISSION_GRANTED ? LANDROIDPERMISSIONSTATUS_GRANTED : LANDROIDPERMISSIONSTATUS_REJECTED;
	         }
	         Log.e("NCH", "calling nativeRequestPermissionsResult");
	         nativeOnRequestPermissionsResult(target_permissions, grantResults, target_permissions.length);
	     }
	 }	 

	 
    /**
     * showNotification
     * @param sChannelId, sChannelName
     * @param sTitle, sMessage
     * @param nSmallIconId
     * 
     */
    final int NOTIFY_ID = 0;
    /**
     * Every call uses NOTIFY_ID 0, so each notification replaces the last one. Tapping it reopens
     * this activity with CLEAR_TOP|SINGLE_TOP; a running instance on top gets the intent through
     * onNewIntent.
     */
    public void showNotification(String sChannelId, String sChannelName, String sTitle, String sMessage, int nSmallIconId) 
    {
        Intent intent = new  Intent(this, LJNativeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationManager notificationManager =  (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        Uri nchUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder builder = null;
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) 
        { // Android Oreo and above use notification channels
        	NotificationChannel notificationChannel = null;

        	// A channel is created only the first time an ID is seen; later calls reuse the
        	// existing channel as it stands.
        	if ((notificationChannel = notificationManager.getNotificationChannel(sChannelId)) == null)
        	{
        		notificationChannel = new NotificationChannel(sChannelId, sChannelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
                notificationChannel.enableLights(true);
                notificationManager.createNotificationChannel(notificationChannel);
        	}

            builder = new Notification.Builder(this, sChannelId)
                    .setContentTitle(sTitle)
                    .setContentText(sMessage)
                    .setSmallIcon(nSmallIconId)
                    .setSound(nchUri)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel( true );
        } 
        else 
        {
            // Before channels existed, priority and vibration were set on each notification
            // instead.
            builder = new Notification.Builder(this) // below Android Oreo
                    .setContentTitle(sTitle)
                    .setContentText(sMessage)
                    .setSmallIcon(nSmallIconId)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(nchUri)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel( true )
                    .setVibrate(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
        }

        // Build the notification and issues it with notification manager.
        notificationManager.notify(NOTIFY_ID, builder.build());
    }
	
	public int getWindowVisibleHeight()
	{
		Rect r = new Rect();
		// The visible frame excludes areas covered by system bars or the soft keyboard.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.height();
	}
	
	public int getKeyboardHeight()
	{
	    Rect r = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	    int screenHeight = getWindow().getDecorView().getRootView().getHeight();
	    // The gap between the root view's height and the bottom of the visible frame is the area
	    // covered at the bottom.
	    int heightDifference = screenHeight - r.bottom;
	    // A gap under 15 percent counts as no keyboard. On a 2000 px screen, a 150 px navigation
	    // bar (under 300) gives 0, while an 800 px keyboard gives 800.
	    if(heightDifference < 0.15*screenHeight){
	    	heightDifference = 0;
	    }
	    return heightDifference;
	}
	
	public boolean isKeyboardShowing()
	{
		int keyHeight = getKeyboardHeight();
		if(keyHeight > 0)
			return true;
		else
			return false; 
	}
	
	/**
	 * 0 means no keyboard poll is running; otherwise it holds the uptime when the poll began.
	 * showKeyboard and both hideKeyboard methods return early while it is nonzero.
	 */
	long mKeyboardLayoutCheckStartTime = 0;
	/**
	 * The keyboard state at the start of the poll; each tick compares against it.
	 */
	boolean mKeyboardCurrentlyOut = false;
	
	Handler keyboardLayoutHandler = new Handler(Looper.getMainLooper());
	Runnable keyboardLayoutRunnable = new Runnable(){
	    @Override
	    public void run()
	    {
	    	boolean keyboardNowPresent = isKeyboardShowing();
	        // Once the state flips, a layout pass is forced and polling ends.
	        if(mKeyboardCurrentlyOut != keyboardNowPresent)
	        {
	        	((LJAbsoluteLayout)mDefaultView).nativeOnLayout(true);
	        	mKeyboardLayoutCheckStartTime = 0;
	            return;
	        }
	        
	        //Do not allow this loop to go on indefinitely
	        if(SystemClock.uptimeMillis() - mKeyboardLayoutCheckStartTime > 5000)
	        {
	        	// After more than 5000 ms with no change, polling stops without a layout; ticks
	        	// 300 ms apart give about 17 checks.
	        	mKeyboardLayoutCheckStartTime = 0;
	        	return;
	        }
	        
	        keyboardLayoutHandler.postDelayed(this, 300);
	    }
	};
	
	// Polls until the soft keyboard state changes, then lays out the view again.
	private void layoutWhenKeyboardIsDoneMoving()
	{
		// A poll is already running, so a second one would double the ticks.
		if(mKeyboardLayoutCheckStartTime != 0)
		{
			return;
		}
		
		// Captured before the keyboard finishes moving, so the later change can be detected.
		mKeyboardCurrentlyOut = isKeyboardShowing();
		mKeyboardLayoutCheckStartTime = SystemClock.uptimeMillis();
		keyboardLayoutHandler.postDelayed(keyboardLayoutRunnable, 300);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mAssetMgr = getAssets();
		mDefaultView = new LJAbsoluteLayout(this);
		mMainMenu = new Vector<LJMenuItem>();
		mMenuHandler = 0;
		setContentView(mDefaultView);
		mDefaultView.setFocusable(false);
		handler = new Handler();

		// Placed at y = -10000, off screen, and used by showKeyboard as the input target;
		// dispatchTouchEvent leaves it alone.
		mHiddenTextEdit = new LJHiddenTextEdit(this);
		mHiddenTextEdit.setText("");
		mHiddenTextEdit.setWidth(100);
		mHiddenTextEdit.setHeight(100);
		mHiddenTextEdit.setX(0);
		mHiddenTextEdit.setY(-10000);
		addContentView(mHiddenTextEdit, new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
 		
		// Every layout pass reports nativeOnLayout(false); only the keyboard poll passes true.
		mDefaultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override
			public void onGlobalLayout()
			{
				((LJAbsoluteLayout)mDefaultView).nativeOnLayout(false);
			}
		});
	  
	  
		// Called after the content view and hidden field exist, so native code can use them.
		nativeOnCreate();
		
		// The keyboard starts hidden and appears only through showKeyboard.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		
		// Menu key releases go to native code and are consumed; key presses still reach the
		// superclass.
		if((keyCode == KeyEvent.KEYCODE_MENU) && (action == KeyEvent.ACTION_UP)) {

	        nativeOnMenuEvent();
		
		    return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public static float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// DENSITY_DEFAULT (160 dpi) is the baseline, so 15 dp at 480 dpi gives 45 px.
		float px = dp * (metrics.densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}
	
	public void showKeyboard() {
		// Does nothing while a poll runs. The isKeyboardShowing guard below makes the toggle act
		// only as a show.
		if(mKeyboardLayoutCheckStartTime != 0)
		{
			return;
		}
		
		if(isKeyboardShowing() == true)
		{
            return;
        }
		
		// Cleared so text from an earlier session is not carried over.
		mHiddenTextEdit.setText("");
		mHiddenTextEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0, 0);
		layoutWhenKeyboardIsDoneMoving();
	}
	
	/**
	 * Uses the given view's window token; dispatchTouchEvent calls it for the field that is losing
	 * focus.
	 */
	private void hideKeyboard(View view)
	{
		if(mKeyboardLayoutCheckStartTime != 0)
		{
			return;
		}
		
		if(isKeyboardShowing() == false)
			return;
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        layoutWhenKeyboardIsDoneMoving();
	}
	
	public void hideKeyboard()
	{
		if(mKeyboardLayoutCheckStartTime != 0)
		{
			return;
		}
		
		if(isKeyboardShowing() == false)
			return;
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        layoutWhenKeyboardIsDoneMoving();
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev )
	{
		// A touch released more than 15 dp outside a focused ordinary EditText clears its focus
		// and hides the keyboard; the event is still dispatched normally.
		if( ev.getAction() == MotionEvent.ACTION_UP )
		{
			View v = getCurrentFocus();
	        if( v instanceof EditText && !(v instanceof LJHiddenTextEdit) )
	        {
		        Rect rect = new Rect();
				v.getGlobalVisibleRect( rect );
				// The compound assignment truncates the float; 15 dp at 480 dpi widens each side
				// by 45 px.
				rect.left-=convertDpToPixel(15, this);
				rect.top-=convertDpToPixel(15, this);
				rect.right+=convertDpToPixel(15, this);
				rect.bottom+=convertDpToPixel(15, this);
				if( !rect.contains( (int)ev.getRawX(), (int)ev.getRawY() )) 
				{
					v.clearFocus();
					this.hideKeyboard(v);	
					
				}
	        }

		}

		return super.dispatchTouchEvent( ev );
	}
	
    ///////////////////////////////////////////////////////////////////////////
    /// 
    /// Functions used for showing the interstitial ad
    ///
    ///////////////////////////////////////////////////////////////////////////
	public static InterstitialAd mInterstitialAd;
	/**
	 * Static, so it is shared; it is false until the first requestNewInterstitial and is reset by
	 * onConfigurationChanged, which makes the next request build a new ad object.
	 */
	public static boolean mInterstitialAdInitialized;
	
	 private void initInterstitial(String szAdId)
	 {
		 mInterstitialAd = new InterstitialAd(this);
		 mInterstitialAd.setAdUnitId(szAdId);
		 mInterstitialAd.setAdListener(new LJNativeInterstitialAdListener());
	     mInterstitialAdInitialized = true;
	 }
	 	
 	 /**
 	  * szAdId is used only when a new ad object is built; later calls reuse the existing ad unit
 	  * and only load a fresh request with the keyword.
 	  */
 	 public void requestNewInterstitial(String szAdId, String szKeyword)
	 {
		 if(!mInterstitialAdInitialized)
		 {
			 initInterstitial(szAdId);
		 }

		 AdRequest.Builder adr = new AdRequest.Builder();
		 
		 adr.addKeyword(szKeyword);
				 
         AdRequest request = adr.build();

         mInterstitialAd.loadAd(request);
	 }
	 
	 public void showInterstitialAd()
	 {
		 // mInterstitialAd stays null until requestNewInterstitial has run, so that call must come
		 // first.
		 mInterstitialAd.show();
	 }
	 
	
 	 // Maps the intent action org.chromium.arc.intent.action.VIEW to the standard android.intent.action.VIEW
	 @Override
	 public Intent getIntent()
	 {
		 Intent newIntent = super.getIntent();
		 if( newIntent != null && "org.chromium.arc.intent.action.VIEW".equals(newIntent.getAction()) )
	     {
			 // A copy is returned, so the stored intent keeps its original action and each call
			 // makes a new copy.
			 newIntent = new Intent(newIntent);
	         newIntent.setAction(Intent.ACTION_VIEW);
	         
	         return newIntent;
	     }
	     return newIntent;
	 }
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		String szIntent = null;
		
		if( intent != null && "org.chromium.arc.intent.action.VIEW".equals(intent.getAction()) )
	     {
			 Intent newIntent = new Intent(intent);
	         newIntent.setAction(Intent.ACTION_VIEW);
	         super.onNewIntent(newIntent);
	     }
		 else
		 {
			super.onNewIntent(intent);
		 }
		 
		// The original intent is stored; getIntent then maps the Chrome OS action, so the check
		// below matches both forms.
		setIntent(intent);
		
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
		{
			szIntent = intent.getDataString();
		}

		// szIntent is null unless the action is ACTION_VIEW or its Chrome OS form.
		nativeOnNewIntent( szIntent );
	}

	
	@Override
	public void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		nativeOnUserLeaveHint();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		nativeOnStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		nativeOnStop();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	    
	    nativeOnPause();
	}
	
	
	@Override
	protected void onResume() 
	{
		 super.onResume();
		 			 
		 nativeOnResume();
	}
	 
	 
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		nativeOnRestart();
	}	 
	 

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Native teardown runs after the superclass, and the wake lock is released last.
		nativeOnDestroy();
		wakeLock.Destroy();
	}

	public native void nativeOnNewIntent(String sIntent);

    public native void nativeOnUserLeaveHint();

	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Force reload the interstitial after a configuration change.
		mInterstitialAdInitialized = false;
		
	  // Native code hears of the change only after the next layout pass, so it sees the new
	  // dimensions; the listener removes itself, so it fires once per change.
	  ViewTreeObserver vto = mDefaultView.getViewTreeObserver();
	  
	  vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	      @Override
	      public void onGlobalLayout() 
	      {
	    	  nativeOnConfigurationChanged(newConfig);
	    	  mDefaultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	      }
	  });
	  
	}
	
	public native void nativeOnConfigurationChanged(Configuration newConfig);
	
	@Override
	public void onBackPressed()
	{
		// With the keyboard up, Back only closes it and native code is not consulted.
		if(isKeyboardShowing())
		{
			//This will close the keyboard if the back key is pressed
			hideKeyboard();
		}
		else
		{
			// Let the native code decide whether to finish, after the current event has been handled
			new Handler().post(new Runnable(){ @Override public void run(){
					// The activity finishes only when native code returns true.
					if(nativeOnBackPressed())
						finish();
			}});
		}
	}

	public void enableMenuItem(int nId, boolean b)
	{
		// Only the first item with a matching id changes; an unknown id changes nothing.
		for (Enumeration<LJMenuItem> e = mMainMenu.elements(); e.hasMoreElements();) 
		{
			LJMenuItem element = e.nextElement();
			if (element.id == nId)
			{
				element.enabled = b;
				break;
			}
					
		}
	}
	
	/**
	 * A new popup is built on every call from popup_menu and filled by addMenu. A touch outside
	 * dismisses it, which needs the background drawable set here.
	 */
	public void showMenu( Context context, View anchor )
	{
	    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    View view = layoutInflater.inflate( R.layout.popup_menu, null );
	    ScrollView sv = (ScrollView) view.findViewById( R.id.popup_layout );
	    LinearLayout ll = (LinearLayout) view.findViewById( R.id.popup_content );
	    popup = new PopupWindow( sv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
	    addMenu(context, ll);
	    popup.setTouchable( true );
	    popup.setFocusable( true );
	    popup.setOutsideTouchable( true );
	    popup.setBackgroundDrawable( new BitmapDrawable() );
	    popup.showAsDropDown(anchor);
	}

	private void addMenu(Context context, LinearLayout ll)
	{
	    Enumeration<LJMenuItem> e = mMainMenu.elements();
	    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
	    llp.setMargins( 5, 10, 5, 10 );
	    
	    while( e.hasMoreElements( ) ) 
	    {
	        LJMenuItem element = e.nextElement( );
	        // Items with id 0 or below are skipped here and in onCreateOptionsMenu.
	        if( element.id > 0 )
	        {
	            TextView tv = new TextView( context );
	            tv.setLayoutParams( llp );
	            tv.setId( element.id );
	            tv.setText( element.text );
	            tv.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18 );
	            tv.setEnabled( element.enabled );
	            tv.setOnClickListener( new View.OnClickListener() {
	                @Override
	                public void onClick( View v )
	                {
	                    popup.dismiss();
	                    // The view id was set to the item id, so the choice reaches native code
	                    // together with mMenuHandler.
	                    nativeOnOptionsItemSelected( mMenuHandler, v.getId() );
	                }
	            } );
	            ll.addView( tv );
	        }
	    }
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		for (Enumeration<LJMenuItem> e = mMainMenu.elements(); e.hasMoreElements();) 
		{
			LJMenuItem element = e.nextElement();
			if (element.id > 0)
				menu.add(Menu.NONE, element.id, Menu.NONE, element.text).setEnabled(element.enabled);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();
		Runnable r = new Runnable()
		{
			public void run() 
			{
				nativeOnOptionsItemSelected(mMenuHandler, itemId);
			}
		};
		// Posted, so the native call runs after this callback has returned.
		handler.post(r);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		nativeOnActivityResult(requestCode, resultCode, data);
	}
	
	public void addMenu(int id, String text)
	{
		LJMenuItem item = new LJMenuItem(id, text);
		// Items are appended in order; duplicate ids are kept, and enableMenuItem affects only the
		// first.
		mMainMenu.add(item);
	}
	
	public void clearMenu()
	{
		mMainMenu.clear();
	}
	
	public void setMenuHandler(int handler)
	{
		mMenuHandler = handler;
	}
	
	public void setMenuHandler(long handler)
	{
		mMenuHandler = handler;
	}

	/**
	 * Walks up from the parent, not from the control itself. A RelativeLayout whose first child
	 * carries the LDIALOG_PTR tag wins first; otherwise the ancestor's own tag counts. Returns 0
	 * when none is found.
	 */
	public long getActiveWindow( View control )
	 {
	  View view = (View)control.getParent();
	  long activeWindow = 0;
	  while (view != null)
	   {
	    if (view instanceof RelativeLayout) { // if the parent is RelativeLayout
		 RelativeLayout l = (RelativeLayout) view;
		 if (l.getChildCount()>0) {
    	  View child = l.getChildAt(0);
    	  Object winRef = child.getTag(R.id.LDIALOG_PTR); // check if RelativeLayout's first child is a sheet
    	  if(winRef != null)
    	   {
		    // The tag must hold a Long, or the cast throws.
		    activeWindow = (Long)winRef;
		    break;
	       }
		   }
	     }
	    
	    Object winRef = view.getTag(R.id.LDIALOG_PTR); 
	    if (winRef != null)
	     {
	      activeWindow = (Long)winRef;
	      break;
	     }
	    // The walk stops at a parent that is not a View, such as the root's view parent.
	    view  = view.getParent() instanceof View ? (View)view.getParent() : null;
	   }
	  return activeWindow;
	 }
	
	public void onClickStandardButton(View control)
	{
	 long activeWindow = getActiveWindow(control);
	 // Clicks outside any tagged window are dropped.
	 if (activeWindow != 0)
		 nativeOnClick(control,activeWindow,control.getId());
	}

	public void onClickControl(View control)
	{
	 long activeWindow = getActiveWindow(control);
	 if (activeWindow != 0) {
	  Object tag = control.getTag();
	  int controlId = control.getId();
	  int commandId = 0;
      // A String tag such as "42" becomes command 42; a non-numeric tag throws
      // NumberFormatException, and a non-String tag throws ClassCastException.
      if (tag != null)
		  commandId =  Integer.parseInt((String)tag);
	  else
		  commandId = controlId;
      
      nativeOnClickControl(control,activeWindow,commandId);
	 }
	}

	@Override
	public void onClick(View control)
	{
	 long activeWindow = getActiveWindow(control);
	 if( activeWindow != 0 ) 
	 {
	  Object tag = control.getTag();
	  int controlId = control.getId();
	  int commandId = 0;
      if (tag != null)
		  commandId =  Integer.parseInt((String)tag);
	  else
		  commandId = controlId;
      
      // Same resolution as onClickControl, but the result goes to nativeOnClick.
      nativeOnClick(control,activeWindow,commandId);
	 }
	}
	
	public native void nativeOnStart();
	public native void nativeOnStop();
	
	public native void nativeAttachBaseContext(Context context);
	public native void nativeOnCreate();
	public native void nativeOnDestroy();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeOnRestart();
	public native boolean nativeOnBackPressed();
	public native void nativeOnMenuEvent();
	public native boolean nativeOnOptionsItemSelected(long handler, int id);
	public native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
	public native void nativeOnClick(View view, long dialog, int id);
	public native void nativeOnClickControl(View view, long dialog, int id);
	
	public native boolean nativeOnKeyDown( int keyCode, KeyEvent event );
	public native boolean nativeOnKeyUp( int keyCode, KeyEvent event );
	
	String getCurrentUser() 
	{
		return currentUser;
	}

	void setCurrentUser(String CurrentUser) 
	{
		 currentUser = CurrentUser;
	}
	
	public void SetSuspendStandByDeny( ) {
		// Keeps the device from suspending until SetSuspendStandByAllow or onDestroy releases the
		// lock.
		wakeLock.Acquire(this);
	}
	
	public void SetSuspendStandByAllow( ) {
		wakeLock.Release();
	}
	
	public void SetDisplaySleepDeny( ) {
		// The keep-screen-on flag holds only while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void SetDisplaySleepAllow( ) {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Native code sees every key first; returning true consumes the key before the superclass
		// handles it.
		if( nativeOnKeyDown( keyCode, event ) )
			return true;
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		if( nativeOnKeyUp( keyCode, event ) )
			return true;
		return super.onKeyUp( keyCode, event );
	}

}
