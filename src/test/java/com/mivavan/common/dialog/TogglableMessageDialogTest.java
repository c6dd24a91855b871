/*
 * Checks the message dialog that carries a "don't show again" check box. It must show the given
 * message text, and confirming with the box ticked must close it, report true to the listener and
 * store true under the given preference key. A later showDialog with the same key must show
 * nothing new, which the test sees as the latest dialog still being the first one.
 */
package com.mivavan.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivavan.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TogglableMessageDialogTest {

	@Test
	public void dontShowAgainIsStoredAndKeepsTheDialogAway() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener write a result that the test method can
		// read afterwards; the Boolean stays null if onChange never runs, so assertTrue would fail
		// on unboxing.
		final Boolean[] toggled = new Boolean[1];
		TogglableMessageDialog.OnToggleListener listener = new TogglableMessageDialog.OnToggleListener() {
			public void onChange(boolean toggleMode) {
				toggled[0] = toggleMode;
			}
		};

		TogglableMessageDialog.showDialog(activity, R.string.app_name, R.string.amihappy_message, "tip_seen", listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.amihappy_message),
				((TextView) dialog.findViewById(R.id.text_msg)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.check_toggle_msg)).setChecked(true);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(toggled[0]);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tip_seen", false));

		TogglableMessageDialog.showDialog(activity, R.string.app_name, R.string.amihappy_message, "tip_seen", listener);
		// Had a second dialog been shown, getLatestDialog would return it rather than the first,
		// and assertSame would fail.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
