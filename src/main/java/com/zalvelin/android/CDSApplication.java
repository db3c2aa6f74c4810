/*
 * Keeps the driver app's shared state in static fields: the driver profile, credentials, status,
 * the current job, cached job maps, zones, dialogs and services. Most of this is mirrored to rows
 * behind the CDSSQLiteDatabase content URIs. Getters reload lazily from the content provider when
 * a cached field is null or zero, through refreshDriverProfile, refreshJob and refreshZones.
 * Writers such as updateDriverStatus, saveDriverProfile, updateJob and saveZones set the static
 * field first and then write the row. The class also runs a fixed-rate heartbeat and handles wake
 * locks, progress dialogs, notifications, geocoding for navigation and ad placement, reporting
 * failures to Mint through logException. onCreate must run first so that instance, crash reporting
 * and the notification manager are in place.
 */
package com.zalvelin.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.android.client.CDSScheduler;
import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;
import com.zalvelin.android.db.CDSSQLiteDatabase;
import com.zalvelin.android.task.LoginRefreshTask;
import com.zalvelin.android.task.ScheduledTask;
import com.zalvelin.model.Address;
import com.zalvelin.model.BusyState;
import com.zalvelin.model.Contact;
import com.zalvelin.model.Driver;
import com.zalvelin.model.GeoPoint;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.LockState;
import com.zalvelin.model.PaymentType;
import com.zalvelin.model.SyncType;
import com.zalvelin.model.ZoneEntry;
import com.zalvelin.model.error.ServiceException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

//ACRA annotations
@ReportsCrashes(formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_BUGSENSE_API_KEY",
mailTo = "crash-reports@mail.example",
mode = ReportingInteractionMode.SILENT)

public class CDSApplication extends Application {

	/**
	 * Set to the running application in onCreate; getInstance only constructs an object itself
	 * when onCreate has not yet run.
	 */
	private static CDSApplication instance;

	// This is the uri we work with in CDSApplication
	protected static Uri driverProfileUri;
	/**
	 * Replaced by restoreUris and by every successful or failed job insert in writeJobRow;
	 * driverProfileUri is likewise replaced by restoreUris and by the insert in writeDriverRow.
	 */
	protected static Uri jobUri;
	/**
	 * Each refresh method reassigns these shared cursors on every query and closes them once the
	 * rows have been read.
	 */
	private static Cursor driverCursor;
	private static Cursor jobCursor;
	private static Activity currentActivity = null;
	private static String userId = null;
	/**
	 * A value of exactly 0 means "not loaded", so the base and current coordinate getters call
	 * refreshDriverProfile(true) whenever they see 0, including for a real coordinate of 0.
	 */
	private static double baseLatitude = 0;
	private static double baseLongitude = 0;
	private static double currentLatitude = 0;
	private static double currentLongitude = 0;
	private static String password = null;
	private static Driver driver = null;
	/**
	 * Filled only by refreshJobs and set to null again by onLowMemory; getJobsByStatus returns
	 * null both when the map is unloaded and when a status has no jobs.
	 */
	private static HashMap<JobSendStatus, ArrayList<Job>> jobsByStatus = null;
	/**
	 * Keyed by pickup date, so when two jobs share a date the one read later from the cursor
	 * replaces the earlier one.
	 */
	private static HashMap<java.util.Date, Job> jobsByDate = null;
	private static Job currentJob = null;
	/**
	 * Drives isDriverLoggedIn and hasActiveJob; it is persisted as the enum name in the
	 * driver_status column and parsed back with JobAction.valueOf.
	 */
	private static JobAction driverStatus = null;
	private static ContentResolver resolver = null;
	private static ArrayList<ZoneEntry> zones;
	private static Cursor zoneCursor;
	/**
	 * Holds the timestamp of the last zone row read by refreshZones, or the one passed to
	 * saveZones.
	 */
	private static String zoneTimestamp;
	/**
	 * Starts non-null, but onLowMemory sets it to null, so reads must go through getNotifications,
	 * which recreates an empty list.
	 */
	private static ArrayList<Contact> notifications = new ArrayList<Contact>();
	/**
	 * Cleared by updateDriverStatus on UNPLOT or LOGOUT and by every stopHeartbeat call.
	 */
	private static Long sessionId = null;
	/**
	 * Reset to 0 together with the session id when the driver status becomes UNPLOT or LOGOUT.
	 */
	protected static long heartbeatCount = 0;
	public static CDSPositionTracker positionTracker;
	public static ProgressDialog loginDialog = null;
	protected static ProgressDialog progressDialog = null;
	public static ProgressDialog serverUpdateDialog = null;
	public static LatLng baseLatLng;
	public static LatLng pickupLatLng;
	/**
	 * geocodeDrop appends to this list in drop-address order, but only for addresses that
	 * resolved; startNavigation inspects its first and last entries.
	 */
	public static ArrayList<LatLng> dropLatLngs = new ArrayList<LatLng>();
	public static ProgressDialog logoutDialog = null;
	public static Intent listenerIntent;
	/**
	 * The catch blocks in this class store 5 here, and the Throwable branch of sendRegistrationId
	 * stores 6.
	 */
	public static int errorState = 0;
	public static Intent positionTrackerIntent;
	public static Intent gcmIntent;
	public static WakefulIntentService listenerService;
	public static Service positionTrackerService;
	public static Service gcmService;
	public static Service backgroundService;
	private static NotificationManager notificationManager;
	private static CDSAndroidClient cdsClient;
	/**
	 * heartbeatExecutor and heartbeatFuture are swapped out under heartbeatLock in stopHeartbeat;
	 * startHeartbeat takes the same lock before scheduling.
	 */
	private static ScheduledExecutorService heartbeatExecutor = null;
	private static ScheduledFuture heartbeatFuture = null;
	private static final Object heartbeatLock = new Object();

	protected static Long sessionTime = null;
	/**
	 * Starts as an empty string; setGcmId ignores null and empty values, so once an id is stored
	 * it is never cleared by this class.
	 */
	protected static String gcmId = "";
	public static GoogleCloudMessaging gcm;
	public static AtomicInteger requestCounter = new AtomicInteger();
	public static String registrationId = null;
	/**
	 * Created on the first startHeartbeat call and reused by every later restart.
	 */
	private static CDSScheduler heartbeatScheduler;

	/* getInstance is used to make sure that only a single object instance of the CDSApplication is returned 
    during the life cycle of the application. This function is static because code trying to access it 
    may not have the instance of the object. */

	public static CDSApplication getInstance() {
		// The null check means a second call returns the same object that onCreate assigned,
		// rather than constructing another one.
		if (instance == null)
			instance = new CDSApplication();
		return instance;
	}

	/* peekInstance is used to retrieve instance of the object without creating a new one as getInstance does.
    In other words, this function will return a null pointer instead of creating a new object if we try accessing
    without prior use of getInstance.*/

	public static CDSApplication peekInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before crash reporting starts, so getInstance already returns this object
		// during the rest of startup.
		instance = this;

		// Mint is started before ACRA. ACRA's mode is then forced to SILENT at runtime; if setMode
		// throws, the exception goes to Mint and the config is set back unchanged.
		startCrashReporting();
		// The following line triggers the initialization of ACRA
		ACRA.init(this);		 
		ACRAConfiguration config = ACRA.getConfig();
		try {
			config.setMode(ReportingInteractionMode.SILENT);
		} catch (ACRAConfigurationException e) {
			logException("CDSApplication", "onCreate", e);
		}
		ACRA.setConfig(config);

