package org.dalritro.applocker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivavan.common.dialog.Toast;
import com.mivavan.secretbox.R;
import com.mivavan.secretbox.conf.Configuration;

/**
 * This program's own lock screen. Extra "_pm": 1 creates a PIN, 0 verifies the stored one
 * (Configuration's _pin), 2 changes it. A new PIN is typed twice and returned with RESULT_OK in
 * the extra "c"; the caller stores it. A right PIN returns RESULT_OK; a wrong or empty one is
 * refused and the screen stays. Back or cancel returns RESULT_CANCELED.
 */
public class PINUnlockActivity extends Activity implements View.OnClickListener {

	/**
	 * Only used to attach the listener; the digit typed is the button's text, not its index here.
	 */
	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	private int mMode;
	private EditText mEditPin;
	private TextView mTextTitle;
	/** The first entry of a new PIN, waiting for its confirmation. */
	private String mNewPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_unlock_activity);
		// A missing extra means 0, so a bare start verifies the stored PIN.
		mMode = getIntent().getIntExtra("_pm", 0);
		mEditPin = (EditText) findViewById(R.id.edit_pin);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		// Modes 1 and 2 both begin with entering a new PIN and take the same path below.
		mTextTitle.setText(mMode == 0 ? R.string.enter_pin : R.string.enter_new_pin);
		for (int id : DIGITS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.button_clear).setOnClickListener(this);
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_ok) {
			onEnter();
		} else if (id == R.id.button_clear) {
			mEditPin.setText("");
		} else if (id == R.id.button_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// Any other click comes from a digit button, since only digits, clear, OK and cancel
			// get this listener.
			mEditPin.append(((Button) v).getText());
		}
	}

	private void onEnter() {
		String pin = mEditPin.getText().toString();
		// The field is emptied on every entry, right or wrong, so each try starts blank.
		mEditPin.setText("");
		if (TextUtils.isEmpty(pin)) {
			Toast.showToast(this, R.string.invalid_code);
		} else if (mMode == 0) {
			// pin is non-empty here, so a null stored PIN never matches.
			if (pin.equals(Configuration.getInstance(this).mPIN)) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.showToast(this, R.string.invalid_code);
			}
		} else if (mNewPin == null) {
			// This is the first entry of a new PIN; no result is set until a matching second
			// entry.
			mNewPin = pin;
			mTextTitle.setText(R.string.reenter_pin);
		} else if (mNewPin.equals(pin)) {
			// The new PIN goes back to the caller and nothing is stored here.
			setResult(RESULT_OK, new Intent().putExtra("c", pin));
			finish();
		} else {
			// The two entries differ: start the new PIN over.
			mNewPin = null;
			mTextTitle.setText(R.string.enter_new_pin);
			Toast.showToast(this, R.string.confirm_failed);
		}
	}
}
