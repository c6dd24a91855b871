/*
 * Screen that checks whether this app may write SMS through AppOps and offers a button that opens
 * the system AppOps settings page so the user can grant that access. The status line is refreshed
 * in onResume, so coming back from Settings shows the current result. A checkbox mirrors the
 * stored "kitkat_sms_startup" boolean, which the static accessors read with a default of true and
 * write back on each change.
 */
package com.mivavan.secretbox;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.common.pref.MCBooleanPreference;

public class AppOpsActivity extends Activity {

	/**
	 * Each call builds a fresh preference object, so this returns true until some value has been
	 * stored.
	 */
	public static boolean isShowAppOps(Context context) {
		return new MCBooleanPreference(context, "kitkat_sms_startup").getValue(true);
	}
	
	public static void setShowAppOps(Context context, boolean value) {
		new MCBooleanPreference(context, "kitkat_sms_startup").setValue(value);
	}
	
	private TextView mTextStatus;
	private TextView mTextStep3;
	private CheckBox mCheckDS;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Kit Kat USB");
		
		setContentView(R.layout.appops_activity);
		mTextStatus = (TextView) findViewById(R.id.text_status);
		mTextStep3 = (TextView) findViewById(R.id.text_step3);
		mTextStep3.setText("Step 3: Click on app: " + getString(R.string.app_name));
		findViewById(R.id.button_app_ops).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchAppOps();
			}
		});
		
		mCheckDS = (CheckBox) findViewById(R.id.check_dont_show);
		// The box starts checked when the stored flag is true, and every toggle writes isChecked
		// straight back to the same key.
		mCheckDS.setChecked(isShowAppOps(this));
		mCheckDS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setShowAppOps(AppOpsActivity.this, isChecked);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (checkSMSSupport(this)) {
			mTextStatus.setText("USB supported");
			mTextStatus.setTextColor(Color.BLUE);
		} else {
			mTextStatus.setText("USB NOT supported");
			mTextStatus.setTextColor(Color.RED);
		}
	}
	
	/**
	 * Checks through AppOps whether the write SMS operation is allowed for this app.
	 * Only works on KitKat and later; returns false on older versions.
	 * @param context
	 * @return
	 */
	public static boolean checkSMSSupport(Context context) {
		// Returns true only when the API level is 19 or higher and checkOp reports MODE_ALLOWED
		// for this app's uid and package. Other modes, older versions and any Throwable, such as
		// the package lookup failing or the op call being rejected, all end in false.
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				PackageManager mPackageManager = context.getPackageManager();
				int mUid = mPackageManager.getApplicationInfo(context.getPackageName(), 0).uid;

				// 15 is the hidden AppOpsManager.OP_WRITE_SMS
				int mWriteSmsMode = mAppOps.checkOp(15, mUid, context.getPackageName());
				if (mWriteSmsMode == AppOpsManager.MODE_ALLOWED) {
					return true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	protected void launchAppOps() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Opens the Settings app directly, with the fragment extra naming the AppOps summary.
			// If the component is missing or the start fails, the catch shows a toast instead of
			// crashing.
			ComponentName cn = new ComponentName("com.android.settings","com.android.settings.Settings");
			intent.setComponent(cn);
			intent.putExtra(":android:show_fragment", "com.android.settings.applications.AppOpsSummary");
			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(this, "Can not launch AppOps on this device.", Toast.LENGTH_LONG).show();
		}
	}
}
