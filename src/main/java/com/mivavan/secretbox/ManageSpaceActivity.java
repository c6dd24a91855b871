/*
 * Short-lived screen that shows a progress bar for 1300 ms, then swaps it for a message and closes
 * itself 900 ms later, so it stays open about 2.2 seconds in all.
 */
package com.mivavan.secretbox;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ManageSpaceActivity extends Activity {
	private ProgressBar mProgress;
	private TextView mMessage;
	
	/**
	 * Created with the activity on the UI thread, so both delayed runnables run there and may
	 * touch the views.
	 */
	Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
			
		} else {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		
		setContentView(R.layout.activity_manage_space);
		mProgress = (ProgressBar) findViewById(R.id.progressBar1);
		mMessage = (TextView) findViewById(R.id.text_message);
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mProgress.setVisibility(View.GONE);
				mMessage.setVisibility(View.VISIBLE);
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 900);
			}
		}, 1300);
	}
}
