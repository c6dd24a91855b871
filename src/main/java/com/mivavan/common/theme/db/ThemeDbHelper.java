/*
 * Stores theme records in a SQLite table, one row per package name and file name pair, and turns
 * rows into ThemeInfo objects and back. A single static instance opens the writable database once
 * and shares it with every caller. Queries read fixed column lists by position, writes go through
 * genThemeValue, and the in_use column marks the chosen theme, which changeThemeUseState and
 * unuseTheme clear on every set row before any new one is set. Schema changes between database
 * versions are applied by the inner open helper.
 */
package com.mivavan.common.theme.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.db.DataColumn.THEME;
import com.mivavan.common.theme.model.ThemeInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * One shared instance holds a single writable database. release closes it for every holder of the
 * instance, and the next getInstance opens a new one.
 */
public class ThemeDbHelper {

    private static final String INTEGER = " integer";

    private static final String TEXT = " text";
         
    private static final String DATABASE_NAME = "themes.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number; the cases in
     * onUpgrade reach up to 3, so they cover every step up to 4.
     */
    private static final int DATABASE_VERSION = 4;

    private SQLiteDatabase mData;
    
    private static ThemeDbHelper mInstance = null;
    
    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument until release sets the field back to null.
     */
    public static ThemeDbHelper getInstance(Context context){
        if (mInstance == null){
            mInstance = new ThemeDbHelper(context);
        }
        return mInstance;
    }

    private ThemeDbHelper(Context context) {
        // getWritableDatabase creates the file or runs onCreate or onUpgrade as needed before
        // returning, so the instance is ready for queries once constructed.
        mData = new DbOpenHelper(context).getWritableDatabase();
    }
        
    public void release() {
        mData.close();
        mInstance = null;
    }

