/*
 * Exposes the driver profile, jobs and zones SQLite tables as a content provider. Each call
 * matches the URI against a fixed set of table and numeric-row patterns and maps the match to a
 * table name from DriverProfileTable, JobTable or ZoneTable. It then runs the operation on the
 * database opened through DatabaseHelper. Queries register their URI for change notifications, and
 * insert, delete and update announce changes on their URI, so cursors handed out earlier can
 * reload. Every SQL failure is logged and reported through the application object before being
 * rethrown.
 */
package com.zalvelin.android.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalvelin.android.CDSApplication;

import java.util.Arrays;
import java.util.HashSet;

public class CDSSQLiteDatabase extends ContentProvider {

	/**
	 * Every URI pattern and public URI below is built from it, so a URI with any other authority
	 * never matches.
	 */
	private static final String AUTHORITY = "com.zalvelin.android.db";

	/**
	 * Match codes returned by URI_MATCHER; each table has a whole-table code and a code for
	 * table/<number>, and the switch statements below pick the table and row filter from them.
	 */
	private static final int DRIVERPROFILE_TABLE = 10;
	private static final int DRIVERPROFILE_TABLE_ROW = 20;
	private static final int JOBS_TABLE = 30;
	private static final int JOBS_TABLE_ROW = 40;
	private static final int ZONES_TABLE = 50;
	private static final int ZONES_TABLE_ROW = 60;
	/**
	 * Built in onCreate; each operation asks it for a writable database, which opens the file and
	 * creates or upgrades the tables on first use.
	 */
	private DatabaseHelper dbHelper;

	public static final Uri DRIVER_PROFILE_URI = Uri.parse("content://"
			+ AUTHORITY + "/driverProfile");

	public static final Uri JOBS_URI = Uri.parse("content://" + AUTHORITY
			+ "/jobs");

	/**
	 * query answers this URI with the job of highest id, not row 1, because the job row case never
	 * reads the trailing number.
	 */
	public static final Uri JOB_URI = Uri.parse("content://" + AUTHORITY
			+ "/jobs/1");

	public static final Uri ZONES_URI = Uri.parse("content://" + AUTHORITY
			+ "/zones");