		// Get Notification Manager
		if (notificationManager == null) {
			// Cached from the application object here, so getNotificationManager only needs a
			// foreground activity when this lookup did not happen.
			notificationManager = ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE));
		}
		
        // Also called from onConfigurationChanged and onLowMemory, so every configuration change
        // asks the system to stop other apps' background processes.
        killBackgroundApps();
	}

	public void killBackgroundApps(){
		// Kill Background Running Applications (non-system apps other than this one).
        try{
            // With flags 0 the package manager returns every installed application; the outer
            // catch swallows any Exception or Error, so a failure here never stops onCreate.
            List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);		    
		    ActivityManager mManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		    for (ApplicationInfo packageInfo : packages) {
		     // FLAG_SYSTEM is bit 0, which has the value 1, so the masked result is 1 exactly for
		     // system packages, and those are skipped.
		     if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
		     continue;		
		     }
		     // Skips this app's own package, so its own processes are not killed.
		     if (packageInfo.packageName.equals(ActivityNames.packageName)) {
		     continue;
		     }
		      // Failures for a single package are swallowed so the loop goes on with the remaining
		      // packages.
		      try
		      {
		       mManager.killBackgroundProcesses(packageInfo.packageName);
		      }
		      catch(Exception ex)
		      {}

		    }
        }
        catch(Exception e){}catch(Error err){}
	    
	}
	
	// Locking is not implemented; the device is always reported as unlocked.
	public static boolean isLocked() {
		 // Because this is constant, logException, showNotification and addAdvert always take
		 // their unlocked branch.
		 return false;
	}

	public void startCrashReporting() {
		try {
			// Any Exception or Error from Mint's start is only written to logcat, so startup
			// continues without crash reporting.
			Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		} catch(Exception e){
	    	if(e.getMessage() != null)
	    		Log.e("CDSApplication", e.getMessage());
	    }
		catch(Error err){
	    	if(err.getMessage() != null)
	    		Log.e("CDSApplication", err.getMessage());
	    }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		killBackgroundApps();
	}

	@Override
	public void onLowMemory() {
		
		// Drops the cached job maps, driver, current job, notifications and client. Each comes
		// back lazily: the driver via getDriver's refresh, notifications via getNotifications and
		// the client via getCdsClient. The job maps stay null until refreshJobs runs, and
		// hasActiveJob is false until a current job is set again.
		killBackgroundApps();
		
		if (jobsByStatus != null)
			jobsByStatus.clear();
		if (jobsByDate != null)
			jobsByDate.clear();
		jobsByStatus = null;
		jobsByDate = null;
		driver = null;
		currentJob = null;
		if (notifications != null)
			notifications.clear();
		notifications = null;
		cdsClient = null;
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	// Lazily obtains the ContentResolver used to retrieve data from the content providers

	public ContentResolver getResolver(){
		// Created once from the application's own resolver; every provider query and write in this
		// class goes through this cached instance.
		if (resolver==null)
			setResolver(getContentResolver());
		return resolver;
	}

	public static void setResolver(ContentResolver resolver) {
		CDSApplication.resolver = resolver;
	}	

	// getCurrentActivity returns the activity currently on foreground,
	// starting the splash activity if none is set while the driver is logged in

	public synchronized Activity getCurrentActivity() {
		// Same as findActivity(true), so a missing activity is reported to Mint after the splash
		// launch.
		return findActivity(true);
	}
	
	public synchronized Activity findActivity(boolean showError) {

		// The splash activity is launched only when no activity is registered and the driver
		// counts as logged in; isDriverLoggedIn may itself reload the profile.
		// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
		// not from an activity.
		if (currentActivity == null && isDriverLoggedIn()) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(ActivityNames.packageName, ActivityNames.cdsSplashActivityName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			// The one-second sleep gives the splash activity time to call setCurrentActivity. That
			// static method locks the class object, not this instance, so it is not blocked by
			// this synchronized method. The result can still be null after the wait.
			try{ SystemClock.sleep(1000); }
			catch (Exception e) { logException("CDSApplication", "getCurrentActivity", e); }
			if (showError && currentActivity == null)
				logException("CDSApplication", "getCurrentActivity", new ServiceException("Current Activity was null"));				
		}

		return currentActivity;
	}

	/**
	 * @param act The activity which is currently on foreground.
	 */

	public static synchronized void setCurrentActivity(Activity act) {
		// Activities register themselves here; findActivity depends on this call to know which
		// activity is in the foreground.
		currentActivity = act;
	}

	public CDSPositionTracker getPositionTracker() {
		// Built with the foreground activity, so the first call may launch the splash screen
		// through getCurrentActivity; initPositionTracker builds it with the application object
		// instead.
		if (positionTracker==null)
			positionTracker = new CDSPositionTracker(getCurrentActivity());
		return positionTracker;
	}

	public synchronized Driver getDriver() {
		// A forced reload runs only while no driver is cached; if the profile table has no row the
		// result stays null.
		if(driver==null)
			refreshDriverProfile(Boolean.TRUE);
		return driver;
	}

	private static synchronized void setDriver(Driver mDriver) {
		driver = mDriver;
	}

	/**
	 * Returns the cached list itself, so a caller that changes it also changes the cache until the
	 * next refreshJobs replaces the map.
	 */
	public static synchronized ArrayList<Job> getJobsByStatus(JobSendStatus status) {
		if (jobsByStatus != null)
		{
			if(jobsByStatus.containsKey(status))
				return jobsByStatus.get(status);
			else
				return null;
		}
		return null;
	}

	public static synchronized void setJobsByStatus(HashMap<JobSendStatus,ArrayList<Job>> map) {
		jobsByStatus = map;
	}

	/**
	 * Unlike the status lookup this method is not synchronized; it returns null when the map is
	 * unloaded or has no job for that exact date.
	 */
	public static Job getJobByDate(java.util.Date date) {
		if (jobsByDate != null)
			if(jobsByDate.containsKey(date))
				return jobsByDate.get(date);
		return null;
	}

	public static void setJobsByDate(HashMap<java.util.Date,Job> map) {
		jobsByDate = map;
	}

	public static void setZones(ArrayList<ZoneEntry> list, String timestamp) {
		zones = list;
		zoneTimestamp = timestamp;
	}

	public ArrayList<ZoneEntry> getZones() {
		// An empty zones table yields an empty list rather than null, so the reload happens only
		// once until setZones stores null.
		if(zones==null)
			refreshZones();
		return zones;
	}

	public static String getZoneTimestamp() {
		return zoneTimestamp;
	}

	public static synchronized Job getCurrentJob(){
		return currentJob;
	}	

	public static synchronized void setCurrentJob(Job mCurrentJob) {
		currentJob = mCurrentJob;
	}

	/**
	 * True only when a current job is set and the status is ACCEPTED, ATPICKUP or POB. For
	 * example, a stored job with status LOGOUT gives false.
	 */
	public static synchronized boolean hasActiveJob() {
		return getCurrentJob() != null ? 
				driverStatus==JobAction.ACCEPTED || 
				driverStatus==JobAction.ATPICKUP ||
				driverStatus==JobAction.POB
				: false;
	}

	public synchronized JobAction getDriverStatus() {
		// A forced profile reload happens only while the status is null; it leaves the status null
		// if the table is empty or the stored name fails to parse.
		if(driverStatus==null)
			refreshDriverProfile(Boolean.TRUE);
		return driverStatus;
	}

	public static synchronized void setDriverStatus(JobAction mDriverStatus){
		driverStatus = mDriverStatus;
	}

	public static synchronized ArrayList<Contact> getNotifications() {
		if (notifications==null)
			notifications = new ArrayList<Contact>();
		return notifications;
	}

	public static synchronized void addNotification(Contact driver){
		getNotifications().add(driver);
	}

	public String getCdsUserId() {
		// Same lazy rule as getDriver: a null user id forces a profile reload first.
		if(userId==null)
			refreshDriverProfile(Boolean.TRUE);
		return userId;
	}

	// Returns the cached user id without reloading the driver profile
	public static String peekUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		CDSApplication.userId = userId;
	}

	public String getPassword() {
		if(password==null)
			refreshDriverProfile(Boolean.TRUE);
		return password;
	}

	public static void setPassword(String password) {
		CDSApplication.password = password;
	}

	public double getBaseLatitude() {
		// A stored base latitude of 0 makes every call reload the profile.
		if(baseLatitude==0)
			refreshDriverProfile(Boolean.TRUE);
		return baseLatitude;
	}

	public static void setBaseLatitude(double baseLatitude) {
		CDSApplication.baseLatitude = baseLatitude;
	}

	public double getBaseLongitude() {
		if(baseLongitude==0)
			refreshDriverProfile(Boolean.TRUE);
		return baseLongitude;
	}

	public static void setBaseLongitude(double baseLongitude) {
		CDSApplication.baseLongitude = baseLongitude;
	}

	public double getCurrentLatitude() {
		// refreshDriverProfile leaves current_latitude untouched when the column is empty, so
		// without a saved position every call repeats the forced reload.
		if(currentLatitude==0)
			refreshDriverProfile(Boolean.TRUE);
		return currentLatitude;
	}

	public static void setCurrentLatitude(double latitude) {
		CDSApplication.currentLatitude = latitude;
	}

	public double getCurrentLongitude() {
		if(currentLongitude==0)
			refreshDriverProfile(Boolean.TRUE);
		return currentLongitude;
	}

	public static void setCurrentLongitude(double longitude) {
		CDSApplication.currentLongitude = longitude;
	}

	public static synchronized Long getSessionId() {
		return sessionId;
	}

	public static synchronized void setSessionId(Long sessionId) {
		CDSApplication.sessionId = sessionId;
	}

	public static long getHeartbeatCount() {
		return heartbeatCount;
	}

	public static void setHeartbeatCount(long heartbeatCount) {
		CDSApplication.heartbeatCount = heartbeatCount;
	}

	public static void incrementHeartbeatCount() {
		// Plain increment on a static long; updateDriverStatus resets the count to 0 on UNPLOT or
		// LOGOUT.
		heartbeatCount++;
	}

	public boolean isDriverLoggedIn() {
		// Logged in means any status other than null, LOGOUT or UNPLOT. Each of the three
		// getDriverStatus calls may trigger a reload while the status is null.
		return getDriverStatus() != null && getDriverStatus() != JobAction.LOGOUT && getDriverStatus() != JobAction.UNPLOT;
	}

	public synchronized void restoreUris(Activity act, Bundle savedState){
		try{      	
			// Intent extras take precedence. When extras exist but lack these keys, both URIs
			// become null and the saved state is not consulted.
			Bundle extras = act.getIntent().getExtras();
			if (extras != null) {
				driverProfileUri = (Uri) extras.getParcelable("vnd.android.cursor.item/driverProfile");
				jobUri = (Uri) extras.getParcelable("vnd.android.cursor.item/job");
			} else {
				driverProfileUri = (savedState==null) ? null : (Uri) savedState.getParcelable("vnd.android.cursor.item/driverProfile");
				jobUri = (savedState==null) ? null : (Uri) savedState.getParcelable("vnd.android.cursor.item/job");
			}
			// Reload the cached driver profile and job from the database
			refreshDriverProfile(Boolean.FALSE);
			refreshJob(Boolean.FALSE);
		}
		catch (Exception e) {
			if(e.getMessage() != null)
				Log.e("CDSApplication", "refreshCDSCache " + e.getMessage());
			NotificationSound.play(SoundType.INTERNETERROR, "CDSAndroidClient exception while refeshing Cache!");
			logException("CDSApplication", "refreshCDSCache", e);
		}		
	}

	/**
	 * The query runs when forced, or when any of these cached values is missing or, for base
	 * coordinates, exactly 0.
	 */
	public synchronized void refreshDriverProfile(boolean forceRefresh){
		try{
			if(forceRefresh || userId == null || password == null || driverStatus == null || driver == null
					|| baseLatitude==0 || baseLongitude==0)
				if(getResolver()!=null){
					String[] projection = {
							"driver_tag",
							"cell_id",
							"company_code",
							"name",
							"userId",
							"password",
							"driver_status",
							"base_latitude",
							"base_longitude",
							"current_latitude",
							"current_longitude",
							"gcm_id"  };

					// Get the driver profile table
					driverCursor =  getResolver().query(CDSSQLiteDatabase.DRIVER_PROFILE_URI, 
							projection, null, null, null);  

					// Did we get a driver profile from the CDS database
					if (driverCursor!=null) {

						// Extract the main fields we are interested in
						if(driverCursor.moveToLast()) {

							// These locals have the same names as the static fields and hide them
							// inside this block, which is why the values are stored through the
							// setters below.
							String driverTag = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"driver_tag"));

							String cellId = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"cell_id"));

							String companyCode = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"company_code"));

							String name = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"name"));

							String userId = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"userId"));

							String password = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"password"));

							String driverStatus = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"driver_status"));

							String baseLatitude = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"base_latitude"));

							String baseLongitude = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"base_longitude"));

							
							String currentLatitude = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"current_latitude"));

							String currentLongitude = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"current_longitude"));

							String gcmId = driverCursor.getString(
									driverCursor.getColumnIndexOrThrow(
											"gcm_id"));
							
							// Fields are set in this order. If a parse below throws, for example a
							// null or empty base_latitude, the earlier fields keep their new
							// values and the later ones keep their old ones.
							setUserId(userId);
							setPassword(password);
							// An unknown status name throws IllegalArgumentException, and a null
							// one NullPointerException; the latter lands in the catch that reports
							// a missing database.
							setDriverStatus(JobAction.valueOf(driverStatus));
							setDriver(new Driver(cellId, companyCode, driverTag, name));
							setBaseLatitude(Double.parseDouble(baseLatitude));
							setBaseLongitude(Double.parseDouble(baseLongitude));
							// Current coordinates are optional. For example, a stored "51.5"
							// becomes 51.5, while an empty or null column keeps the previous
							// in-memory value.
							if (currentLatitude!=null && !currentLatitude.equals("")) 
								setCurrentLatitude(Double.parseDouble(currentLatitude));
							if (currentLongitude!=null && !currentLongitude.equals("")) 
								setCurrentLongitude(Double.parseDouble(currentLongitude));
							// An empty gcm_id leaves the previous id in place, because setGcmId
							// ignores empty values.
							setGcmId(gcmId);
						}
						driverCursor.close();
					}
				}
		}
		catch(NullPointerException e){
			if(e.getMessage() != null)
				Log.e("CDSApplication", "refreshDriverProfile " + e.getMessage());
			NotificationSound.play(SoundType.INTERNETERROR, "SQLLite Database coulnt be found!");
			logException("CDSApplication", "refreshDriverProfile ", e);
		}
		catch (Exception e) {
			if(e.getMessage() != null)
				Log.e("CDSApplication", "refreshDriverProfile " + e.getMessage());
			NotificationSound.play(SoundType.INTERNETERROR, "Exception while refeshing Cache!");
			logException("CDSApplication", "refreshDriverProfile", e);
		}
		finally {
			// The finally block also closes the cursor when a parse throws before the close inside
			// the try is reached.
			if (driverCursor != null)
				driverCursor.close();
		}
	}

	/**
	 * Forced from updateJob. Otherwise it runs only when the driver has an active status but no
	 * current job is cached, and getDriverStatus may reload the profile first.
	 */
	public synchronized void refreshJob(boolean forceRefresh){
		try{
			if(forceRefresh || 
					(getDriverStatus() != null && 
					(driverStatus == JobAction.ACCEPTED ||
					driverStatus == JobAction.ATPICKUP ||
					driverStatus == JobAction.POB)
					&& getCurrentJob() == null))
				if(getResolver()!=null){
					String[] projection = {
							"job_id",
							"from_house_no",
							"from_street",
							"from_postcode",
							"to_location_no",
							"to_house_no1", "to_street1", "to_postcode1",
							"to_house_no2", "to_street2", "to_postcode2",
							"to_house_no3", "to_street3", "to_postcode3",
							"to_house_no4", "to_street4", "to_postcode4",
							"to_house_no5", "to_street5", "to_postcode5",
							"to_house_no6", "to_street6", "to_postcode6",
							"to_house_no7", "to_street7", "to_postcode7",
							"to_house_no8", "to_street8", "to_postcode8",
							"to_house_no9", "to_street9", "to_postcode9",
							"to_house_no10", "to_street10", "to_postcode10",
							"to_house_no11", "to_street11", "to_postcode11",
							"customer_name",
							"customer_phone",
							"job_type",
							"pickup_time",
							"charges",
							"comments",
							"status",
							"timestamp"
					};

					// Get the current job table
					jobCursor =  getResolver().query(CDSSQLiteDatabase.JOB_URI, projection, null, null, null);  

					// Did we get a job from the CDS database
					if (jobCursor!=null) {

						// Extract the main fields we are interested in
						if(jobCursor.moveToFirst()){
							// Only the first row of JOB_URI is read, which is a different URI from
							// the JOBS_URI table that refreshJobs scans.
							String jobId = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"job_id"));

							String fromHouseNo = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"from_house_no"));

							String fromStreet = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"from_street"));

							String fromPostcode = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"from_postcode"));
							
							String toLocationNo = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"to_location_no"));
							
							Address fromAddress = new Address(fromHouseNo, fromStreet, fromPostcode);
							// to_location_no gives how many drop slots to read. For example, "2"
							// reads to_house_no1 to to_postcode2; "0" yields an empty array; a
							// count above 11 asks for a column outside the projection, and that
							// exception is caught below.
							int size = Integer.parseInt(toLocationNo);
							Address[] toAddresses = new Address[size];
							for(int i = 0; i < size; i++){
								String toHouseNo = jobCursor.getString(
										jobCursor.getColumnIndexOrThrow(
												"to_house_no" + (i+1)));
								String toStreet = jobCursor.getString(
										jobCursor.getColumnIndexOrThrow(
												"to_street" + (i+1)));
								String toPostcode = jobCursor.getString(
										jobCursor.getColumnIndexOrThrow(
												"to_postcode" + (i+1)));
								toAddresses[i] = new Address(toHouseNo, toStreet, toPostcode);
							}

							String customerName = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"customer_name"));

							String customerPhone = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"customer_phone"));

							String jobType = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"job_type"));

							String pickupTime = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"pickup_time"));

							String charges = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"charges"));

							String comments = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"comments"));
							
							String status = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"status"));
							
							String timestamp = jobCursor.getString(
									jobCursor.getColumnIndexOrThrow(
											"timestamp"));
							
							// The job gets the cached driver field, not getDriver(), so it may
							// carry null. valueOf on a null job_type or status throws and skips
							// the update, whereas refreshJobs maps nulls to null.
							setCurrentJob(new Job(
									jobId,
									driver, 
									fromAddress,
									toAddresses, 
									customerName, 
									customerPhone,
									PaymentType.valueOf(jobType),
									pickupTime, 
									charges, 
									comments,
									JobSendStatus.valueOf(status),
									timestamp));
						}

						jobCursor.close();
					}
				}
		}
		catch(NullPointerException e){
			if(e.getMessage() != null)
				Log.e("CDSApplication", "refreshJob " + e.getMessage());
			NotificationSound.play(SoundType.INTERNETERROR, "SQLLite Database coulnt be found!");
			logException("CDSApplication", "refreshJob", e);
		}
		catch (Exception e) {
			if(e.getMessage() != null)
				Log.e("CDSApplication", "refreshJob " + e.getMessage());
			NotificationSound.play(SoundType.INTERNETERROR, "Exception while refeshing Cache!");
			logException("CDSApplication", "refreshJob", e);
		}
	}

	/**
	 * Builds fresh maps from every row of JOBS_URI and swaps them into the static fields only
	 * after the loop. An exception thrown while reading a row therefore leaves the previous caches
	 * in place; it propagates to the caller because this method has no catch.
	 */
	protected synchronized void refreshJobs() {
		String[] projection = {
				"job_id",
				"from_house_no",
				"from_street",
				"from_postcode",
				"to_location_no",
				"to_house_no1", "to_street1", "to_postcode1",
				"to_house_no2", "to_street2", "to_postcode2",
				"to_house_no3", "to_street3", "to_postcode3",
				"to_house_no4", "to_street4", "to_postcode4",
				"to_house_no5", "to_street5", "to_postcode5",
				"to_house_no6", "to_street6", "to_postcode6",
				"to_house_no7", "to_street7", "to_postcode7",
				"to_house_no8", "to_street8", "to_postcode8",
				"to_house_no9", "to_street9", "to_postcode9",
				"to_house_no10", "to_street10", "to_postcode10",
				"to_house_no11", "to_street11", "to_postcode11",
				"customer_name",
				"customer_phone",
				"job_type",
				"pickup_time",
				"charges",
				"comments",
				"status",
				"timestamp"
		};

		jobCursor =  getResolver().query(CDSSQLiteDatabase.JOBS_URI, projection, null, null, null);

		if (jobCursor!=null) {
			// Iterate through the results    			
			HashMap<JobSendStatus,ArrayList<Job>> jobsByStatusMap = new HashMap<JobSendStatus,ArrayList<Job>>();
			// Job ids are parsed as integers for this map, so a non-numeric job_id throws
			// NumberFormatException out of the method.
			HashMap<Integer, Job> jobsByIDMap = new HashMap<Integer, Job>();
			HashMap<java.util.Date,Job> jobsByDate = new HashMap<java.util.Date,Job>();
			boolean hasNext = jobCursor.moveToFirst();

			while (hasNext) {					
				String jobId = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"job_id"));

				String fromHouseNo = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"from_house_no"));

				String fromStreet = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"from_street"));

				String fromPostcode = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"from_postcode"));

				String toLocationNo = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"to_location_no"));

				Address fromAddress = new Address(fromHouseNo, fromStreet, fromPostcode);
				int size = Integer.parseInt(toLocationNo);
				Address[] toAddresses = new Address[size];
				for(int i = 0; i < size; i++){
					String toHouseNo = jobCursor.getString(
							jobCursor.getColumnIndexOrThrow(
									"to_house_no" + (i+1)));
					String toStreet = jobCursor.getString(
							jobCursor.getColumnIndexOrThrow(
									"to_street" + (i+1)));
					String toPostcode = jobCursor.getString(
							jobCursor.getColumnIndexOrThrow(
									"to_postcode" + (i+1)));
					toAddresses[i] = new Address(toHouseNo, toStreet, toPostcode);
				}

				String customerName = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"customer_name"));

				String customerPhone = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"customer_phone"));

				String jobType = jobCursor.getString(jobCursor.getColumnIndexOrThrow("job_type"));

				String pickupTime = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"pickup_time"));

				String charges = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"charges"));

				String comments = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"comments"));

				String status = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"status"));

				String timestamp = jobCursor.getString(
						jobCursor.getColumnIndexOrThrow(
								"timestamp"));
				Job job = new Job(
						jobId,
						driver,
						fromAddress,
						toAddresses, 
						customerName, 
						customerPhone,
						jobType==null?null:Enum.valueOf(PaymentType.class, jobType),
						pickupTime, 
						charges, 
						comments,
						status==null?null:Enum.valueOf(JobSendStatus.class, status),
						timestamp);

				// Groups the jobs by send status, keeping the cursor's row order within each list;
				// the first job of a status creates that status's list.
				if (jobsByStatusMap.containsKey(job.getStatus()))
					jobsByStatusMap.get(job.getStatus()).add(job);
				else{
					ArrayList<Job> jobList = new ArrayList<Job>();
					jobList.add(job);					
					jobsByStatusMap.put(job.getStatus(), jobList);					 
				}
				
				//Adding JobsByID Map
				jobsByIDMap.put(Integer.parseInt(job.getJobId()), job);

				//Adding jobs by date
				jobsByDate.put(job.getPickUpDate(), job);

				hasNext = jobCursor.moveToNext();
			}
			jobCursor.close();			
			// Now we create a new cache for faster retrieval of jobs according to status when needed by CDSActivities
			// (also when no jobs are left, so deleted jobs leave the cache)
			setJobsByStatus(jobsByStatusMap);
			setJobsByDate(jobsByDate);
			if(jobsByStatusMap != null )
				if(!jobsByStatusMap.isEmpty()){
					Log.d("CDSApplication", "Jobs have been loaded from Database");
				}
				else
					Log.i("CDSApplication", "There are no jobs for " + getDriver().getCellId());
		}
	}

	/**
	 * Reads every zone row into a new list. The timestamp kept is the last row's value, or null
	 * when the table is empty. The id column is queried but not read.
	 */
	protected synchronized void refreshZones() {

		String[] projection = {
				"id",
				"zone_name",
				"no_of_drivers",
				"no_of_jobs",
				"timestamp"};

		// Get the all zones from table
		zoneCursor =  getResolver().query(CDSSQLiteDatabase.ZONES_URI, projection, null, null, null);  

		// Did we get any zones from the CDS database
		if (zoneCursor!=null) {

			ArrayList<ZoneEntry> zones = new ArrayList<ZoneEntry>();
			boolean hasNext = zoneCursor.moveToFirst();
			String zoneTimestamp = null;

			while (hasNext) {
				String zoneName = zoneCursor.getString(
						zoneCursor.getColumnIndexOrThrow(
								"zone_name"));

				String noOfDrivers = zoneCursor.getString(
						zoneCursor.getColumnIndexOrThrow(
								"no_of_drivers"));

				String noOfJobs = zoneCursor.getString(
						zoneCursor.getColumnIndexOrThrow(
								"no_of_jobs"));
				
				zoneTimestamp = zoneCursor.getString(
						zoneCursor.getColumnIndexOrThrow(
								"timestamp"));

				ZoneEntry zone = new ZoneEntry(
						zoneName,
						"",
						noOfDrivers, 
						noOfJobs);

				zones.add(zone);
				
				hasNext = zoneCursor.moveToNext();
			}

			zoneCursor.close();
			setZones(zones, zoneTimestamp);
		}
	}

	public synchronized int updateDriverStatus(JobAction status) {		
		// The memory value is updated first. The row update writes only driver_status and returns
		// the number of rows changed, which is 0 when no profile row exists yet.
		setDriverStatus(status);
		int returnCode = writeDriverRow(
				null, 
				null, 
				null, 
				null, 
				status, 
				null, 
				null, 
				null, 
				null,
				null,
				null, 
				null, 
				false);
		// Leaving work ends the session, so both the session id and the heartbeat count are reset.
		if(status == JobAction.UNPLOT || status == JobAction.LOGOUT)
		{
			setSessionId(null);
			setHeartbeatCount(0);
		}
		return returnCode;
	}

	public synchronized int updateCurrentPosition(double currentLatitude, double currentLongitude) {
		// Writes only the two current-coordinate columns, as decimal strings. For example, 51.5 is
		// stored as "51.5", which refreshDriverProfile parses back.
		setCurrentLatitude(currentLatitude);
		setCurrentLongitude(currentLongitude);
		return writeDriverRow(
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				""+ currentLatitude,
				""+ currentLongitude,
				null, 
				false);
	}

	/**
	 * The base coordinates are unboxed when stored, so they and the driver must be non-null. The
	 * current coordinates are only written to the row, not to the cached fields.
	 */
	public synchronized int saveDriverProfile(
			Driver driver, 
			JobAction status, 
			String userId,
			String password,
			Double baseLatitude, 
			Double baseLongitude,
			Double currentLatitude, 
			Double currentLongitude,
			String gcmId) {
		// Locally create new driver Object
		setDriver(driver);
		setUserId(userId);
		setPassword(password);
		setDriverStatus(status);
		setBaseLatitude(baseLatitude);
		setBaseLongitude(baseLongitude);
		// Replaces the whole profile table with one row. The return value is always 0 because the
		// insert path counts no rows; the new row's URI goes to driverProfileUri instead.
		return writeDriverRow(
				driver.getCellId(), 
				driver.getCompanyCode(),
				driver.getDriverTag(), 
				driver.getName(), 
				status, 
				userId, 
				password,				 
				""+baseLatitude,
				""+baseLongitude,
				""+currentLatitude,
				""+currentLongitude,
				gcmId,
				true);
	}

	private synchronized int writeDriverRow(
			String cellId, 
			String companyCode, 
			String driverTag, 
			String name,
			JobAction status, 
			String userId, 
			String password,			
			String baseLatitude, 
			String baseLongitude,
			String currentLatitude,
			String currentLongitude,
			String gcmId,
			boolean insertRecord) {

		// Only non-null arguments become columns, so an update touches just the columns given.
		// gcm_id is also skipped when empty, so a stored id survives updates.
		ContentValues values = new ContentValues();

		if (driverTag != null)
			values.put("driver_tag", driverTag);
		if (cellId != null)
			values.put("cell_id", cellId);
		if (companyCode != null)
			values.put("company_code", companyCode);
		if (name != null)
			values.put("name", name);
		if (status != null)
			values.put("driver_status", status.name());

		if (userId != null)
			values.put("userId", userId);

		if (password != null)
			values.put("password", password);

		if (baseLatitude != null)
			values.put("base_latitude", baseLatitude);
		if (baseLongitude != null)
			values.put("base_longitude", baseLongitude);
		if (currentLatitude != null)
			values.put("current_latitude", currentLatitude);
		if (currentLongitude != null)
			values.put("current_longitude", currentLongitude);
		if (gcmId != null && !gcmId.equals(""))
			values.put("gcm_id", gcmId);
		
		int noOfRowsUpdated = 0;

		// Deleting every row before inserting keeps at most one profile row, and
		// refreshDriverProfile reads the last row it finds.
		if (insertRecord) {
			// delete current user if record exists				
			getResolver().delete(CDSSQLiteDatabase.DRIVER_PROFILE_URI, null, null);
			driverProfileUri = getResolver().insert(CDSSQLiteDatabase.DRIVER_PROFILE_URI, values);
		}
		else
			noOfRowsUpdated = getResolver().update(CDSSQLiteDatabase.DRIVER_PROFILE_URI, values, null, null);
		return noOfRowsUpdated;
	}

	public synchronized int updateJobStatus(Job currentJob, JobSendStatus status) {
		int returnCode = 0;
		// A null job or status only clears the in-memory current job; nothing is written and 0 is
		// returned.
		if (status==null || currentJob==null) {
			setCurrentJob(null);
		}
		else
		{
			currentJob.setStatus(status);
			// hasActiveJob checks the previously cached job and the driver status. If no job was
			// cached before, it is false and the current job becomes null even though the row is
			// still updated.
			if(hasActiveJob())
				setCurrentJob(currentJob);
			else
				setCurrentJob(null);
			// A count of -1 tells writeJobRow to skip the drop-address columns, so only the status
			// column changes for the row matching this job_id.
			returnCode = writeJobRow(		
					currentJob.getJobId(), 
					null, 
					null, 
					null,
					-1,
					null,
					null, 
					null, 
					null,
					null,
					null, 
					null,
					status.name(),
					null,
					false);
		}
		return returnCode;
	}

	public synchronized int updateJob(Job currentJob) {
		int returnCode = 0;
		try {
			
			// Stored in memory before the insert, so the job stays current even when the write
			// fails.
			setCurrentJob(currentJob);

			returnCode =  writeJobRow(		
					currentJob.getJobId(), 
					currentJob.getFromAddress().getNumber(), 
					currentJob.getFromAddress().getStreet(), 
					currentJob.getFromAddress().getPostcode(),
					currentJob.getToAddresses().length > 11 ? 11 : currentJob.getToAddresses().length,
					currentJob.getToAddresses(),
					currentJob.getCustomerName(), 
					currentJob.getCustomerPhone(),
					currentJob.getPaymentType().name(),
					currentJob.getPickUpTime(), 
					currentJob.getCharges(), 
					currentJob.getComments(),
					currentJob.getStatus().name(),
					currentJob.getTimeAlertSent(),
					true);

			// The row is read back through JOB_URI to check it. If the id read back differs, the
			// method logs, writes the row once more and reads again. If it still differs, the
			// passed job is forced back into memory.
			refreshJob(true); // refresh job from data base 
			if(!getCurrentJob().getJobId().equals(currentJob.getJobId())){ // retry once
				logException("CDSApplication", "Job is not being retrieved as required from Database. New Job Id is " + currentJob.getJobId() + "; But database JobId is " + getCurrentJob().getJobId() + "; returnCode = " + returnCode, 
						new Exception("Job is not being retrieved as required from Database. New Job Id is " + currentJob.getJobId() + "; But database JobId is " + getCurrentJob().getJobId() + "; returnCode = " + returnCode));
				setCurrentJob(currentJob);
				returnCode =  writeJobRow(		
						currentJob.getJobId(), 
						currentJob.getFromAddress().getNumber(), 
						currentJob.getFromAddress().getStreet(), 
						currentJob.getFromAddress().getPostcode(),
						currentJob.getToAddresses().length > 11 ? 11 : currentJob.getToAddresses().length,
						currentJob.getToAddresses(),
						currentJob.getCustomerName(), 
						currentJob.getCustomerPhone(),
						currentJob.getPaymentType().name(),
						currentJob.getPickUpTime(), 
						currentJob.getCharges(), 
						currentJob.getComments(),
						currentJob.getStatus().name(),
						currentJob.getTimeAlertSent(),
						true);
				refreshJob(true); // refresh job from data base 
				if(!getCurrentJob().getJobId().equals(currentJob.getJobId())){
					logException("CDSApplication", "Job is not being retrieved as required from Database (TWICE). New Job Id is " + currentJob.getJobId() + "; But database JobId is " + getCurrentJob().getJobId() + "; returnCode = " + returnCode, 
							new Exception("Job is not being retrieved as required from Database (TWICE). New Job Id is " + currentJob.getJobId() + "; But database JobId is " + getCurrentJob().getJobId() + "; returnCode = " + returnCode));
					setCurrentJob(currentJob);
				}
			}			
		}catch (Exception e) {
			Log.e("CDSApplication", "updateJob",e);
			logException("CDSApplication", "insert Job Exception",
					e);
		}
		return returnCode;
	}


	private synchronized int writeJobRow(
			String jobId, 
			String fromHouseNo, 
			String fromStreet, 
			String fromPostcode,
			int noOfToLocations,
			Address[] toLocations,
			String customerName, 
			String customerPhone,
			String jobType,
			String pickupTime, 
			String charges, 
			String comments,
			String status,
			String timestamp,
			boolean insertRecord) {
		try{
			ContentValues values = new ContentValues();

			if (jobId != null)
				values.put("job_id", jobId);

			if (fromHouseNo != null)
				values.put("from_house_no", fromHouseNo);

			if (fromStreet != null)
				values.put("from_street", fromStreet);

			if (fromPostcode != null)
				values.put("from_postcode", fromPostcode);

			// -1 skips the drop section. Otherwise the count is stored as given, and slots are
			// written until the first null entry. For example, a count of 3 with toLocations[1]
			// null stores to_location_no 3 but writes only slot 1.
			if (noOfToLocations != -1){
				values.put("to_location_no", noOfToLocations);

				for(int i = 0; i < noOfToLocations && toLocations[i]!=null; i++){
					if (toLocations[i].getNumber() != null)
						values.put("to_house_no" + (i+1), toLocations[i].getNumber());

					if (toLocations[i].getStreet() != null)
						values.put("to_street" + (i+1), toLocations[i].getStreet());

					if (toLocations[i].getPostcode() != null)
						values.put("to_postcode" + (i+1), toLocations[i].getPostcode());
				}
			}



			if (customerName != null)
				values.put("customer_name", customerName);

			if (customerPhone != null)
				values.put("customer_phone", customerPhone);

			if(jobType != null)
				values.put("job_type", jobType);

			if (pickupTime != null)
				values.put("pickup_time", pickupTime);

			if (charges != null)
				values.put("charges", charges);

			// Empty comments are skipped like null ones, so an update never blanks an existing
			// comment.
			if (comments != null && !comments.equals(""))
				values.put("comments", comments);

			if (status != null)
				values.put("status", status);

			if (timestamp != null)
				values.put("timestamp", timestamp);

			// An insert returns 1 when the provider gave back a URI and 0 when it did not; an
			// update returns the number of rows matching job_id.
			if(insertRecord){
				jobUri =  getResolver().insert(CDSSQLiteDatabase.JOBS_URI, values);
				if (jobUri == null)
				logException("CDSApplication", "insert Job - " + jobId + " jobsUri=null; values: " + values +
						" fromHouseNo: "		+ fromHouseNo +
						" fromHouseNo: "		+ fromHouseNo +
						" fromStreet: "			+ fromStreet +
						" fromPostcode: "		+ fromPostcode +
						" noOfToLocations: "		+ noOfToLocations +
						" toLocations: "		+ toLocations +
						" customerName: "		+ customerName +
						" customerPhone: "		+ customerPhone +
						" jobType: "				+ jobType +
						" pickupTime: "			+ pickupTime +
						" charges: "			+ charges +
						" comments: "			+ comments +
						" status: "				+ status +
						" timestamp: "			+ timestamp +
						" insertRecord: "		+ insertRecord, 
						new Exception("insert Job - " + jobId + " jobsUri=null; values: " + values + "; values: " + values +
								" fromHouseNo: "		+ fromHouseNo +
								" fromHouseNo: "		+ fromHouseNo +
								" fromStreet: "			+ fromStreet +
								" fromPostcode: "		+ fromPostcode +
								" noOfToLocations: "		+ noOfToLocations +
								" toLocations: "		+ toLocations +
								" customerName: "		+ customerName +
								" customerPhone: "		+ customerPhone +
								" jobType: "				+ jobType +
								" pickupTime: "			+ pickupTime +
								" charges: "			+ charges +
								" comments: "			+ comments +
								" status: "				+ status +
								" timestamp: "			+ timestamp +
								" insertRecord: "		+ insertRecord));
				return jobUri == null ? 0 : 1;
			}
			else{
				int noOfRowsUpdated = getResolver().update(CDSSQLiteDatabase.JOBS_URI, values, "job_id=?", new String[]{jobId});
				if (noOfRowsUpdated <= 0)
				  	logException("CDSApplication", "update Job - " + jobId +" noOfRowsUpdated=" + noOfRowsUpdated + "; values: " + values + 
	        				" fromHouseNo: "		+ fromHouseNo +
	        				" fromHouseNo: "		+ fromHouseNo +
	        				" fromStreet: "			+ fromStreet +
	        				" fromPostcode: "		+ fromPostcode +
	        				" noOfToLocations: "	+ noOfToLocations +
	        				" toLocations: "		+ toLocations +
	        				" customerName: "		+ customerName +
	        				" customerPhone: "		+ customerPhone +
	        				" jobType: "			+ jobType +
	        				" pickupTime: "			+ pickupTime +
	        				" charges: "			+ charges +
	        				" comments: "			+ comments +
	        				" status: "				+ status +
	        				" timestamp: "			+ timestamp +
	        				" insertRecord: "		+ insertRecord,
	        				new Exception("update Job - " + jobId +" noOfRowsUpdated=" + noOfRowsUpdated + "; values: " + values + 
	        						" fromHouseNo: "		+ fromHouseNo +
	        						" fromHouseNo: "		+ fromHouseNo +
	        						" fromStreet: "			+ fromStreet +
	        						" fromPostcode: "		+ fromPostcode +
	        						" noOfToLocations: "	+ noOfToLocations +
	        						" toLocations: "		+ toLocations +
	        						" customerName: "		+ customerName +
	        						" customerPhone: "		+ customerPhone +
	        						" jobType: "			+ jobType +
	        						" pickupTime: "			+ pickupTime +
	        						" charges: "			+ charges +
	        						" comments: "			+ comments +
	        						" status: "				+ status +
	        						" timestamp: "			+ timestamp +
	        						" insertRecord: "		+ insertRecord));
				return noOfRowsUpdated;
			}			
		} catch (Exception e) {
			Log.e("CDSApplication", "updateJob",e);
			if(insertRecord)
			  	logException("CDSApplication", "insert Job - " + jobId +
	        				" fromHouseNo: "		+ fromHouseNo +
	        				" fromHouseNo: "		+ fromHouseNo +
	        				" fromStreet: "			+ fromStreet +
	        				" fromPostcode: "		+ fromPostcode +
	        				" noOfToLocations: "	+ noOfToLocations +
	        				" toLocations: "		+ toLocations +
	        				" customerName: "		+ customerName +
	        				" customerPhone: "		+ customerPhone +
	        				" jobType: "			+ jobType +
	        				" pickupTime: "			+ pickupTime +
	        				" charges: "			+ charges +
	        				" comments: "			+ comments +
	        				" status: "				+ status +
	        				" timestamp: "			+ timestamp +
	        				" insertRecord: "		+ insertRecord, e);
			else 
			  	logException("CDSApplication", "updateJob - " + jobId +
	        				" fromHouseNo: "		+ fromHouseNo +
	        				" fromHouseNo: "		+ fromHouseNo +
	        				" fromStreet: "			+ fromStreet +
	        				" fromPostcode: "		+ fromPostcode +
	        				" noOfToLocations: "	+ noOfToLocations +
	        				" toLocations: "		+ toLocations +
	        				" customerName: "		+ customerName +
	        				" customerPhone: "		+ customerPhone +
	        				" jobType: "			+ jobType +
	        				" pickupTime: "			+ pickupTime +
	        				" charges: "			+ charges +
	        				" comments: "			+ comments +
	        				" status: "				+ status +
	        				" timestamp: "			+ timestamp +
	        				" insertRecord: "		+ insertRecord, e);
		}
		// Reached only after an exception, so every failure inside the try returns 0.
		return 0;
	}

	public synchronized int deleteJob(Job job) {
		int noOfRowsDeleted = 0;
		// A null job or id writes nothing, logs the case and returns 0.
		if (job != null && job.getJobId() != null)
			try{
				noOfRowsDeleted = getResolver().delete(CDSSQLiteDatabase.JOBS_URI, "job_id=?", new String[]{job.getJobId()});
				if (noOfRowsDeleted <= 0)
					logException("CDSApplication", "deleteJob - " + job.getJobId() + " Failed. noOfRowsDeleted=" + noOfRowsDeleted, 
							new Exception("deleteJob - " + job.getJobId() + " Failed. noOfRowsDeleted=" + noOfRowsDeleted + " Job = " + job.toString()));
			} catch (Exception e) {
				Log.e("CDSApplication", "deleteJob" + (job != null ? job.getJobId() : ""),e);
				logException("CDSApplication", "deleteJob", e);
			}
	    else
	    	logException("CDSApplication", "deleteJob - Null", new Exception("deleteJob - Null"));
		return noOfRowsDeleted;
	}
		
	/**
	 * The in-memory list is set first, then the table is cleared and refilled, with each row's id
	 * being its index in the list. The list must be non-null.
	 */
	public synchronized void saveZones(ArrayList<ZoneEntry> zones,String timestamp) {		
		setZones(zones, timestamp);
		deleteZones(); //deleting older zone entries
		// Inserting the entries if any for the last refreshed zones
		for(int i = 0; i < zones.size(); i++){
			writeZoneRow(zones.get(i),i,timestamp);
		}
	}

	/**
	 * Always returns 0; the URI returned by the insert is not checked.
	 */
	public synchronized int writeZoneRow(
			ZoneEntry zone,
			int i,
			String timestamp) {
		ContentValues values = new ContentValues();
		
		values.put("id", i);
		values.put("zone_name", zone.getZoneName());
		values.put("no_of_drivers", zone.getNoOfDrivers());
		values.put("no_of_jobs", zone.getNoOfJobs());
		values.put("timestamp", timestamp);
				
		getResolver().insert(CDSSQLiteDatabase.ZONES_URI, values);
		return 0;
	}	

	public synchronized int deleteZones() {
		return getResolver().delete(CDSSQLiteDatabase.ZONES_URI, null, null);
	}

	public static synchronized Uri getDriverProfileUri() {
		return driverProfileUri;
	}

	public static synchronized Uri getJobUri() {
		return jobUri;
	}

	public static synchronized CDSAndroidClient getCdsClient() {
		// Taken once from CDSAndroidClient.getInstance and cached until onLowMemory sets it to
		// null.
		if(cdsClient==null)
			cdsClient = CDSAndroidClient.getInstance();
		return cdsClient;
	}

	protected void initPositionTracker() {
		// Does nothing when a tracker exists; otherwise it builds one from the application object,
		// which needs no foreground activity.
		if (positionTracker==null)
			positionTracker= new CDSPositionTracker(this);
	}

	public GeoPoint getMyLocation(){		
		try{
			// The tracker's location is used only while logged in. When logged out, or when the
			// tracker throws, the base coordinates stand in, and they may trigger a profile reload
			// if either is 0.
			if(isDriverLoggedIn())
				return getPositionTracker().getMyGeoLocation();
		}
		 catch (Exception e) { 
			 Log.i("CDSApplication", "getMyGeoLocation");
			 logException("CDSApplication", "getMyGeoLocation", e); 
			 }
		return new GeoPoint(getBaseLatitude(),getBaseLongitude());
	}

	protected boolean isListenerServiceRunning() {
		try{
			// Looks for CDSListenerService by class name among running services. The manager comes
			// from the current activity, so a null activity throws, and the method then reports
			// false.
			ActivityManager manager = (ActivityManager) getCurrentActivity().getSystemService(ACTIVITY_SERVICE); 
			if(manager!=null)
				for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
					if (CDSListenerService.class.getName().equals(service.service.getClassName())) 
						return true;
		 }
		 catch (Exception e) {
			Log.i("CDSApplication", "isMyListenerServiceRunning");
			logException("CDSApplication", "isMyListenerServiceRunning", e); 
			 }
		return false;
	}

	public String getMyPhoneNumber(){		
		try{		
			// The driver's cell id is preferred, then the SIM's line number; when both are missing
			// or empty a fixed default is returned, and the same default is returned after any
			// exception.
			String cellId = "";
			if(getDriver() != null && getDriver().getCellId() != null)
				cellId = getDriver().getCellId();
			else{
				TelephonyManager phoneMgr=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				cellId = phoneMgr.getLine1Number();
			}
			if(cellId == null || cellId.equals(""))
				cellId = "123456789";
			return cellId; 
		} catch (Exception e) { 
			Log.i("CDSApplication", "getMyPhoneNumber");
			logException("CDSApplication", "getMyPhoneNumber", e); 
			try{ return "123456789"; } 
			catch (Exception f) { }
		}
		return "123456789"; 
	}

	public void logException(String classname, String msg, Exception e){
		// A null message, or one equal to the class name, is replaced with empty text. The user id
		// is added only when one is cached, so logging never triggers a profile reload. For
		// example, user "ABC-12" and message "refreshJob" give "ABC-12 UNLOCKED refreshJob".
		if (msg == null || msg.equals(classname)) 
			msg = ""; 
		Mint.logExceptionMessage(classname,
				(peekUserId() != null ? getCdsUserId() : "") +
				" " + (isLocked()? LockState.LOCKED.name() : LockState.UNLOCKED.name()) +
				" " + msg, e);
	}

	/**
	 * Returns the lock to keep: the given one while it is held, else a new one, acquired.
	 */
	public PowerManager.WakeLock acquireWakeLock(AbstractCDSActivity activity, PowerManager.WakeLock wakelock, String wakelockTimerName){
		// An existing lock that is still held is returned unchanged. Otherwise a new partial wake
		// lock, tagged with the given name and without a timeout, is acquired, and it stays held
		// until the caller passes it to releaseWakeLock.
		try{
			if(wakelock == null || !wakelock.isHeld()){
				PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE); 
				wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakelockTimerName);
				wakelock.acquire();
			}
		}
		catch (Exception e) {
			if(e.getMessage() != null)
				Log.e(wakelockTimerName, "acquireWakeLock " + e.getMessage());
			logException(wakelockTimerName, "acquireWakeLock", e); 
			errorState = 5;
		}
		return wakelock;
	}

	public void releaseWakeLock(PowerManager.WakeLock wakelock){
		try{
			// Releasing only a held lock avoids the exception that release throws for a lock that
			// is not held.
			if(wakelock != null && wakelock.isHeld())
				wakelock.release();
		}
		catch (Exception e) {
			if(e.getMessage() != null)
				Log.e("CDSApplication", "releaseWakeLock " + e.getMessage());
			logException("CDSApplication", "releaseWakeLock", e); 
			errorState = 5;
		}
	}

	public synchronized void showProgress(Activity act, BusyState progressTitle){
		try{
			// Skipped for a finishing activity, because a dialog cannot be attached to it. The new
			// dialog replaces the reference in the shared field, and its title is the busy state's
			// name followed by "...".
			if(!act.isFinishing())
			  progressDialog = ProgressDialog.show(act, progressTitle.name() + "...", "Please wait");
		}
		catch (Exception e) {
			if(e.getMessage() != null)
				Log.e("CDSApplication", "onPreExecute" + e.getMessage());
			logException("CDSApplication", null, e);
			errorState = 5;
		}
	}

	protected synchronized void hideProgress(){
		try{
			// The reference is cleared only after a showing dialog is dismissed, so a dialog that
			// is not showing keeps its reference.
			if(isProgressShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception e) {
			if(e.getMessage() != null)
				Log.e("CDSApplication", "onPostExecute" + e.getMessage());
			logException("CDSApplication", null, e);
			errorState = 5;
		}
	}

	protected synchronized boolean isProgressShowing(){
		try{
			if(progressDialog != null && progressDialog.isShowing())
				return true;
		}
		catch (Exception e) {
			Log.e("CDSApplication", "isProgressBarRunning" + e.getMessage());
			logException("CDSApplication", null, e);
			errorState = 5;
		}
		return false;
	}

	public synchronized void goToHome(){
		goToActivity(ActivityNames.loginActivityName);
	}

	public synchronized void goToMap(){
		goToActivity(ActivityNames.mainActivityName);
	}

	public synchronized void goToActivity(String activityName){
		// The name is used as the intent's action. hideProgress runs in finally, so the shared
		// progress dialog closes even when navigation fails.
		try{
			Intent intent = new Intent(activityName);
			CDSAndroidClient.startActivityWithData(getCurrentActivity(), intent);
		} catch (Exception e) { 
			if(e.getMessage() != null)
				Log.e("CDSApplication", e.getMessage());
			logException("CDSApplication", "goToActivity", e); 
		}
		finally
		{hideProgress();}
	}

	public synchronized void goToActivity(Intent intent){
		try{
			// As above, but with a ready-made intent; the progress dialog is always closed
			// afterwards.
			CDSAndroidClient.startActivityWithData(getCurrentActivity(), intent);
		} catch (Exception e) { 
			if(e.getMessage() != null)
				Log.e("CDSApplication", e.getMessage());
			logException("CDSApplication", "goToActivity", e); 
		}
		finally
		{hideProgress();}
	}

	public boolean isLoginDialogShowing() {
		try{
			if(loginDialog != null && loginDialog.isShowing())
				return true;
		}
		catch (Exception e) {
			Log.e("CDSApplication", "isLoginDialogRunning " + e.getMessage());
			logException("CDSApplication", "isLoginDialogRunning", e);
			errorState = 5;
		}
		return false;
	}

	public boolean isServerUpdateDialogShowing() {
		try{
			if(serverUpdateDialog != null && serverUpdateDialog.isShowing())
				return true;
		}
		catch (Exception e) {
			Log.e("CDSApplication", "isServerUpdateDialogRunning " + e.getMessage());
			logException("CDSApplication", "isServerUpdateDialogRunning", e); 
			errorState = 5;
		}
		return false;
	}

	public NotificationManager getNotificationManager() {
		// Used only when onCreate did not cache a manager; it then needs a foreground activity.
		if (notificationManager==null) 
			notificationManager = ((NotificationManager)getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE));
		return notificationManager;
	}

	public void showNotification(Context context, String msg, Class cls, int notificationID, boolean displayAlways) {
		try{
			CharSequence title;
			// The title is "CDS PDA" plus " - " and the user id; since isLocked is always false
			// the locked variant is not used. getCdsUserId may reload the profile.
			if(isLocked()){
				title = getCdsUserId() != null ? 
						"CDS Locked PDA" +" - "+ getCdsUserId() :
							"CDS Locked PDA"; 
			}
			else{
				title = getCdsUserId() != null ? 
						"CDS PDA" + " - "+ getCdsUserId() :
							"CDS PDA";
			}

			// Set the icon, scrolling text and timestamp
			Notification notification = new Notification(R.drawable.cdsheader, title,
					System.currentTimeMillis());

			// Tapping the notification opens the given activity class through a PendingIntent with
			// request code 0 and no flags.
			Intent targetIntent = new Intent(context, cls);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,targetIntent, 0);

			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(context, title, msg, contentIntent);

			// Ongoing notifications cannot be swiped away; an existing notification with the same
			// id is replaced by notify.
			if (displayAlways)
			{
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			}

			// Send the notification.
			getNotificationManager().notify(notificationID, notification);
		}
		catch (Exception e) {
			if(e.getMessage() != null)
				Log.e("CDSApplication", "showNotification " + e.getMessage());
			logException("CDSApplication", "showNotification", e); 
		}
	}

	protected synchronized boolean isButtonEnabled(){
		try{
			// When there is no active job, this clears the in-memory current job as a side effect
			// and reports the button as disabled.
			if(!hasActiveJob()){
				updateJobStatus(null, null);
				return false;
			}
			return true;
		}		

		catch (Exception e) {
			Log.e("CDSApplication","CDSAndroidClient exception: " + e.getMessage());
			logException("CDSApplication", "buttonEnabled", e); 
			errorState = 5;
		}
		return false;
	}

	public void startNavigation(Activity act) {
		try{
			// Geocoding runs first. The dialog appears only when a last known location and a base
			// point exist; otherwise nothing is shown.
			geocodeLocations(true);
			getPositionTracker();
			if(CDSPositionTracker.getLastLocation() != null && baseLatLng != null){
				// Display the dialog with the available navigation destinations
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				AlertDialog alert = builder.create(); 
				alert.setTitle("Pick a Navigation Option");
				alert.setMessage("Navigate to: ");
				// Base is always offered, and pickup only when it was geocoded. Drop uses the
				// dialog listener, which gets the activity, when the last drop resolved, and the
				// single-drop listener otherwise.
				alert.setButton("Base", new BaseNavigationClickListener(this));
				if(pickupLatLng != null)
					alert.setButton2("PickUp Address", new PickupNavigationClickListener(this));
				if(dropLatLngs != null && dropLatLngs.size() > 0 && dropLatLngs.get(0) != null){
					if(dropLatLngs.get(dropLatLngs.size() - 1) != null)
						alert.setButton3("Drop Address", new NavigationDialogClickListener(this, act));
					else
						alert.setButton3("Drop Address", new DropNavigationClickListener(this));
				}
				alert.show();
			}
		}		
		catch (Exception e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
			logException("CDSApplication", "startNavigation", e); 
        }
		catch (Throwable e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
		}
	}
	
	public void geocodeLocations(Boolean showToast){		
		try{
			// The base point is computed once and reused. The pickup is geocoded only while unset,
			// and drops only while the list is empty, so cached results are reused on later calls.
			if(baseLatLng == null)
				baseLatLng = new LatLng(getBaseLatitude(), getBaseLongitude());
			// The Geocoder is built on the current activity, which may launch the splash screen
			// when none is registered.
			Geocoder geocoder = new Geocoder(getCurrentActivity(), Locale.getDefault());
			if(hasActiveJob() && pickupLatLng == null)
				geocodePickup(geocoder, showToast);
			if(hasActiveJob() && (dropLatLngs == null || dropLatLngs.size() == 0))
				for(int i = 0; i < getCurrentJob().getToAddresses().length; i++)
					geocodeDrop(geocoder, i, showToast);
		}		
		catch (Exception e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
			logException("CDSApplication", "startNavigation", e); 
        }
		catch (Throwable e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
		}
	}

	public void geocodePickup(Geocoder geocoder, Boolean showToast)
	{	
		try {
			// Without a pickup postcode no lookup is made. Otherwise up to three synchronous
			// lookups are tried, each taking the first match: the full address text, then "street,
			// postcode", then the postcode alone.
			if(getCurrentJob().getFromAddress().getPostcode() == null ||
				getCurrentJob().getFromAddress().getPostcode().equals(""))
			{
				if(showToast)
					showToast("Pickup PostCode is not available.");
				return; 
			}
			List<android.location.Address> addressList = geocoder.getFromLocationName(getCurrentJob().getFromAddress().toString(), 1);
			if(addressList.size() <= 0) // fall back to street and postcode
				addressList = geocoder.getFromLocationName(getCurrentJob().getFromAddress().getStreet()
					+ ", " + getCurrentJob().getFromAddress().getPostcode(), 1);
			if(addressList.size() <= 0) // fall back to postcode only
				addressList = geocoder.getFromLocationName(getCurrentJob().getFromAddress().getPostcode(), 1);
			if(addressList.size() > 0)
				pickupLatLng = new LatLng(addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
		} catch (IOException e) { if(showToast) showToast("Pickup navigation service not available. Please reboot the device."); 
		}
	}
	
	public void geocodeDrop(Geocoder geocoder, int index, Boolean showToast)
	{
		try {
			// Uses the same three-step lookup as the pickup. A resolved point is appended, so list
			// positions match address indexes only when every earlier drop resolved.
			if(getCurrentJob().getToAddresses()[index].getPostcode() == null ||
					getCurrentJob().getToAddresses()[index].getPostcode().equals(""))
			{
				if(showToast)
					showToast("Drop PostCode is not available.");
				return;
			}
			List<android.location.Address> addressList = geocoder.getFromLocationName(getCurrentJob().getToAddresses()[index].toString(), 1);
			if(addressList.size() <= 0)
				addressList = geocoder.getFromLocationName(getCurrentJob().getToAddresses()[index].getStreet()
					+ ", " + getCurrentJob().getToAddresses()[index].getPostcode(), 1);
			if(addressList.size() <= 0) 
				addressList = geocoder.getFromLocationName(getCurrentJob().getToAddresses()[index].getPostcode(), 1);
			if(addressList.size() > 0)
				{
					LatLng dropLatLng = new LatLng(addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
					dropLatLngs.add(dropLatLng);
				}
		} catch (IOException e) { if(showToast) showToast("Pickup navigation service not available. Please reboot the device."); 
		}
	}

	/**
	 * Builds a directions URL from the last known location to the target. For example, 51.5,-0.1
	 * to 52.0,-1.0 gives saddr=51.5,-0.1&daddr=52.0,-1.0. The last location must be non-null.
	 */
	public void openMapsNavigation(LatLng lat)
	{
		// Open Google Maps directions from the last known location to the given point
		Intent intent = new Intent(Intent.ACTION_VIEW, 
			Uri.parse("http://maps.google.com/maps?saddr=" + CDSPositionTracker.getLastLocation().getLatitude()
				+ "," +  CDSPositionTracker.getLastLocation().getLongitude()
				+ "&daddr=" + lat.latitude + "," +  lat.longitude));

		// NEW_TASK is required when starting from the application context; the explicit class name
		// sends the URL to the maps app rather than a chooser.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"); 
		startActivity(intent);
	}
	
	public void setSessionTime(Long time){
		CDSApplication.sessionTime = time;
	}
	
	public Long getSessionTime(){
		return sessionTime;
	}

	public static String getGcmId() {
		// Never returns null: a null field is replaced with empty text first.
		if(gcmId==null)
			gcmId = "";
		return gcmId;
	}

	public static void setGcmId(String gcmId) {
		if(gcmId != null && !gcmId.equals(""))
		CDSApplication.gcmId = gcmId;
	}

	public void registerGcm(SyncType syncType){			
		new GcmRegistrationTask(this, syncType).execute(new Void[]{null, null, null});
	}

	protected void sendRegistrationId(SyncType syncType) {
		try{
			// The registration is sent only while the driver is logged in, through a
			// LoginRefreshTask carrying the sync type.
			if(isDriverLoggedIn())
				new LoginRefreshTask(syncType).execute(new String[0]);
		} catch (Exception e) { 
				if(e.getMessage() != null)
					Log.e("CDSApplication", "sendRegistrationIdToBackend" + e.getMessage());
				logException("CDSApplication", "onPostExecute", e); 
				errorState = 5;
	        }
	        catch (Throwable e) { 
				if(e.getMessage() != null)
					Log.e("CDSApplication", "sendRegistrationIdToBackend" + e.getMessage());
				errorState = 6;
	        }
	}


	
	public boolean isNetworkAvailable() {
		boolean isWifiOn = false;
		boolean isMobileOn = false;
		try{	
			ConnectivityManager connectivityManager =
				    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// True when any network whose type name is WIFI or MOBILE (compared
			// case-insensitively) reports connected; other network types are ignored, and a
			// failure leaves both flags false.
			for (NetworkInfo netInfo : connectivityManager.getAllNetworkInfo()) {
		       if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
		           if (netInfo.isConnected())
		           	isWifiOn = true;
		       if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
		           if (netInfo.isConnected())
		           	isMobileOn = true;
		    }
		}
		catch (Exception e) { 
			Log.e("CDSApplication", e.getMessage()); 
			logException("CDSApplication", "isNetworkConnection", e); 
	    }
		return (isWifiOn || isMobileOn);
	}

	public void showToast(String message){
		// Uses the application object as context, so it can show a toast without a foreground
		// activity.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	public boolean restartHeartbeat() {
		// Stopping first clears the old executor, so the start that follows finds none and
		// schedules a fresh heartbeat.
		stopHeartbeat();
		startHeartbeat();
		return true;
	}

	public boolean startHeartbeat() {
		try{
			if (heartbeatScheduler == null)
				heartbeatScheduler = new CDSScheduler();
			// Scheduling happens only when no executor is set, so a call while the heartbeat is
			// running returns false. The executor is read again after heartbeatScheduler.start(),
			// so it must be non-null by then; if it is not, the exception is caught below and
			// false is returned.
			if (getHeartbeatExecutor() == null){
				synchronized (heartbeatLock) {
					Log.w("CDSApplication", "Starting HeartbeatExecutorService");
					heartbeatScheduler.start();
					
					Thread t = new Thread(new ScheduledTask());
					
					t.setPriority(Thread.MAX_PRIORITY);
					
					heartbeatScheduler.setHeartbeatRunnable(t);
					
					// Run the heartbeat after 3 seconds, then every 20 seconds
					heartbeatFuture = getHeartbeatExecutor().scheduleAtFixedRate(t, 
						3L, 
						20L, TimeUnit.SECONDS);
					return true;
				}
			}
		}
		catch (RejectedExecutionException e) { 
			Log.e("CDSApplication", "startCDSHeartbeatExecutorService", e); 
			logException("CDSApplication", "startCDSHeartbeatExecutorService", e); 
			// A rejected schedule is treated as an expired session: the logout sound plays, and
			// the ServiceException thrown here is caught at once, logged and followed by
			// stopHeartbeat.
			try{
				NotificationSound.play(SoundType.LOGOUT, "Your CDS Session has expired. Please Login to the Server again!");
				throw new ServiceException("Your CDS Session has expired. Please Login to the Server again!");
			}
			catch(Exception ex){
				if(ex.getMessage() != null)
				  Log.e("CDSApplication", ex.getMessage());	
				logException("CDSApplication", "startCDSHeartbeatExecutorService", ex);				
				stopHeartbeat();
			}
	    }
		catch (Exception e) { 
			Log.e("CDSApplication", "startCDSHeartbeatExecutorService", e); 
			logException("CDSApplication", "startCDSHeartbeatExecutorService", e); 
	    }
		catch (Throwable e) { 
			Log.e("CDSApplication", "startCDSHeartbeatExecutorService", e); 
	    }
		return false;
	}

	public boolean stopHeartbeat() {
		try{
			ScheduledExecutorService oldScheduler = null;
			// The future is cancelled with interruption, and the executor is swapped out under the
			// lock so a concurrent start sees it as gone. shutdown happens outside the lock.
			synchronized (heartbeatLock) {
				if (heartbeatFuture != null) {
					heartbeatFuture.cancel(true);
					heartbeatFuture = null;
				}
				if (getHeartbeatExecutor() != null) {
					oldScheduler = getHeartbeatExecutor();
					setHeartbeatExecutor(null);
				}
			}
			if (oldScheduler != null)
				oldScheduler.shutdown();
			
			// The session id is cleared on every stop, including the stop inside restartHeartbeat.
			setSessionId(null);
			return true;
		}
		catch (Exception e) { 
			Log.e("CDSApplication", "startCDSHeartbeatExecutorService", e); 
			logException("CDSApplication", "startCDSHeartbeatExecutorService", e); 
	    }
		catch (Throwable e) { 
			Log.e("CDSApplication", "startCDSHeartbeatExecutorService", e); 
	    }
		return false;
	}
	
	public static ScheduledExecutorService getHeartbeatExecutor() {
		return heartbeatExecutor;
	}

	public static void setHeartbeatExecutor(ScheduledExecutorService heartbeatExecutor) {
		CDSApplication.heartbeatExecutor = heartbeatExecutor;
	}
	
	protected boolean checkPlayServices() {
		int resultCode = 0;
		try{
			resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			// A recoverable error shows the Play Services dialog on the current activity with
			// request code 9000 and returns false; an unsupported device only logs. An exception
			// while checking returns true.
			if (resultCode != ConnectionResult.SUCCESS) {
		        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			    	GooglePlayServicesUtil.getErrorDialog(resultCode, getCurrentActivity(),
		                    9000).show();
			    	logException("CDSApplication", "checkPlayServices", new Exception("Google Play Services Error code :" + resultCode));
			    }
		        else {
		            Log.i("CDSApplication", "This device is not supported.");
		            logException("CDSApplication", "checkPlayServices", new Exception("Google Play Services is not supported."));
		        }
		        return false;
		    }
			return true;
		}
	    catch (Exception e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
			logException("CDSApplication", "checkPlayServices", e); 
        }
		catch (Throwable e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
		}
		return true;
	}	

	protected void addAdvert(Activity activity, AdSize admobAds, AdView adview, boolean postLogin) {		
		try{
			// Ads are added only with a connected network and when the company code is not one of
			// the three listed. Because isLocked is always false, the second half of the condition
			// is always true.
			if(isNetworkAvailable()){
				String companyCode = getCompanyCode();
				// No adverts for these company codes
				if(!companyCode.equalsIgnoreCase("SAY") &&
						!companyCode.equalsIgnoreCase("HDN") &&
						!companyCode.equalsIgnoreCase("SAB") &&
						(!isLocked() ||
							!(companyCode.equalsIgnoreCase("SAY")
							||companyCode.equalsIgnoreCase("HDN")
									||
									companyCode.equalsIgnoreCase("SAB"))))
					// Create the adView Dynamically ...					
						{
						// Create the adView
						AdView adView = new AdView(activity);
						
						adView.setAdUnitId("YOUR_AD_UNIT_ID");						
						adView.setAdSize(admobAds);
						
						// The new ad view is appended to the activity's fullView LinearLayout, so
						// each call adds another view.
						LinearLayout fullView = (LinearLayout) activity.findViewById(R.id.fullView);
						fullView.addView(adView);
			
						// Initiate a generic request to load it with an ad ...
						AdRequest adRequest = new AdRequest.Builder().build();
						adView.loadAd(adRequest);
					}					
			}
		} 
		catch (Exception e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
        	logException("CDSApplication", "addAdMobAdvert", e);
        }
		catch (Throwable e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
		}	
	} 
	
	public String getCompanyCode(){

		try{
			// Takes the part before "-" in the user id, trimmed and upper-cased, when the id has
			// exactly two parts. For example, "abc-12" gives "ABC", while "abc" or "a-b-c" give
			// empty text. getCdsUserId may reload the profile.
			String userId = getCdsUserId();
			if (userId != null){
				String[] userIdSplit = userId.split("-");
				if (userIdSplit != null && userIdSplit.length == 2){
					String companyCode = userIdSplit[0].trim();
					if (companyCode != null && !companyCode.equals(""))
						return companyCode.toUpperCase();
				}
			}
		}
		catch (Exception e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
        	logException("CDSApplication", "getCompanyCode", e);
        }
		catch (Throwable e) { 
			if(e.getMessage() != null)
			  Log.e("CDSApplication", e.getMessage());
		}
		return "";
	}
}
