/*
 * Keeps a local SQLite cache of store app records, app-to-app relations and image url-to-file
 * paths behind one lazily created singleton. Queries and writes are built from the Db table
 * constants, and values are passed as selection arguments through genArgs. Reads go through
 * queryApp, which maps each row to an App and calls getStatus on it. Writes go through insertApp
 * and insertRelation, which upsert so that repeated fetches do not pile up rows. StoreFetcher and
 * StoreCache share the one instance and its open writable database.
 */
package com.mivavan.store.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.store.model.App;

import java.util.ArrayList;
import java.util.Random;

public class CacheDb {
    /**
     * volatile so that a thread which sees a non-null reference also sees a fully constructed
     * instance under the double-checked locking below.
     */
    private static volatile CacheDb mInstance;

    /**
     * The Context given on the first call is kept by the singleton; contexts passed on later calls
     * are ignored.
     */
    public static CacheDb getInstance(Context c) {
        if (mInstance == null) {
            synchronized (CacheDb.class) {
                if (mInstance == null)
                    mInstance = new CacheDb(c);
            }
        }
        return mInstance;
    }

    private Context mContext;
    /**
     * Opened once in the constructor and used by every query and write.
     */
    private SQLiteDatabase mDb;

    private CacheDb(Context c) {
        mContext = c;
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        databaseHelper.close();
        mDb = databaseHelper.getWritableDatabase();
    }

    /**
     * Returns the newest last-update value among app rows matching the selection by sorting
     * descending and taking one row; for example, rows holding 100 and 250 give 250, and no match
     * gives 0.
     */
    public long getLastUpdate(String selection, String... selectionArgs) {
        Cursor c = mDb.query(Db.APP.TABLE, genArgs(Db.APP.COL_APP_LAST_UPDATE), selection, selectionArgs,
                null, null, Db.APP.COL_APP_LAST_UPDATE + " DESC", "1");
        try {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            tryClose(c);
        }
    }

    public long getLastMainUpdate() {
        String selection = String.format("%s = %d", Db.APP.COL_APP_TYPE, App.TYPE_MAIN_APP);
        return getLastUpdate(selection, (String[]) null);
    }

    /**
     * Limits the search to apps whose id appears as a related entry for main.id in the relation
     * table.
     */
    public long getLastRelateUpdate(App main) {
        String selection = String.format("%s IN (SELECT %s FROM %s WHERE %s = ?)",
                Db.APP.COL_APP_ID, Db.RELATION.COL_RELATED, Db.RELATION.TABLE, Db.RELATION.COL_MAIN);
        String[] selectionArgs = genArgs(main.id);
        return getLastUpdate(selection, selectionArgs);
    }

    /**
     * Same as the overload above, but it also filters by app type and matches the relation's main
     * column against the given string.
     */
    public long getLastRelateUpdate(String main, int type) {
        String selection = String.format("%s = ? AND %s IN (SELECT %s FROM %s WHERE %s = ?)",
                Db.APP.COL_APP_TYPE,
                Db.APP.COL_APP_ID, Db.RELATION.COL_RELATED, Db.RELATION.TABLE, Db.RELATION.COL_MAIN);
        String[] selectionArgs = genArgs(type, main);
        return getLastUpdate(selection, selectionArgs);
    }

    public App getRandom(int type) {
        Random r = new Random();
        String[] label;
        String selection;
        String[] selectionArgs;
        Cursor c = null;
        try {
            // Pick randomly between any app of this type and only those with status 2
            if (r.nextBoolean()) {
                label = new String[]{Db.APP.COL_APP_ID};
                selection = Db.APP.COL_APP_TYPE + "=?";
                selectionArgs = genArgs(type);
            } else {
                label = new String[]{Db.APP.COL_APP_ID};
                selection = Db.APP.COL_APP_TYPE + "=? AND " + Db.APP.COL_APP_APP_STATUS + "=?";
                selectionArgs = genArgs(type, App.STATUS_NEW);
            }
            // Only ids are read here; the chosen row is reloaded in full through getApp.
            c = mDb.query(Db.APP.TABLE, label, selection, selectionArgs, null, null, null);
            int count = c.getCount();

            if (count <= 0) {
                return null;
            }
            // nextInt(count) gives a position from 0 to count-1, for example 0..4 for five rows,
            // so each matching row is equally likely.
            int p = r.nextInt(count);
            c.moveToPosition(p);
            return getApp(c.getLong(0));

        } finally {
            tryClose(c);
        }
    }

    public ArrayList<App> queryApp(String selection, String... selectionArgs) {
        // The column order here fixes the cursor indexes read below, from 0 for the id through 13
        // for the status, so the two lists must change together.
        String[] label = new String[]{
                Db.APP.COL_APP_ID,
                Db.APP.COL_APP_NAME,
                Db.APP.COL_APP_PKG,
                Db.APP.COL_APP_VERSION_CODE,
                Db.APP.COL_APP_VERSION_NAME,
                Db.APP.COL_APP_DESC,
                Db.APP.COL_APP_TYPE,
                Db.APP.COL_APP_ICON_URL,
                Db.APP.COL_APP_SCREENSHOT_URL,
                Db.APP.COL_APP_PRICE,
                Db.APP.COL_APP_RATING,
                Db.APP.COL_APP_DOWNLOAD,
                Db.APP.COL_APP_LAST_UPDATE,
                Db.APP.COL_APP_APP_STATUS,
        };
        Cursor c = mDb.query(Db.APP.TABLE, label, selection, selectionArgs, null, null, null);
        // An empty result yields an empty list, never null.
        ArrayList<App> apps = new ArrayList<App>();
        if (c != null && c.moveToFirst()) {
            do {
                App a = new App();
                a.id = c.getInt(0);
                a.name = c.getString(1);
                a.pkg = c.getString(2);
                a.versionCode = c.getInt(3);
                a.versionName = c.getString(4);
                a.desc = c.getString(5);
                a.type = c.getInt(6);
                a.iconUrl = c.getString(7);
                a.screenshotUrl = c.getString(8);
                a.price = c.getDouble(9);
                a.rating = c.getDouble(10);
                a.installCount = c.getInt(11);
                a.lastUpdate = c.getLong(12);
                a.status = c.getInt(13);
                a.getStatus(mContext);
                apps.add(a);
            } while (c.moveToNext());
        }
        tryClose(c);
        return apps;
    }