	/**
	 * Unmatched URIs yield NO_MATCH, which every switch sends to its default branch; the # in the
	 * row patterns matches only a numeric segment, so driverProfile/abc is not a row URI.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// Table.
		URI_MATCHER
				.addURI(AUTHORITY, "driverProfile", DRIVERPROFILE_TABLE);
		// Table row.
		URI_MATCHER.addURI(AUTHORITY, "driverProfile/#",
				DRIVERPROFILE_TABLE_ROW);

		// Table.
		URI_MATCHER.addURI(AUTHORITY, "jobs", JOBS_TABLE);
		// Table row.
		URI_MATCHER.addURI(AUTHORITY, "jobs/#", JOBS_TABLE_ROW);

		// Table.
		URI_MATCHER.addURI(AUTHORITY, "zones", ZONES_TABLE);
		// Table row.
		URI_MATCHER.addURI(AUTHORITY, "zones/#", ZONES_TABLE_ROW);
	}

	@Override
	public boolean onCreate() {
		/*
		 * Creates a new helper object. Note that the database itself isn't
		 * opened until something tries to access it, and it's only created if
		 * it doesn't already exist.
		 */
		dbHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			// Each case sets the table, checks the projection against that table's COLUMNS, and
			// may add a row filter or a default order.
			switch (URI_MATCHER.match(uri)) {

			case DRIVERPROFILE_TABLE:
				checkColumns(projection, DriverProfileTable.COLUMNS);
				qb.setTables(DriverProfileTable.TABLE_DRIVERPROFILE);
				break;

			case DRIVERPROFILE_TABLE_ROW:
				checkColumns(projection, DriverProfileTable.COLUMNS);
				qb.setTables(DriverProfileTable.TABLE_DRIVERPROFILE);
				// The numeric last segment is appended as is, e.g. driverProfile/7 restricts the
				// query to id=7, and the builder ANDs this with any caller selection.
				qb.appendWhere("id=" + uri.getLastPathSegment());
				break;

			case JOBS_TABLE:
				checkColumns(projection, JobTable.COLUMNS);
				qb.setTables(JobTable.TABLE_JOBS);
				// When the caller gives no order, newest rows come first, as the autoincrement id
				// grows with each insert.
				if (TextUtils.isEmpty(sortOrder))
					sortOrder = "id desc";
				break;

			case JOBS_TABLE_ROW:
				checkColumns(projection, JobTable.COLUMNS);
				qb.setTables(JobTable.TABLE_JOBS);
				// Selects the row holding the largest id; the number in the URI is not used here,
				// while delete and update on the same pattern match that number against job_id.
				qb.appendWhere("id=(SELECT MAX (" + JobTable.ID + ") FROM "
						+ JobTable.TABLE_JOBS + ")");
				break;

			case ZONES_TABLE:
				checkColumns(projection, ZoneTable.COLUMNS);
				qb.setTables(ZoneTable.TABLE_ZONES);
				if (TextUtils.isEmpty(sortOrder))
					sortOrder = "id desc";
				break;

			// Also reached by zones/#, which has no case in this switch.
			default:
				throw new SQLException("Failed to query " + uri);
			}
			// groupBy and having are never set; sortOrder may be the default chosen above.
			Cursor cursor = qb.query(dbHelper.getWritableDatabase(), projection,
					selection, selectionArgs, null, null, sortOrder);
			// Ties the cursor to the request URI so that the notifyChange calls in insert, delete
			// and update reach observers of that URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
		} catch (SQLException e) {
			// android.database.SQLException is unchecked, so the default branches above land here
			// too; they are logged and reported, and the rethrow passes the failure on to the
			// caller.
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			getCdsApplication().logException(this.getClass().getSimpleName(),
					"query", e);
			throw e;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			Uri result;
			int uriType = URI_MATCHER.match(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long id;
			switch (uriType) {

			case DRIVERPROFILE_TABLE:
				// Only table URIs accept inserts; a row URI falls to the default branch and
				// throws.
				id = db
						.insert(DriverProfileTable.TABLE_DRIVERPROFILE, null,
								values);
				// Notify any cursors monitoring the database:
				getContext().getContentResolver().notifyChange(uri, null);
				// The returned path has no scheme or authority, e.g. a new row with id 5 gives
				// driverProfile/5; SQLiteDatabase.insert returns -1 on failure, which gives
				// driverProfile/-1.
				result = Uri
						.parse(DriverProfileTable.PATH_DRIVERPROFILE + "/" + id);
				break;

			case JOBS_TABLE:
				id = db.insert(JobTable.TABLE_JOBS, null, values);
				// Notify any cursors monitoring the database:
				getContext().getContentResolver().notifyChange(uri, null);
				result = Uri.parse(JobTable.PATH_JOBS + "/" + id);
				break;

			case ZONES_TABLE:
				id = db.insert(ZoneTable.TABLE_ZONES, null, values);
				// Notify any cursors monitoring the database:
				getContext().getContentResolver().notifyChange(uri, null);
				result = Uri.parse(ZoneTable.PATH_ZONES + "/" + id);
				break;
			default:
				throw new SQLException("Failed to insert row into " + uri);
			}
			return result;
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			// The values are included so the reported failure shows what was being written.
			getCdsApplication().logException(this.getClass().getSimpleName(),
					"insert values=" + values, e);
			throw e;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			int cnt;
			int uriType = URI_MATCHER.match(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch (uriType) {

			case DRIVERPROFILE_TABLE:
				cnt = db.delete(DriverProfileTable.TABLE_DRIVERPROFILE,
						selection, selectionArgs);
				break;

			case DRIVERPROFILE_TABLE_ROW:
				String driverRowId = uri.getLastPathSegment();
				// With no caller selection only the row id is used, and selectionArgs are dropped
				// because the id clause has no placeholders.
				if (TextUtils.isEmpty(selection)) {
					cnt = db.delete(DriverProfileTable.TABLE_DRIVERPROFILE,
							DriverProfileTable.ID + "=" + driverRowId, null);
				} else {
					// Wrapping the caller selection in parentheses keeps an OR inside it from
					// widening the match, e.g. driverProfile/7 with name=? becomes id=7 and
					// (name=?).
					cnt = db.delete(DriverProfileTable.TABLE_DRIVERPROFILE,
							DriverProfileTable.ID + "=" + driverRowId + " and ("
									+ selection + ")", selectionArgs);
				}
				break;

			case JOBS_TABLE:
				cnt = db.delete(JobTable.TABLE_JOBS, selection,
						selectionArgs);
				break;

			case JOBS_TABLE_ROW:
				String jobRowId = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// Job rows are matched on job_id, not on the autoincrement id that query uses.
					cnt = db.delete(JobTable.TABLE_JOBS, JobTable.JOB_ID
							+ "=" + jobRowId, null);
				} else {
					cnt = db
							.delete(JobTable.TABLE_JOBS,
									JobTable.JOB_ID + "=" + jobRowId
											+ " and (" + selection + ")", selectionArgs);
				}
				break;

			case ZONES_TABLE:
				cnt = db.delete(ZoneTable.TABLE_ZONES, selection,
						selectionArgs);
				break;

			case ZONES_TABLE_ROW:
				String zoneRowId = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// Zone rows are matched by comparing zone_name to the number in the URI.
					cnt = db.delete(ZoneTable.TABLE_ZONES,
							ZoneTable.ZONE_NAME + "=" + zoneRowId, null);
				} else {
					cnt = db
							.delete(ZoneTable.TABLE_ZONES,
									ZoneTable.ZONE_NAME + "=" + zoneRowId
											+ " and (" + selection + ")",
									selectionArgs);
				}
				break;

			default:
				throw new SQLException("Failed to delete " + uri);
			}
			// Runs only after a delete that did not throw; observers are told even when cnt is 0.
			getContext().getContentResolver().notifyChange(uri, null);
			return cnt;
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			getCdsApplication().logException(this.getClass().getSimpleName(),
					"delete", e);
			throw e;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		try {
			int cnt = 0;
			int uriType = URI_MATCHER.match(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch (uriType) {

			case DRIVERPROFILE_TABLE:
				cnt = db.update(DriverProfileTable.TABLE_DRIVERPROFILE,
						values, where, whereArgs);
				break;

			case DRIVERPROFILE_TABLE_ROW:
				String driverRowId = uri.getLastPathSegment();
				if (TextUtils.isEmpty(where)) {
					cnt = db.update(DriverProfileTable.TABLE_DRIVERPROFILE,
							values, DriverProfileTable.ID + "=" + driverRowId, null);
				} else {
					cnt = db.update(DriverProfileTable.TABLE_DRIVERPROFILE,
							values, DriverProfileTable.ID + "=" + driverRowId + " and ("
									+ where + ")", whereArgs);
				}
				break;

			case JOBS_TABLE:
				cnt = db.update(JobTable.TABLE_JOBS, values, where,
						whereArgs);
				break;

			case JOBS_TABLE_ROW:
				String jobRowId = uri.getLastPathSegment();
				if (TextUtils.isEmpty(where)) {
					cnt = db.update(JobTable.TABLE_JOBS, values,
							JobTable.JOB_ID + "=" + jobRowId, null);
				} else {
					cnt = db
							.update(JobTable.TABLE_JOBS,
									values,
									JobTable.JOB_ID + "=" + jobRowId
											+ " and (" + where + ")", whereArgs);
				}
				break;

			case ZONES_TABLE:
				cnt = db.update(ZoneTable.TABLE_ZONES, values, where,
						whereArgs);
				break;

			case ZONES_TABLE_ROW:
				String zoneRowId = uri.getLastPathSegment();
				if (TextUtils.isEmpty(where)) {
					cnt = db.update(ZoneTable.TABLE_ZONES, values,
							ZoneTable.ZONE_NAME + "=" + zoneRowId, null);
				} else {
					cnt = db.update(ZoneTable.TABLE_ZONES, values,
							ZoneTable.ZONE_NAME + "=" + zoneRowId + " and ("
									+ where + ")", whereArgs);
				}
				break;

			default:
				throw new SQLException("Failed to update " + uri);
			}
			// As in delete, observers of this URI are told after any update that did not throw,
			// whatever the row count.
			getContext().getContentResolver().notifyChange(uri, null);
			return cnt;
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			getCdsApplication().logException(this.getClass().getSimpleName(),
					"update values=" + values, e);
			throw e;
		}
	}

	/**
	 * Validates that the caller only asks for columns we actually have.
	 * 
	 * @param projection
	 *            an array of requested columns or null.
	 * @param availableColumns
	 *            an array of columns we actually have as defined by contract.
	 * @throws IllegalArgumentException
	 *             if some column is asked for that isn't available.
	 */
	private void checkColumns(String[] projection, String[] availableColumns) {
		try {
			// A null projection means all columns and passes unchecked.
			if (projection != null) {
				// Sets ignore order and duplicates, so only whether each requested name appears in
				// the table's COLUMNS matters, e.g. {id, id, name} passes for the driver profile.
				HashSet<String> requestedColumns = new HashSet<String>(
						Arrays.asList(projection));
				HashSet<String> availableColumnsSet = new HashSet<String>(
						Arrays.asList(availableColumns));
				// Check if all columns asked for are available.
				if (!availableColumnsSet.containsAll(requestedColumns)) {
					String msg = "IllegalArgumentException projection="
							+ projection + " Available=" + availableColumns;
					Log.e(this.getClass().getSimpleName(), msg);
					getCdsApplication().logException(
							this.getClass().getSimpleName(), "checkColumns",
							new Exception(msg));
					// Thrown after logging and reporting, so the query never reaches the database.
					throw new IllegalArgumentException(
							"Unknown columns in projection");
				}
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			getCdsApplication().logException(this.getClass().getSimpleName(),
					"checkColumns", e);
			throw e;
		}
	}

	/**
	 * Gives the provider the application singleton that its failure reporting goes through.
	 */
	public CDSApplication getCdsApplication() {
		return CDSApplication.getInstance();
	}
}
