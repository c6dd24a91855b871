/*
 * Activity that lists one folder at a time and returns the chosen file or folder path to its
 * caller in EXTRA_SELECTED_FILE. The static starters put the mode, an optional name regex and a
 * use-last-folder flag in the intent. onCreate reads them, picks a start folder and calls getDir,
 * which filters, sorts and shows the entries and records mCurrentDir. Tapping a row opens a folder
 * through getDir or finishes with a file, and in folder mode the pick button finishes with
 * mCurrentDir. Every finish saves mCurrentDir as the last folder.
 */
package com.mivavan.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.dialog.Toast;
import com.mivavan.common.pref.MCStringPreference;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static String ACTION_PICK_FOLDER = "com.mivavan.common.action.PICK_FOLDER";
    public static String ACTION_PICK_FILE = "com.mivavan.common.action.PICK_FILE";
    public static String EXTRA_CMD = "com.mivavan.common.cmd";
    public static String EXTRA_FILE_FILTER = "com.mivavan.common.filter";
    public static String EXTRA_USE_LAST_FOLDER = "com.mivavan.common.use_last_folder";
    public static String EXTRA_SELECTED_FILE = "com.mivavan.common.selectedfile";
    private static String ROOT = "/";
    ListView list;
    private File mCurrentDir;

    /**
     * filter is a regular expression that must match a whole entry name; null means no filtering.
     */
    public static void startFilePickerActivityForResult(Activity activity, int code, boolean pickFolder,
                                                        String filter, boolean useLastFolder) {
        Intent i = new Intent(activity, FilePickerActivity.class);
        i.setAction(pickFolder ? ACTION_PICK_FOLDER : ACTION_PICK_FILE);
        i.putExtra(EXTRA_FILE_FILTER, filter);
        i.putExtra(EXTRA_USE_LAST_FOLDER, useLastFolder);
        activity.startActivityForResult(i, code);
    }

    public static void startFilePickerActivityForResult(Activity activity, int code, boolean pickFolder,
                                                        String filter) {
        startFilePickerActivityForResult(activity, code, pickFolder, filter, false);
    }

    public static void startFilePickerActivityForResult(Activity activity, int code, boolean pickFolder) {
        startFilePickerActivityForResult(activity, code, pickFolder, null, false);
    }

    public static void startFilePickerActivityForResult(Activity activity, int code, boolean pickFolder,
                                                        boolean useLastFolder) {
        startFilePickerActivityForResult(activity, code, pickFolder, null, useLastFolder);
    }
    private ArrayList<File> item = null;
    Button picker = null;
    private boolean pickFolder = false;
    private String fileFilter = null;
    private boolean useLastBrowseFolder = false;
    private boolean hasParent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_activity);

        Intent i = getIntent();
        if (i != null) {
            String action = i.getAction();
            // Callers without an action can pass the mode in EXTRA_CMD; any value other than
            // ACTION_PICK_FOLDER means file mode.
            if (action == null) {
                action = i.getStringExtra(EXTRA_CMD);
            }

            pickFolder = ACTION_PICK_FOLDER.equals(action);
            fileFilter = i.getStringExtra(EXTRA_FILE_FILTER);
            useLastBrowseFolder = i.getBooleanExtra(EXTRA_USE_LAST_FOLDER, false);
        }

        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);

        picker = (Button) findViewById(R.id.button_pick);
        picker.setOnClickListener(this);

        // In file mode the button is hidden, so tapping a file is the only way to finish with a
        // result.
        picker.setVisibility(pickFolder ? View.VISIBLE : View.GONE);

        // The key holds the last folder, written when a pick finishes the activity.
        MCStringPreference lastFolderPref = new MCStringPreference(this,
                FilePickerActivity.class.getName() + ".last_folder");
        // The start folder is "/" by default, external storage if available, and then the saved
        // last folder if requested. A saved folder that no longer exists still wins, and getDir
        // then shows a toast.
        String path = ROOT;
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            path = sdcard.getAbsolutePath();
        }

        if (useLastBrowseFolder)
            path = lastFolderPref.getValue(path);

        getDir(new File(path));
    }

    private void getDir(File dir) {
        item = new ArrayList<File>();

        if (!dir.isDirectory()) {
            Toast.showToast(this, R.string.cannot_load_folder_content);
        } else {
            // With filter ".*\\.txt", file mode lists "a.txt" and the folder "docs" but not
            // "b.png"; folder mode hides all three, because folders must then match the regex.
            File[] files = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File filex) {
                    // Folder mode hides files. The name regex is applied to files, and to folders
                    // only in folder mode, so file mode can always open subfolders.
                    return !(pickFolder && filex.isFile())
                            && (!pickFolder && filex.isDirectory()
                                    || TextUtils.isEmpty(fileFilter) || Pattern.matches(fileFilter,
                                    filex.getName()));
                }
            });
            // unreadable folders give no listing
            if (files == null) {
                files = new File[0];
            }

            Arrays.sort(files, new FileComparator());

            // At the root there is no parent row, and hasParent tells the adapter not to relabel
            // row 0.
            if (!ROOT.equals(dir.getAbsolutePath())) {
                item.add(dir.getParentFile());
                hasParent = true;
            } else
                hasParent = false;

            for (int i = 0; i < files.length; i++) {
                item.add(files[i]);
            }

            setTitle(dir.getPath());
            FileAdapter fileList = new FileAdapter(this, item, hasParent);
            list.setAdapter(fileList);
            // mCurrentDir changes only after a successful listing, so it always names the folder
            // on screen.
            mCurrentDir = dir;

        }
    }

    @Override
    public void onClick(View v) {
        // No current folder when the start path was not a directory, so there is nothing to pick.
        if (v.getId() == R.id.button_pick && mCurrentDir != null) {
            finishWithResult(mCurrentDir);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // When hasParent is set, row 0 is the parent folder, so tapping it goes up through the
        // same getDir call.
        File file = item.get(position);

        if (file.isDirectory()) {
            getDir(file);
        } else {
            finishWithResult(file);
        }
    }

    private void finishWithResult(File file) {
        // The saved folder is the one being shown, even when a file was picked, so the next start
        // with useLastFolder reopens the folder that held the file.
        new MCStringPreference(this, FilePickerActivity.class.getName() + ".last_folder").setValue(mCurrentDir.getAbsolutePath());
        Intent i = new Intent();
        i.putExtra(EXTRA_SELECTED_FILE, file.getAbsolutePath());
        setResult(RESULT_OK, i);
        finish();
    }

    private class FileAdapter extends ArrayAdapter<File> {
        ArrayList<File> directoryEntries;
        Context mContext;
        boolean hasParent;

        public FileAdapter(Context context, ArrayList<File> directoryEntries, boolean hasParent) {
            super(context, R.layout.file_picker_item, directoryEntries);

            this.directoryEntries = directoryEntries;
            this.mContext = context;
            this.hasParent = hasParent;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and the inflated layout's root must be a TextView because it is
            // cast to one below.
            if (convertView == null) {
                LayoutInflater layoutInflator = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflator.inflate(R.layout.file_picker_item, parent, false);

            }

            TextView textView = (TextView) convertView;
            File file = directoryEntries.get(position);

            // Anything that is not a plain file gets the folder icon, including the parent row.
            if (file.isFile()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file, 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder, 0, 0, 0);
            }

            // Row 0 shows the go-to-parent label instead of the parent folder's own name.
            if (position == 0 && hasParent)
                textView.setText(R.string.go_to_parent);
            else
                textView.setText(file.getName());
            return convertView;
        }

    }

    class FileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Folders sort before files. Within each group names are compared with case-sensitive
            // String.compareTo, so "Zip" sorts before "apps".
            if (!lhs.isDirectory() && rhs.isDirectory())
                return 1;
            else if (lhs.isDirectory() && !rhs.isDirectory())
                return -1;

            return lhs.getName().compareTo(rhs.getName());
        }
    }

}
