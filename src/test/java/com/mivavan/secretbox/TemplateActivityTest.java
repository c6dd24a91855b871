/*
 * Drives TemplateActivity through one edit-mode session: entering edit mode, adding a template
 * after an empty one is refused, editing it through a list tap, deleting it and leaving edit mode.
 * Each step checks three things together: the action bar's child count, which child the
 * ViewSwitcher shows (1 after add or a row tap, 0 after a save or delete), and the rows
 * DbHelper.queryTemplates returns. The steps share one activity and one database, so they must run
 * in this order.
 */
package com.mivavan.secretbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

	@Test
	public void templatesAreAddedEditedAndDeletedInEditMode() {
		TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
		ViewGroup actions = (ViewGroup) activity.findViewById(R.id.actionbar_actions);
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher1);
		EditText editor = (EditText) activity.findViewById(R.id.edit_template);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The same DbHelper singleton the activity writes through, so the checks read stored rows
		// directly and not only what the list adapter shows.
		DbHelper db = DbHelper.getInstance(activity);

		// the edit action brings the add action; add opens the editor, where an empty text is refused
		assertEquals(1, actions.getChildCount());
		actions.getChildAt(0).performClick();
		assertEquals(2, actions.getChildCount());
		// The add action is the second child and exists only in edit mode; tapping it switches to
		// the editor, child 1 of the switcher.
		actions.getChildAt(1).performClick();
		assertEquals(1, switcher.getDisplayedChild());
		activity.findViewById(R.id.action_save).performClick();
		// Saving with empty text keeps the editor open and stores nothing, so the switcher stays
		// on child 1 and the template table stays empty.
		assertEquals(1, switcher.getDisplayedChild());
		assertTrue(db.queryTemplates(null, null).isEmpty());
		editor.setText("Running late");
		activity.findViewById(R.id.action_save).performClick();
		assertEquals(0, switcher.getDisplayedChild());
		assertEquals(1, list.getAdapter().getCount());

		// In edit mode, tapping row 0 opens that template in the editor with its text filled in.
		// Saving there updates the same row, so the count stays 1 and only the body changes.
		list.performItemClick(null, 0, 0);
		assertEquals("Running late", editor.getText().toString());
		editor.setText("Running very late");
		activity.findViewById(R.id.action_save).performClick();
		ArrayList<Template> templates = db.queryTemplates(null, null);
		assertEquals(1, templates.size());
		assertEquals("Running very late", templates.get(0).mBody);

		list.performItemClick(null, 0, 0);
		// Delete works on the template opened by the row tap. It removes the row, empties the
		// adapter and returns to the list.
		activity.findViewById(R.id.action_delete).performClick();
		assertTrue(db.queryTemplates(null, null).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, switcher.getDisplayedChild());

		// leaving edit mode takes the add action away; a tap then picks (see ComposeActivityTest)
		actions.getChildAt(0).performClick();
		assertEquals(1, actions.getChildCount());
	}
}
