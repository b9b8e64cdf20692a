package com.midadex.library;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when a view is touched, then again after initialInterval ms and every normalInterval
 * ms for as long as it is held. The view shows pressed from the second click on.
 */
public class LJRepeatListener implements View.OnTouchListener {
	private Handler handler = new Handler();
	private int initialInterval;
	private int normalInterval;
	private View.OnClickListener clickListener;
	private View touchedView;

	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, normalInterval);
			clickListener.onClick(touchedView);
		}
	};

	public LJRepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
		this.initialInterval = initialInterval;
		this.normalInterval = normalInterval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeCallbacks(repeatRunnable);
				touchedView = view;
				// Clicked before the view shows pressed, so this first step is handled in full.
				clickListener.onClick(view);
				view.setPressed(true);
				handler.postDelayed(repeatRunnable, initialInterval);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeatRunnable);
				view.setPressed(false);
				touchedView = null;
				return true;
		}
		return false;
	}
}
