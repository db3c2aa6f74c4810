/*
 * Holds the driver profile table's name, column names and full column list, which the provider
 * uses for table lookup and projection checks. It also builds and migrates the table for
 * DatabaseHelper. createTable runs on a fresh database and again after migrateTable drops the old
 * table; otherwise migrateTable adds columns with ALTER TABLE, chosen by the stored version.
 */
package com.zalvelin.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DriverProfileTable {
	// Database table
	public static final String TABLE_DRIVERPROFILE = "driverprofile";
	/**
	 * Path segment joined with the new row id to form the Uri returned by provider inserts, e.g.
	 * driverProfile/3.
	 */
	public static final String PATH_DRIVERPROFILE = "driverProfile";

	// Column names in table
	public static final String ID = "id";
	public static final String DRIVER_TAG = "driver_tag";
	/**
	 * The only column declared not null, so an insert without it fails.
	 */
	public static final String CELL_ID = "cell_id";
	public static final String COMPANY_CODE = "company_code";
	public static final String NAME = "name";
	public static final String USERID = "userId";
	public static final String PASSWORD = "password";
	public static final String STATUS = "driver_status";
	public static final String BASE_LATITUDE = "base_latitude";
	public static final String BASE_LONGITUDE = "base_longitude";
	public static final String CURRENT_LATITUDE = "current_latitude";
	public static final String CURRENT_LONGITUDE = "current_longitude";
	public static final String GCM_ID = "gcm_id";

	// All columns.
	public static String[] COLUMNS = new String[] { ID, DRIVER_TAG, CELL_ID,
			COMPANY_CODE, NAME, USERID, PASSWORD, STATUS, BASE_LATITUDE,
			BASE_LONGITUDE, CURRENT_LATITUDE, CURRENT_LONGITUDE, GCM_ID };

	// Create table. //
	public static void createTable(SQLiteDatabase database) {
		// Create sql.
		// A autoincrement key field id to store record number.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_DRIVERPROFILE + 
				 "(" + ID + " integer primary key autoincrement, "
				+ CELL_ID + " text not null," + NAME + " text,"
				+ DRIVER_TAG + " text," + COMPANY_CODE + " text," + USERID + " text, "+ PASSWORD + " text, "
				+ STATUS + " text, " + BASE_LATITUDE + " text, " + BASE_LONGITUDE + " text, "
				+ CURRENT_LATITUDE + " text, " + CURRENT_LONGITUDE + " text, "
				+ GCM_ID + " text " + ");";
		database.execSQL(sql);
	}

	// Update Table.
	public static void migrateTable(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(JobTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion + ", which will updgrade the database");
		String sql;
		switch(oldVersion) {
			// There is no break here, so version 12 falls through and also gets the current
			// location columns, e.g. 12 runs three ALTER statements and 14 runs two.
			case 12: 
				//Upgrade inject GCM ID.
				sql = "ALTER TABLE " + TABLE_DRIVERPROFILE + " "
						+ "ADD COLUMN " + GCM_ID + " TEXT";
				database.execSQL(sql);
			case 13:
			case 14:
			case 15:
				sql = "ALTER TABLE " + TABLE_DRIVERPROFILE + " "
						+ "ADD COLUMN " + CURRENT_LATITUDE + " TEXT";
				database.execSQL(sql);
				sql = "ALTER TABLE " + TABLE_DRIVERPROFILE + " "
						+ "ADD COLUMN " + CURRENT_LONGITUDE + " TEXT";
				database.execSQL(sql);
				break;
			default:
				// Before version 12 the columns are not known: the table is made anew.
				database.execSQL("DROP TABLE IF EXISTS " + TABLE_DRIVERPROFILE);
				// All existing driver profile rows are lost on this path.
				createTable(database);
		}
		
	}
}
