/*
 * Defines the SQLite schema for the store cache: the database name and version, and for each of
 * three tables its name, column names, a CREATE statement, a DROP statement and a builder that
 * turns model data into ContentValues keyed by those columns. CacheDb uses the setupTable methods
 * when the database is first created and the genValues builders for its inserts and updates. Every
 * table has an autoincrement _ID primary key that the builders never set, so SQLite assigns it.
 */
package com.mivavan.store.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.mivavan.store.model.App;

public class Db {
    public static final String DATABASE_NAME = "storeCache.db";
    public static final int VERSION = 1;

    /**
     * Maps an image url to the path of its cached file on disk; the url column has no unique
     * constraint.
     */
    public static class IMAGE {
        public static final String TABLE = "tbl_image";
        public static final String COL_ID = BaseColumns._ID;
        public static final String COL_URL = "col_url";
        public static final String COL_CACHED_PATH = "col_path";

        public static void setupTable(SQLiteDatabase db) {
            // IF NOT EXISTS makes repeated setup harmless on an existing table.
            db.execSQL(String.format(
                    "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT)",
                    TABLE, COL_ID, COL_URL, COL_CACHED_PATH
            ));
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        }

        public static ContentValues genValues(String url, String path) {
            ContentValues v = new ContentValues();
            v.put(COL_URL, url);
            v.put(COL_CACHED_PATH, path);
            return v;
        }
    }

    public static class APP {
        public static final String TABLE = "tbl_app";

        public static final String COL_ID = BaseColumns._ID;
        /**
         * The App's own id, stored apart from the row's _ID; CacheDb looks up apps and links
         * relations by this column.
         */
        public static final String COL_APP_ID = "col_app_id";
        public static final String COL_APP_NAME = "col_app_name";
        public static final String COL_APP_PKG = "col_app_pkg";
        public static final String COL_APP_DESC = "col_app_des";
        public static final String COL_APP_VERSION_CODE = "col_app_version_code";
        public static final String COL_APP_VERSION_NAME = "col_app_version_name";
        public static final String COL_APP_TYPE = "col_app_type";
        public static final String COL_APP_ICON_URL = "col_app_icon";
        public static final String COL_APP_SCREENSHOT_URL = "col_app_screenshot";
        public static final String COL_APP_PRICE = "col_app_price";
        public static final String COL_APP_RATING = "col_app_rating";
        public static final String COL_APP_DOWNLOAD = "col_app_download";
        public static final String COL_APP_LAST_UPDATE = "col_app_update";
        public static final String COL_APP_APP_STATUS = "col_app_status";

        public static void setupTable(SQLiteDatabase db) {
            // Placeholders and arguments pair by position, 16 of each: the table name, then each
            // column followed by its type in the same order, so a new column needs an entry in
            // both places.
            db.execSQL(String.format(
                    "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INT, %s TEXT, %s TEXT," +
                            " %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s FLOAT, %s FLOAT, %s INTEGER, %s INTEGER, %s INTEGER)",
                    TABLE, COL_ID, COL_APP_ID, COL_APP_NAME, COL_APP_PKG, COL_APP_VERSION_CODE, COL_APP_VERSION_NAME,
                    COL_APP_DESC, COL_APP_TYPE, COL_APP_ICON_URL, COL_APP_SCREENSHOT_URL, COL_APP_PRICE, COL_APP_RATING,
                    COL_APP_DOWNLOAD, COL_APP_LAST_UPDATE, COL_APP_APP_STATUS
            ));
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        }

        /**
         * Copies every App field except the row _ID; the keys must match the columns selected in
         * CacheDb.queryApp.
         */
        public static ContentValues genValues(App a) {
            ContentValues v = new ContentValues();
            v.put(COL_APP_ID, a.id);
            v.put(COL_APP_NAME, a.name);
            v.put(COL_APP_PKG, a.pkg);
            v.put(COL_APP_VERSION_CODE, a.versionCode);
            v.put(COL_APP_VERSION_NAME, a.versionName);
            v.put(COL_APP_DESC, a.desc);
            v.put(COL_APP_TYPE, a.type);
            v.put(COL_APP_ICON_URL, a.iconUrl);
            v.put(COL_APP_SCREENSHOT_URL, a.screenshotUrl);
            v.put(COL_APP_PRICE, a.price);
            v.put(COL_APP_RATING, a.rating);
            v.put(COL_APP_DOWNLOAD, a.installCount);
            v.put(COL_APP_LAST_UPDATE, a.lastUpdate);
            v.put(COL_APP_APP_STATUS, a.status);
            return v;
        }
    }

    /**
     * Links a main app to a related app by their App ids; CacheDb keeps one row per pair by
     * deleting before inserting.
     */
    public static class RELATION {
        public static final String TABLE = "tbl_relation";
        public static final String COL_ID = BaseColumns._ID;
        public static final String COL_MAIN = "col_main";
        public static final String COL_RELATED = "col_related";

        public static void setupTable(SQLiteDatabase db) {
            db.execSQL(String.format(
                    "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "%s INTEGER, %s INTEGER)",
                    TABLE, COL_ID, COL_MAIN, COL_RELATED
            ));
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        }

        /**
         * Stores only the ids, so the related app's own row must be written separately, as
         * CacheDb.insertRelation does first.
         */
        public static ContentValues genValues(App main, App related) {
            ContentValues v = new ContentValues();
            v.put(COL_MAIN, main.id);
            v.put(COL_RELATED, related.id);
            return v;
        }

    }
}
