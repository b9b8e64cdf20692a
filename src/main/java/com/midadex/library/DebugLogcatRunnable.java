/*
 * Builds, on its first run, a debug panel laid over the activity: a half-screen scroll view
 * holding a selectable text field, plus a Close button. Every run then fills the panel with a
 * snapshot of the device log and shows it. The run happens on the activity's main-thread handler,
 * which is where showDebugText posts it. All views and the opened flag live in fields of the host
 * activity. The host's layoutDebugControl positions and hides those views.
 */
package com.midadex.library;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

///////////////////////////////////////////////////////////////////////////
	/// 
	/// Shows the recent logcat output in an on-screen debug panel.
	/// 
class DebugLogcatRunnable implements Runnable
{
	/**
	 * The activity whose debug fields this runnable creates and fills; all view work goes through
	 * it.
	 */
	final LJNativeActivity host;
	
	DebugLogcatRunnable(LJNativeActivity host)
	{
		this.host = host;
	}
	public void run()
	{
		// The three views are assigned together, so one null check tells whether they exist; later
		// runs only refresh the text.
		if(host.mDebugTextEdit == null)
		{
		 	DisplayMetrics displaymetrics = new DisplayMetrics();
			host.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The panel is half the screen tall, for example 960 px on a 1920 px display;
			// layoutDebugControl later places its top at height/4, so it sits centred vertically.
			int height = displaymetrics.heightPixels;
			
			host.mDebugScrollView = new ScrollView(host.getApplicationContext());
			// Moving focus away from the panel hides it, just as the Close button does.
			host.mDebugScrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if(!hasFocus)
	                {
	                	host.layoutDebugControl(false);
	                }
	            }
	        });
			host.addContentView(host.mDebugScrollView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height/2));

			host.mDebugTextEdit = new EditText(host.getApplicationContext());
			host.mDebugTextEdit.setText("");
			host.mDebugTextEdit.setBackgroundColor(0xEEFFFF55);
			host.mDebugTextEdit.setTextColor(0xFF000000);
			host.mDebugTextEdit.setTextIsSelectable(true);
			host.mDebugScrollView.addView(host.mDebugTextEdit, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			
			host.mDebugCloseBttn = new Button(host.getApplicationContext());
			host.mDebugCloseBttn.setText("Close");
			host.mDebugCloseBttn.setTextColor(0xFF000000);
			host.mDebugCloseBttn.setBackgroundColor(0xFFFF5555);

			host.addContentView(host.mDebugCloseBttn, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			host.mDebugCloseBttn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v)
	            {
	            	host.layoutDebugControl(false);
	            }
	        });

			// The views stay hidden until the log has been read successfully.
			host.layoutDebugControl(false);
		}

    	Process logcat;
        final StringBuilder log = new StringBuilder();
        try
        {
            // The -d flag makes logcat dump the current buffer and exit instead of streaming, so
            // the read loop below reaches end of stream.
            logcat = Runtime.getRuntime().exec("logcat -d");
            
            BufferedReader br = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            int numlines = 0;

            // Reads until logcat has written all and exited.
            while (true)
            {
            	String s = br.readLine( );
            	if(s == null)break;
            	
                log.append(s);
                log.append('\n');
                numlines++;
            }
            logcat.destroy();
            
            // With no output, the opened flag is cleared and the panel stays hidden.
            if(numlines == 0)
            {
            	host.mHasDebugControlBeenOpened = false;
            	return;
            }
            
            // Keep only the last 100000 characters
            if(log.length() > 100000)
            {
            	// For example, 150000 characters gives delete(0, 50000), which keeps the newest
            	// 100000.
            	log.delete(0, log.length()-100000);
            }

            host.mDebugTextEdit.setText(log.toString());
        } catch (IOException e) {
        	// A failed exec or read leaves the panel unchanged and hidden.
        	return;
        }

        host.layoutDebugControl(true);
	}
}
