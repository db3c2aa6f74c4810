/*
 * Defines the zones table, its column list for projection checks and its DDL; on any upgrade
 * recreateTable drops it with all its rows and builds it again.
 */
package com.zalvelin.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ZoneTable {
	// Database table
	public static final String TABLE_ZONES = "zones";
	public static final String PATH_ZONES = "zones";

	// Column names in table
	public static final String ID = "id";
	/**
	 * The provider's zones/# delete and update compare this column to the number in the URI; it is
	 * declared not null.
	 */
	public static final String ZONE_NAME = "zone_name";
	public static final String NO_OF_DRIVERS = "no_of_drivers";
	public static final String NO_OF_JOBS = "no_of_jobs";
	public static final String TIMESTAMP = "timestamp";


	public static String[] COLUMNS = new String[] { ID, ZONE_NAME, NO_OF_DRIVERS,
			NO_OF_JOBS, TIMESTAMP };

	// Create table. //
	public static void createTable(SQLiteDatabase database) {
		// Create sql.
		// A autoincrement key field id to store record number.
		String sql = "CREATE TABLE " + TABLE_ZONES + "(" + ID
				+ " integer primary key autoincrement, "
				+ ZONE_NAME + " TEXT not null, " + NO_OF_DRIVERS + " TEXT,"
				+ NO_OF_JOBS + " TEXT," + TIMESTAMP + " TEXT " + ");";

		database.execSQL(sql);
	}

	// Update Table.
	public static void recreateTable(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(JobTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion + ", "
				+ "which will destroy all old data");
		// The version numbers only appear in the log, and the drop happens on every upgrade.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_ZONES);
		createTable(database);
	}
}
