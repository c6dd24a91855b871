/*
 * Checks that a help image button built from XML attributes opens, on click, an ACTION_VIEW intent
 * whose data is the string given in its android:tag attribute.
 */
package com.mivavan.common.helpbutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpImageButtonTest {

	@Test
	public void opensTheUrlInItsTag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The tag is passed as an attribute, the way a layout would set it, so the button must
		// read its address from the AttributeSet given to its constructor.
		HelpImageButton help = new HelpImageButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.tag, "http://help.example/pin").build());

		help.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://help.example/pin", open.getDataString());
	}
}
