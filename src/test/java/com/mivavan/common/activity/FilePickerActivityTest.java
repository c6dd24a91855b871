/*
 * Drives FilePickerActivity under Robolectric the way a caller does: start builds each picker from
 * the intent the caller launched for result. The tests then check the picker's list, title, pick
 * button and result. The tests create folders and files under the emulated external storage. The
 * last test seeds the last-folder preference before a folder picker opens.
 */
package com.mivavan.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import com.mivavan.common.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

	/**
	 * Takes the caller's next launch for result, so each use must follow exactly one
	 * startFilePickerActivityForResult call on that caller.
	 */
	private static FilePickerActivity start(Activity caller) {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FilePickerActivity.class, started).setup().get();
	}

	/**
	 * Joins each row's file name with a trailing ';', so a parent row and a docs row give the
	 * parent's name, then ";docs;".
	 */
	private static String names(ListAdapter adapter) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			b.append(((File) adapter.getItem(i)).getName()).append(';');
		}
		return b.toString();
	}

	@Test
	public void picksAFilteredFileThenReopensTheLastFolderToPickIt() throws Exception {
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		new File(docs, "note.txt").createNewFile();
		new File(docs, "photo.jpg").createNewFile();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		// With false, the picker chooses files, and the pattern decides what is listed. The test
		// shows photo.jpg never appears.
		FilePickerActivity.startFilePickerActivityForResult(caller, 5, false, "docs|.*\\.txt");
		FilePickerActivity picker = start(caller);
		// In file mode the pick button is hidden, so only a tap on a file row returns a result.
		assertEquals(View.GONE, picker.findViewById(R.id.button_pick).getVisibility());
		String parent = Environment.getExternalStorageDirectory().getParentFile().getName();
		// Row 0 is the parent folder, listed by its name, so position 1 below is docs.
		assertEquals(parent + ";docs;", names(picker.list.getAdapter()));

		// Tapping a folder opens it and sets the title to its path. In docs, row 0 becomes the
		// storage folder itself, and only note.txt passes the filter.
		picker.list.performItemClick(null, 1, 1);
		assertEquals(docs.getPath(), picker.getTitle().toString());
		assertEquals(Environment.getExternalStorageDirectory().getName() + ";note.txt;",
				names(picker.list.getAdapter()));
		// Tapping a file finishes with RESULT_OK and its absolute path in EXTRA_SELECTED_FILE.
		picker.list.performItemClick(null, 1, 1);
		ShadowActivity result = shadowOf(picker);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertEquals(new File(docs, "note.txt").getAbsolutePath(),
				result.getResultIntent().getStringExtra(FilePickerActivity.EXTRA_SELECTED_FILE));

		// The folder picker reopens docs, the last folder used. docs holds no subfolders, so the
		// single row is the parent entry, and the pick button returns docs.
		FilePickerActivity.startFilePickerActivityForResult(caller, 6, true, true);
		FilePickerActivity folders = start(caller);
		assertEquals(View.VISIBLE, folders.findViewById(R.id.button_pick).getVisibility());
		assertEquals(1, folders.list.getAdapter().getCount());
		folders.findViewById(R.id.button_pick).performClick();
		assertEquals(docs.getAbsolutePath(),
				shadowOf(folders).getResultIntent().getStringExtra(FilePickerActivity.EXTRA_SELECTED_FILE));
	}

	@Test
	public void aFileFilterStillListsTheSubfoldersToOpen() throws Exception {
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		new File(docs, "note.txt").createNewFile();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		// This pattern never matches "docs", yet the folder is still listed so that it can be
		// opened.
		FilePickerActivity.startFilePickerActivityForResult(caller, 5, false, ".*\\.txt");
		FilePickerActivity picker = start(caller);
		String parent = Environment.getExternalStorageDirectory().getParentFile().getName();
		assertEquals(parent + ";docs;", names(picker.list.getAdapter()));
		picker.list.performItemClick(null, 1, 1);
		assertEquals(Environment.getExternalStorageDirectory().getName() + ";note.txt;",
				names(picker.list.getAdapter()));
	}

	@Test
	public void theLastFolderGoneLeavesNothingToPick() {
		File gone = new File(Environment.getExternalStorageDirectory(), "gone");
		// Stores under the preference key the picker reads a folder that is never created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(FilePickerActivity.class.getName() + ".last_folder", gone.getAbsolutePath()).commit();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		FilePickerActivity.startFilePickerActivityForResult(caller, 6, true, true);
		FilePickerActivity folders = start(caller);
		folders.findViewById(R.id.button_pick).performClick();
		// With that folder missing, pick does not finish the activity.
		assertFalse(folders.isFinishing());
	}
}
