/*
 * Opens cdsandroid.db for the provider and builds or upgrades its three tables; SQLiteOpenHelper
 * calls onCreate for a missing file and onUpgrade when the stored version is below 16.
 */
package com.zalvelin.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cdsandroid.db";
	// Increment the database version to execute an upgrade.
	private static final int DATABASE_VERSION = 16;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		DriverProfileTable.createTable(database);
		JobTable.createTable(database);
		ZoneTable.createTable(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Driver profile rows are kept where a migration path exists, while job and zone rows are
		// always discarded.
		DriverProfileTable.migrateTable(db, oldVersion, newVersion);
		JobTable.recreateTable(db, oldVersion, newVersion);
		ZoneTable.recreateTable(db, oldVersion, newVersion);
	}
}