    public App getApp(long id) {
        App a = null;
        try {
            // With no matching row, get(0) throws on the empty list and the catch turns that into
            // a null return.
            a = queryApp(Db.APP.COL_APP_ID + "=?", genArgs(id)).get(0);
        } catch (Throwable e) {
        }
        return a;
    }

    public ArrayList<App> getAllMainApps() {
        String selection = String.format("%s = ? AND %s != ?",
                Db.APP.COL_APP_TYPE, Db.APP.COL_APP_APP_STATUS);
        // Main apps of every status except inactive.
        String[] selectionArgs = genArgs(App.TYPE_MAIN_APP, App.STATUS_INACTIVE);
        return queryApp(selection, selectionArgs);
    }

    public ArrayList<App> getRelated(App main) {
        String selection = String.format("%s IN (SELECT %s FROM %s WHERE %s = ? ) AND %s != ?",
                Db.APP.COL_APP_ID, Db.RELATION.COL_RELATED, Db.RELATION.TABLE, Db.RELATION.COL_MAIN,
                Db.APP.COL_APP_APP_STATUS);
        String[] selectionArgs = genArgs(main.id, App.STATUS_INACTIVE);
        return queryApp(selection, selectionArgs);
    }

    /**
     * Like getRelated, but it takes the main key as a string and also requires the given app type.
     */
    public ArrayList<App> getRalated(String main, int type) {
        String selection = String.format("%s IN (SELECT %s FROM %s WHERE %s = ? ) AND %s != ? AND %s = ?",
                Db.APP.COL_APP_ID, Db.RELATION.COL_RELATED, Db.RELATION.TABLE, Db.RELATION.COL_MAIN,
                Db.APP.COL_APP_APP_STATUS, Db.APP.COL_APP_TYPE);
        String[] selectionArgs = genArgs(main, App.STATUS_INACTIVE, type);
        return queryApp(selection, selectionArgs);
    }

    /**
     * Presence is decided by package name, not by id.
     */
    public boolean containApp(App app) {
        boolean contain = false;
        Cursor cursor = mDb.query(Db.APP.TABLE, genArgs(Db.APP.COL_APP_ID),
                Db.APP.COL_APP_PKG + "=?", genArgs(app.pkg), null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                contain = true;
            }
        } finally {
            tryClose(cursor);
        }
        return contain;
    }

    public void insertApp(App app) {
        ContentValues values = Db.APP.genValues(app);
        // The update targets the row by app id while the presence check uses the package, so both
        // must identify the same stored app.
        if (containApp(app)) {
            mDb.update(Db.APP.TABLE, values, Db.APP.COL_APP_ID + "=?", genArgs(app.id));
        } else {
            mDb.insert(Db.APP.TABLE, null, values);
        }
    }

    public void insertApps(ArrayList<App> apps) {
        for (App app : apps) {
            insertApp(app);
        }
    }

    public void insertRelations(App main, ArrayList<App> relations) {
        for (App a : relations) {
            insertRelation(main, a);
        }
    }

    public void insertRelation(App main, App related) {
        // The related app is upserted first, then any existing pair row is deleted before the new
        // one is inserted, so a pair written through here appears at most once.
        insertApp(related);
        mDb.delete(Db.RELATION.TABLE, Db.RELATION.COL_MAIN + "=? AND " + Db.RELATION.COL_RELATED + "=?"
                , genArgs(main.id, related.id));
        ContentValues values = Db.RELATION.genValues(main, related);
        mDb.insert(Db.RELATION.TABLE, null, values);
    }

    /**
     * Returns the path from the first row for the url, or null when the url was never cached.
     */
    public String getCachedPath(String url) {
        String path = null;
        Cursor c = mDb.query(Db.IMAGE.TABLE, genArgs(Db.IMAGE.COL_CACHED_PATH), Db.IMAGE.COL_URL + "=?", genArgs(url), null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                path = c.getString(0);
            }
        } finally {
            tryClose(c);
        }
        return path;
    }

    /**
     * Inserts without checking for an existing row; StoreCache calls updateCache instead when a
     * row for the url is already known.
     */
    public void addCache(String url, String path) {
        mDb.insert(Db.IMAGE.TABLE, null, Db.IMAGE.genValues(url, path));
    }

    public void updateCache(String url, String path) {
        mDb.update(Db.IMAGE.TABLE, Db.IMAGE.genValues(url, path), Db.IMAGE.COL_URL + "=?", genArgs(url));
    }


    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Opens the database named by Db at Db.VERSION; the three tables are created only when the
         * database is first created.
         */
        DatabaseHelper(Context c) {
            super(c, Db.DATABASE_NAME, null, Db.VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            Db.IMAGE.setupTable(db);
            Db.APP.setupTable(db);
            Db.RELATION.setupTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    public static void tryClose(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * Converts each value with toString for use as selection arguments, so (3, "x") gives {"3",
     * "x"}; a null element throws NullPointerException.
     */
    public static String[] genArgs(Object... strings) {
        String[] result = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            result[i] = strings[i].toString();
        }
        return result;
    }
}
