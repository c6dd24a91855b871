/*
 * Holds the column names and SQL types of the single theme table and builds that table. The names
 * are package-private, so only classes in this package, such as the database helper, refer to
 * them.
 */
package com.mivavan.common.theme.db;

import android.database.sqlite.SQLiteDatabase;

public class DataColumn {
	private static final String TEXT = " text";

	private static final String INTEGER = " integer";

	private static final String BLOB = " blob";

	public static class THEME {
		static final String TABLE = "theme";
		static final String ID = "id";
		static final String FILE_NAME = "file_name";
		static final String PACKAGE_NAME = "package_name";
		static final String THEME_NAME = "theme_name";
		static final String IN_USE = "in_use";
		static final String DRAWABLE = "drawable";
		static final String PROTOTYPE = "prototype";
		static final String VERSION = "version";
		static final String SUPPORTED_VERSION = "supported_version";
		static final String PRO_ONLY = "pro_only";
		static final String THEME_PACKAGE_NAME = "theme_package_name";

		/**
		 * Called from the open helper's onCreate. IF NOT EXISTS makes a repeat call do nothing,
		 * and SQLite fills the id column on each insert, so rows written by the helper never set
		 * it.
		 */
		public static void setupTable(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
					+ ID + INTEGER + " primary key autoincrement"
					+ "," + FILE_NAME + TEXT
					+ ", " + PACKAGE_NAME + TEXT
					+ " ," + THEME_NAME + TEXT
					+ ", " + IN_USE + INTEGER
					+ ", " + DRAWABLE + BLOB
					+ ", " + PROTOTYPE + TEXT
					+ ", " + VERSION + INTEGER
					+ ", " + SUPPORTED_VERSION + INTEGER
					+ ", " + PRO_ONLY + INTEGER
					+ ", " + THEME_PACKAGE_NAME + TEXT
					+ ")";
			db.execSQL(sql);
		}
	}
}
