/*
 * Defines the jobs table: its name, the column names callers read and write, the full column list
 * the provider checks projections against, and the DDL that builds it. A job holds a pickup
 * address, up to eleven numbered destination addresses, customer details and status, all stored as
 * text. DatabaseHelper calls createTable on a new database and recreateTable on any upgrade, which
 * drops the table and all its rows before building it again.
 */
package com.zalvelin.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class JobTable {
	// Database table
	public static final String TABLE_JOBS = "jobs";
	/**
	 * Joined with the new row id to form the Uri returned by the provider's insert, e.g. jobs/12.
	 */
	public static final String PATH_JOBS = "jobs";

	// Column names in table
	public static final String ID = "id";
	/**
	 * Text key that the provider's jobs/# delete and update match against; it is separate from the
	 * autoincrement id that orders queries.
	 */
	public static final String JOB_ID = "job_id";
	public static final String FROM_HOUSE_NO = "from_house_no";
	public static final String FROM_STREET = "from_street";
	public static final String FROM_POSTCODE = "from_postcode";
	public static final String TO_LOCATION_NO = "to_location_no";

	/**
	 * Destination slots 1 to 11 share a house number, street and postcode pattern, and only the
	 * first postcode is declared not null.
	 */
	public static final String TO_HOUSE_NO1 = "to_house_no1";
	public static final String TO_STREET1 = "to_street1";
	public static final String TO_POSTCODE1 = "to_postcode1";

	public static final String TO_HOUSE_NO2 = "to_house_no2";
	public static final String TO_STREET2 = "to_street2";
	public static final String TO_POSTCODE2 = "to_postcode2";

	public static final String TO_HOUSE_NO3 = "to_house_no3";
	public static final String TO_STREET3 = "to_street3";
	public static final String TO_POSTCODE3 = "to_postcode3";

	public static final String TO_HOUSE_NO4 = "to_house_no4";
	public static final String TO_STREET4 = "to_street4";
	public static final String TO_POSTCODE4 = "to_postcode4";

	public static final String TO_HOUSE_NO5 = "to_house_no5";
	public static final String TO_STREET5 = "to_street5";
	public static final String TO_POSTCODE5 = "to_postcode5";

	public static final String TO_HOUSE_NO6 = "to_house_no6";
	public static final String TO_STREET6 = "to_street6";
	public static final String TO_POSTCODE6 = "to_postcode6";

	public static final String TO_HOUSE_NO7 = "to_house_no7";
	public static final String TO_STREET7 = "to_street7";
	public static final String TO_POSTCODE7 = "to_postcode7";

	public static final String TO_HOUSE_NO8 = "to_house_no8";
	public static final String TO_STREET8 = "to_street8";
	public static final String TO_POSTCODE8 = "to_postcode8";

	public static final String TO_HOUSE_NO9 = "to_house_no9";
	public static final String TO_STREET9 = "to_street9";
	public static final String TO_POSTCODE9 = "to_postcode9";

	public static final String TO_HOUSE_NO10 = "to_house_no10";
	public static final String TO_STREET10 = "to_street10";
	public static final String TO_POSTCODE10 = "to_postcode10";

	public static final String TO_HOUSE_NO11 = "to_house_no11";
	public static final String TO_STREET11 = "to_street11";
	public static final String TO_POSTCODE11 = "to_postcode11";

	public static final String CUSTOMER_NAME = "customer_name";
	public static final String CUSTOMER_PHONE = "customer_phone";
	public static final String JOB_TYPE = "job_type";
	public static final String PICKUP_TIME = "pickup_time";
	public static final String CHARGES = "charges";
	public static final String COMMENTS = "comments";
	/**
	 * Stored as text like every column here, so sorting on it compares strings, not numbers.
	 */
	public static final String TIMESTAMP = "timestamp";
	public static final String STATUS = "status";

	/**
	 * Every column in table order, 47 names; a query naming anything outside this list is rejected
	 * by the provider before the database is touched, so it must stay in step with createTable.
	 */
	public static String[] COLUMNS = new String[] { ID, JOB_ID, FROM_HOUSE_NO,
			FROM_STREET, FROM_POSTCODE, TO_LOCATION_NO, TO_HOUSE_NO1,
			TO_STREET1, TO_POSTCODE1, TO_HOUSE_NO2, TO_STREET2, TO_POSTCODE2,
			TO_HOUSE_NO3, TO_STREET3, TO_POSTCODE3, TO_HOUSE_NO4, TO_STREET4,
			TO_POSTCODE4, TO_HOUSE_NO5, TO_STREET5, TO_POSTCODE5, TO_HOUSE_NO6,
			TO_STREET6, TO_POSTCODE6, TO_HOUSE_NO7, TO_STREET7, TO_POSTCODE7,
			TO_HOUSE_NO8, TO_STREET8, TO_POSTCODE8, TO_HOUSE_NO9, TO_STREET9,
			TO_POSTCODE9, TO_HOUSE_NO10, TO_STREET10, TO_POSTCODE10,
			TO_HOUSE_NO11, TO_STREET11, TO_POSTCODE11, CUSTOMER_NAME,
			CUSTOMER_PHONE, JOB_TYPE, PICKUP_TIME, CHARGES, COMMENTS, 
			STATUS, TIMESTAMP  };

	// Create table. //
	public static void createTable(SQLiteDatabase database) {
		// Create sql.
		// A autoincrement key field id to store record number.
		String sql = "CREATE TABLE " + TABLE_JOBS + "(" + ID
				+ " integer primary key autoincrement, "
				// FROM
				+ JOB_ID + " TEXT not null, " + FROM_HOUSE_NO + " TEXT,"
				+ FROM_STREET + " text," + FROM_POSTCODE + " TEXT not null,"
				// TO
				+ TO_LOCATION_NO + " TEXT," + TO_HOUSE_NO1 + " TEXT,"
				+ TO_STREET1 + " TEXT," + TO_POSTCODE1 + " TEXT not null,"

				+ TO_HOUSE_NO2 + " TEXT," + TO_STREET2 + " TEXT,"
				+ TO_POSTCODE2 + " TEXT," + TO_HOUSE_NO3 + " TEXT,"
				+ TO_STREET3 + " TEXT," + TO_POSTCODE3 + " TEXT,"

				+ TO_HOUSE_NO4 + " TEXT," + TO_STREET4 + " TEXT,"
				+ TO_POSTCODE4 + " TEXT," + TO_HOUSE_NO5 + " TEXT,"
				+ TO_STREET5 + " TEXT," + TO_POSTCODE5 + " TEXT,"

				+ TO_HOUSE_NO6 + " TEXT," + TO_STREET6 + " TEXT,"
				+ TO_POSTCODE6 + " TEXT," + TO_HOUSE_NO7 + " TEXT,"
				+ TO_STREET7 + " TEXT," + TO_POSTCODE7 + " TEXT,"

				+ TO_HOUSE_NO8 + " TEXT," + TO_STREET8 + " TEXT,"
				+ TO_POSTCODE8 + " TEXT," + TO_HOUSE_NO9 + " TEXT,"
				+ TO_STREET9 + " TEXT," + TO_POSTCODE9 + " TEXT,"

				+ TO_HOUSE_NO10 + " TEXT," + TO_STREET10 + " TEXT,"
				+ TO_POSTCODE10 + " TEXT," + TO_HOUSE_NO11 + " TEXT,"
				+ TO_STREET11 + " TEXT," + TO_POSTCODE11 + " TEXT,"
				+ CUSTOMER_NAME + " TEXT," + CUSTOMER_PHONE
				+ " text," + JOB_TYPE + " TEXT,"
				+ PICKUP_TIME + " text," + CHARGES
				+ " TEXT," + COMMENTS + " text," + STATUS + " TEXT,"
				+ TIMESTAMP + " TEXT " + ");";
		// Plain CREATE TABLE fails if jobs already exists, so it runs only on a new database or
		// after recreateTable's drop; inserts missing job_id, from_postcode or to_postcode1 fail
		// on their not null constraints.
		database.execSQL(sql);
	}

	// Update Table.
	public static void recreateTable(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(JobTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion + ", "
				+ "which will destroy all old data");
		// Every job row is discarded on any upgrade; the version numbers are only logged.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_JOBS);
		createTable(database);
	}
}