    public int getThemeAmount() {
        int count = 0;
        // Only the id column is fetched because only the row count is used. An empty table fails
        // moveToFirst and leaves count at 0, and the else branch still closes the cursor.
        Cursor cursor = mData.query(THEME.TABLE, genArgs(THEME.ID), null,
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    public ArrayList<ThemeInfo> getThemes() {
        ArrayList<ThemeInfo> themeList = new ArrayList<ThemeInfo>();
        // This column order fixes the indices read below, from 0 for package name through 8 for
        // theme package name; adding or reordering a column means changing both places.
        Cursor cursor = mData.query(
                THEME.TABLE,
                genArgs(THEME.PACKAGE_NAME, THEME.FILE_NAME, THEME.THEME_NAME,
                        THEME.IN_USE, THEME.PROTOTYPE, THEME.VERSION,
                        THEME.SUPPORTED_VERSION, THEME.PRO_ONLY,
                        THEME.THEME_PACKAGE_NAME), null, null, null,
                null, null);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    ThemeInfo info = new ThemeInfo();
                    info.packageName = cursor.getString(0);
                    info.fileName = cursor.getString(1);
                    info.themeName = cursor.getString(2);
                    // Any stored value other than 1 reads as false, matching genThemeValue, which
                    // writes 1 or 0.
                    info.inUse = (1 == cursor.getInt(3));
                    info.prototype = cursor.getString(4);
                    info.version = cursor.getInt(5);
                    info.supportedVersion = cursor.getInt(6);
                    info.proOnly = 1 == cursor.getInt(7);
                    info.themePackageName = cursor.getString(8);
                    themeList.add(info);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return themeList;
    }

    /**
     * Checks if is using theme.
     * 
     * @return true, if is using theme
     */
    public boolean isThemeInUse(String packageName, String fileName) {
        boolean result = false;
        // Only the first row matching both names is read; any nonzero in_use counts as in use, and
        // no match gives false.
        Cursor cursor = mData.query(THEME.TABLE,
                genArgs(THEME.IN_USE), THEME.PACKAGE_NAME + "=? AND "
                        + THEME.FILE_NAME + "=?", genArgs(packageName,
                        fileName), null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = (0 != cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Checks if a theme with the given package and file name is stored.
     */
    public boolean isThemeExists(String packageName, String fileName) {
        boolean isExists = false;

        Cursor cursor = mData.query(THEME.TABLE,
                genArgs(THEME.ID), THEME.PACKAGE_NAME + "=? AND "
                        + THEME.FILE_NAME + "=?", genArgs(packageName,
                        fileName), null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    isExists = true;
                }
            } finally {
                cursor.close();
            }
        }
        return isExists;
    }

    public ThemeInfo getInUseTheme() {
        // The order differs from getThemes: in_use is left out because the filter already fixes
        // it, so prototype is index 3 here, not 4.
        Cursor cursor = mData
                .query(THEME.TABLE, genArgs(THEME.PACKAGE_NAME,
                        THEME.FILE_NAME, THEME.THEME_NAME, THEME.PROTOTYPE,
                        THEME.VERSION, THEME.SUPPORTED_VERSION,
                        THEME.PRO_ONLY, THEME.THEME_PACKAGE_NAME),
                        THEME.IN_USE + "=1", null, null, null, null);
        

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ThemeInfo info = new ThemeInfo();
                    info.packageName = cursor.getString(0);
                    info.fileName = cursor.getString(1);
                    info.themeName = cursor.getString(2);
                    info.prototype = cursor.getString(3);
                    info.version = cursor.getInt(4);
                    info.supportedVersion = cursor.getInt(5);
                    info.inUse = true;
                    info.proOnly = 1 == cursor.getInt(6);
                    info.themePackageName = cursor.getString(7);
                    // Returning inside try still runs the finally block, so the cursor is closed.
                    // With several rows marked in use, the first one SQLite returns wins, and with
                    // none the method returns null.
                    return info;
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Adds the theme.
     * 
     * @param info
     *            the info
     * @return the long
     */
    public long insertOrUpdateTheme(ThemeInfo info) {
        long result = 0;
        // The package and file name pair serves as the key, so this lookup decides between insert
        // and update; for example, a newer version of a stored theme rewrites its existing row
        // instead of adding a second one.
        if (!isThemeExists(info.packageName, info.fileName)) {
            ContentValues value = genThemeValue(info);
            result = mData.insert(THEME.TABLE, null, value);
        } else {
            ContentValues value = genThemeValue(info);
            result = mData.update(THEME.TABLE, value, THEME.PACKAGE_NAME
                    + "=? AND " + THEME.FILE_NAME + "=?", genArgs(info.packageName,
                    info.fileName));
        }

        // Holds the new row id from insert, or -1 if insert failed, or the number of rows changed
        // by update, so the value alone does not show which branch ran.
        return result;
    }

    /**
     * Removes the theme.
     * 
     * @param info
     *            the info
     * @return the int
     */
    public int removeTheme(ThemeInfo info) {
        // Matches on package name alone, so every file stored for that package is deleted at once;
        // a second call for the same package deletes nothing and returns 0.
        return mData.delete(THEME.TABLE, THEME.PACKAGE_NAME + "=?", genArgs(info.packageName));
    }

    /**
     * change the current use theme.
     * 
     * @param info
     *            the info
     */
    public void changeThemeUseState(ThemeInfo info) {
        // unset the current pack
        ContentValues value = new ContentValues();
        // Clearing every set flag first and setting the new one second leaves only the rows of
        // this pair marked. If the pair is not stored, no theme ends up in use.
        value.put(THEME.IN_USE, 0);
        mData.update(THEME.TABLE, value, THEME.IN_USE + "=1", null);

        // set to use theme_default
        ContentValues newValue = new ContentValues();
        newValue.put(THEME.IN_USE, 1);
        mData.update(THEME.TABLE, newValue, THEME.PACKAGE_NAME+ "=? AND " + THEME.FILE_NAME
                + "=?", genArgs(info.packageName,info.fileName));

    }
	
    public void unuseTheme() {
        ContentValues value = new ContentValues();
        value.put(THEME.IN_USE, 0);
        // Clears the flag on every row and sets none, so getInUseTheme returns null afterwards.
        mData.update(THEME.TABLE, value, THEME.IN_USE + "=1", null);
    }

    /**
	 * gen args from primitive args
	 */
	static String [] genArgs(Object... args){
    	String [] result = new String[args.length];
    	for (int i =0;i<args.length;i++){
    		// Each argument is turned into text with toString, so a null argument throws
    		// NullPointerException; selection arguments are bound as strings.
    		result[i] = args[i].toString();
    	}
    	return result;
	}

	/**
	 * convert drawable to byte[]
	 */
	static byte[] drawableToByteArray(Drawable d) {
		// The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException.
		// PNG is lossless, so the quality value 100 does not change the output.
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		return byteArray;
	}

	static Drawable byteArrayToDrawable(byte[] b) {

		// decodeByteArray returns null for bytes it cannot decode, and the drawable is then built
		// around that null bitmap; a null array throws on b.length.
		Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
		return new BitmapDrawable(bm);
	}

	/**
	 * convert theme_default info to contents
	 */
	static ContentValues genThemeValue(ThemeInfo info) {
		ContentValues value = new ContentValues();
		value.put(THEME.PACKAGE_NAME, info.packageName);
		value.put(THEME.FILE_NAME, info.fileName);
		value.put(THEME.THEME_NAME, info.themeName);
		// Booleans are stored as 1 or 0. proOnly below is passed as a Boolean, which Android binds
		// the same way, so the reads that compare with 1 match. The id and drawable columns are
		// never written here.
		value.put(THEME.IN_USE, info.inUse ? 1 : 0);
		value.put(THEME.PROTOTYPE, info.prototype);
		value.put(THEME.VERSION, info.version);
		value.put(THEME.SUPPORTED_VERSION, info.supportedVersion);
		value.put(THEME.PRO_ONLY, info.proOnly);
		value.put(THEME.THEME_PACKAGE_NAME, info.themePackageName);

		return value;
	}


    private class DbOpenHelper extends SQLiteOpenHelper {

        public DbOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            THEME.setupTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The cases have no break, so each one falls through to all later ones. From version
            // 2, the prototype, pro_only and theme_package_name columns are added; from version 3,
            // only the last two. A new install skips this and gets every column from onCreate.
            switch (oldVersion) {
            case 0:
            case 1:
                db.execSQL("ALTER TABLE " + THEME.TABLE + " ADD "
                        + THEME.VERSION + INTEGER);
                db.execSQL("ALTER TABLE " + THEME.TABLE + " ADD "
                        + THEME.SUPPORTED_VERSION + INTEGER);
            case 2:
                db.execSQL("ALTER TABLE " + THEME.TABLE + " ADD "
                        + THEME.PROTOTYPE + TEXT);
            case 3:
                db.execSQL("ALTER TABLE " + THEME.TABLE + " ADD "
                        + THEME.PRO_ONLY + INTEGER);
                db.execSQL("ALTER TABLE " + THEME.TABLE + " ADD "
                        + THEME.THEME_PACKAGE_NAME + TEXT);
            }
        }

    }
}
