/*
 * Sends a driver's login, position, status, alert and message updates to a set of three servers
 * over HTTP GET, and polls them for job and status changes. Each request builds query parameters,
 * creates a fresh HTTP client with fixed timeouts, reads only the first line of the reply and, on
 * a network or unexpected error, retries the same call on server 2 and then server 3 before giving
 * a final error code. handleUpdates is the polling entry point: prepareDriverData decides whether
 * a position goes along, listenForUpdates fetches the reply (mostly sent upstream through GCM
 * instead), and the returned JobState is turned into status changes, chat messages, new-job
 * screens or recalls. The instance methods are synchronized on the one shared instance, so a whole
 * failover chain, including its sleeps and timeouts, blocks every other caller. Static counters
 * shared across calls control how often positions and HTTP polls are sent.
 */
package com.zalvelin.android.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.zalvelin.android.ActivityNames;
import com.zalvelin.android.AbstractCDSActivity;
import com.zalvelin.android.AbstractCDSActivityCache;
import com.zalvelin.android.CDSApplication;
import com.zalvelin.android.CDSPositionTracker;
import com.zalvelin.android.ChatActivity;
import com.zalvelin.android.MainActivity;
import com.zalvelin.android.NewJobActivity;
import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;
import com.zalvelin.util.DateUtil;
import com.zalvelin.util.LocationXml;
import com.zalvelin.util.ParseType;
import com.zalvelin.util.XmlParser;
import com.zalvelin.model.Contact;
import com.zalvelin.model.GeoPoint;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.JobState;
import com.zalvelin.model.LockState;
import com.zalvelin.model.ServiceResult;
import com.zalvelin.model.StatusReason;
import com.zalvelin.model.SyncType;
import com.zalvelin.model.ToastThread;
import com.zalvelin.model.error.ServiceException;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * CDSClient to interact with the CDS Web portal.
 * 
 */
public class CDSAndroidClient {
	
	private static final String TAG = "CDSAndroidClient";

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static CDSAndroidClient instance = null;

	public static GeoPoint lastLocation = new GeoPoint(0d,0d);
	/**
	 * Counts consecutive polls in which prepareDriverData found the position unchanged and sent no
	 * location. It is reset to 0 whenever a location is sent.
	 */
	private static int stationaryCount = 0;
	public static boolean enabled = false;
	
	/**
	 * Private, so getInstance is the only way to obtain the client.
	 */
	private CDSAndroidClient(){		
	}

	/**
	 * The three CDS servers as "host:port,host:port,host:port"; the setting cds.servers (a system
	 * property) points them at other machines.
	 */
	private static String[] server(int serverType) {
		// The system property is read again on every call, so a changed value applies from the
		// next request onward. Entries are comma-separated and each is host:port.
		String servers = System.getProperty("cds.servers", "203.0.113.10:8081,server2.example:8081,server3.example:8081");
		// serverType is 1-based: with "a:1,b:2,c:3", type 2 picks index 1 and yields ["b","2"]. A
		// type larger than the entry count throws ArrayIndexOutOfBoundsException, which the
		// callers catch like any other failure.
		return servers.split(",")[serverType - 1].split(":");
	}

	private static String host(int serverType) {
		return server(serverType)[0];
	}

	private static int port(int serverType) {
		// A non-numeric port throws NumberFormatException inside the callers' try blocks, where
		// the generic Exception handler moves on to the next server.
		return Integer.parseInt(server(serverType)[1]);
	}

	/**
	 * The static lock makes sure two threads calling this for the first time still get the same
	 * instance.
	 */
	public synchronized static CDSAndroidClient getInstance(){
		if(instance == null){
			instance = new CDSAndroidClient();
		}

		return instance;
	}

	/**
	 * Login to C.D.S. server, starting with the first server.
	 * @param user the driver's user id.
	 * @param password the driver's password.
	 * @param state the location of driver.
	 * @param deviceId the GCM registration id of the device.
	 * @param operatorName the name of current operator to logged in the server.
	 * @param syncType the type of login, .e.g AUTOLOGIN, ZIPCODELOGIN
	 * @return the result of the login.
	 */
	public synchronized ServiceResult login(String user, String password, JobState state, String deviceId, String operatorName, SyncType syncType){
		// All failover happens in the seven-argument overload, which calls itself with 2 and then
		// 3.
		return login(user, password, state, deviceId, operatorName, syncType, 1); //PRIMARY SERVER 1
	}
	
	/**
	 * Login to C.D.S. server. On a connection error the next server is tried.
	 * @param user the driver's user id.
	 * @param password the driver's password.
	 * @param state the location of driver.
	 * @param deviceId the GCM registration id of the device.
	 * @param operatorName the name of current operator to logged in the server.
	 * @param syncType the type of login, .e.g AUTOLOGIN, ZIPCODELOGIN
	 * @param serverType the server to use: 1 and 2 are primary servers, any other value the secondary server.
	 * @return the result of the login.
	 */
	public synchronized ServiceResult login(String user, String password, JobState state, String deviceId, String operatorName, SyncType syncType, int serverType){

		// Stays null only when a branch throws past the catches; the outer finally then turns it
		// into a plain failure, so callers never receive null.
		ServiceResult result = null;

		try{
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			// The same value goes out both as user and as userId.
			qparams.add(new BasicNameValuePair("user", user));
			qparams.add(new BasicNameValuePair("userId", user));
			qparams.add(new BasicNameValuePair("password", password));
			// The caller's JobState is serialized to the XML the server expects as locationXML.
			String locString = LocationXml.toXml(state);
			qparams.add(new BasicNameValuePair("locationXML", locString));
			qparams.add(new BasicNameValuePair("osVersion", getOsVersion()));
			qparams.add(new BasicNameValuePair("deviceName", getDeviceName()));
			qparams.add(new BasicNameValuePair("cdsPdaVersion", getAppVersion()));
			qparams.add(new BasicNameValuePair("operatorName", operatorName));
			qparams.add(new BasicNameValuePair("gcmRegId", deviceId));
			qparams.add(new BasicNameValuePair("loginType", syncType.name()));
			// Reports whether the application is currently in locked mode, as a LockState name.
			qparams.add(new BasicNameValuePair("pdaType", CDSApplication.isLocked() ? LockState.LOCKED.name() : LockState.UNLOCKED.name()));

			InputStream is = null;
			DefaultHttpClient httpclient = null;
			try{
				URI uri = null;
				// Types 1 and 2 use their own entries; every other value falls through to the
				// third entry. The parameters are URL-encoded as UTF-8 into the query string.
				if(serverType == 1){
					uri = URIUtils.createURI("http", host(1), port(1), "/CDSSabaTest/androidlogin",
							URLEncodedUtils.format(qparams, "UTF-8"), null);
				}else if(serverType == 2){
					uri = URIUtils.createURI("http", host(2), port(2), "/CDSSabaTest/androidlogin",
							URLEncodedUtils.format(qparams, "UTF-8"), null);
				}else{
					uri = URIUtils.createURI("http", host(3), port(3), "/CDSSabaTest/androidlogin",
							URLEncodedUtils.format(qparams, "UTF-8"), null);
				}

				HttpGet httpget = new HttpGet(uri);

				// A new client is made for every attempt and shut down in the finally block below,
				// so no connection is reused between requests.
				httpclient = createHttpClient();
				HttpResponse resp = executeRequest(httpclient, httpget, uri);


				is = openResponseStream(resp);
				// The whole XML answer must fit on the first line, because readResponseLine reads
				// only that.
				String responseLine = readResponseLine(is, resp);
				// getBytes uses the platform default charset, matching the default-charset reader
				// that produced the line.
				Object obj = XmlParser.parse((new ByteArrayInputStream(responseLine.getBytes())), ParseType.LOCATION);

				// A reply that parses to nothing means the server answered, so this fails with
				// code 2 and does not try another server.
				if(obj == null){
					Log.w(TAG, "Login Failed");
					result = new ServiceResult(false, 2);
				}else{
					Log.w(TAG, "Login Successful");
					JobState loginState = (JobState) obj;
					result = new ServiceResult(true, loginState, loginState.getDriver());
				}
			}catch (ServiceException e1) {
				Log.e(TAG, "Login", e1);
				getApp().logException(TAG, "login", e1);
				result = new ServiceResult(false, 1);
			}catch (SocketTimeoutException e1) {
				Log.e(TAG, "Login", e1);
				if (serverType == 1){
					result = login(user, password, state, deviceId, operatorName, syncType, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = login(user, password, state, deviceId, operatorName, syncType, 3); //Secondary First Try
				} else { //Secondary Server
					result = new ServiceResult(false, 11);
					// In login, only a read timeout on the last server increments the heartbeat
					// count.
					CDSApplication.incrementHeartbeatCount();
					getApp().logException(TAG, "Login", e1);
				}
			}catch (SocketException e1) {
				Log.e(TAG, "Login", e1);
				if (serverType == 1){
					result = login(user, password, state, deviceId, operatorName, syncType, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = login(user, password, state, deviceId, operatorName, syncType, 3); //Secondary First Try
				} else { // Secondary Server
					result = new ServiceResult(false, 12);
					getApp().logException(TAG, "Login", e1);
				}
			}catch (ConnectTimeoutException e1) {
				Log.e(TAG, "Login", e1);
				if (serverType == 1){
					result = login(user, password, state, deviceId, operatorName, syncType, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = login(user, password, state, deviceId, operatorName, syncType, 3); //Secondary First Try
				} else { //Secondary Server
					result = new ServiceResult(false, 11);
					getApp().logException(TAG, "Login", e1);
				}
			}catch (ClientProtocolException e1) {
				Log.e(TAG, "Login", e1);
				if (serverType == 1){
					result = login(user, password, state, deviceId, operatorName, syncType, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = login(user, password, state, deviceId, operatorName, syncType, 3); //Secondary First Try
				} else { // Secondary Server
					getApp().logException(TAG, "Login", e1);
					result = new ServiceResult(false, 3);
				}
			}catch (IOException e1){
				Log.e(TAG, "Login", e1);
				if (serverType == 1){
					result = login(user, password, state, deviceId, operatorName, syncType, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = login(user, password, state, deviceId, operatorName, syncType, 3); //Secondary First Try
				} else {  // Secondary Server
					getApp().logException(TAG, "Login", e1);
					result = new ServiceResult(false, 14);
				}
			}catch (URISyntaxException e1) {
				Log.e(TAG, "Login", e1);
				if (serverType == 1){
					result = login(user, password, state, deviceId, operatorName, syncType, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = login(user, password, state, deviceId, operatorName, syncType, 3); //Secondary First Try
				} else { //Secondary Server
					getApp().logException(TAG, "Login", e1);
					result = new ServiceResult(false, 4);
				}
			}catch (Exception e1) {
				Log.e(TAG, "Login", e1);
				if (serverType == 1){
					result = login(user, password, state, deviceId, operatorName, syncType, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = login(user, password, state, deviceId, operatorName, syncType, 3); //Secondary First Try
				} else { // Secondary Server
					getApp().logException(TAG, "Login", e1);
					result = new ServiceResult(false, 5);
				}
			}finally {
				// The stream is closed before the connection manager is shut down; a failure to
				// close it is ignored.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				closeConnections(httpclient);
			}
		}finally{
			if (result == null) {
				result = new ServiceResult(false);
			}
		}
		return result;
	}


	/**
	 * Request to upload driver location to C.D.S. server.
	 * @param msg the message, alert reason or status name to be sent.
	 * @param isMessage the boolean flag whether JobState is contains any valid message or not.
	 * @param isAlert the boolean flag whether JobState is contains any valid alert message or not.
	 * @param isStatus the boolean flag whether JobState is contains any valid status message or not.
	 * @param newlyCreatedJob the job whose id is sent as note, or null to use the current job.
	 * @return the boolean status 'true' if upload was successful, 'false' if upload wasn't successful.
	 */
	public synchronized boolean updateLocation(String msg, boolean isMessage, boolean isAlert, boolean isStatus, Job newlyCreatedJob) throws ServiceException {
		// Starts as a failure, so the method reports false when no driver tag is available and
		// nothing is sent.
		ServiceResult result = new ServiceResult(false);
		try{
			// Builds a fresh JobState from the current position, the driver and the current date,
			// rather than reusing a stored one.
			GeoPoint location = this.getApp().getMyLocation();
			JobState state = new JobState(location, getApp().getDriver(), DateUtil.getDate());
			if(isMessage){
				// For a message, msg becomes the text, stamped with the driver's cell id and the
				// current timestamp.
				Contact contact = new Contact(msg, this.getApp().getDriver().getCellId(), DateUtil.getCurrentTimestamp());
				state.setContact(contact);
			}
			if(isAlert){
				// valueOf throws when msg is not a StatusReason constant name. The outer catch
				// then logs the error and returns false, and no error sound is played.
				StatusReason reason = StatusReason.valueOf(msg);
				state.setReason(reason);
			}
			if(isStatus){
				// The same applies to JobAction names: an unknown name ends the method with false.
				JobAction action = JobAction.valueOf(msg);
				state.setAction(action);
				// For these five actions, when the application has no current job, its job status
				// is cleared and the job is refreshed before the update is sent.
				if(state.getAction() != null && (state.getAction() == JobAction.ACCEPTED 
						|| state.getAction() == JobAction.ATPICKUP 
						|| state.getAction() == JobAction.POB
						|| state.getAction() == JobAction.REJECTED 
						|| state.getAction() == JobAction.NOPICKUP)){
					if(CDSApplication.getCurrentJob() == null){
						this.getApp().updateJobStatus(null, null);
						this.getApp().refreshJob(true);
					}
				}
			}
			// A newly created job takes precedence over the current job as the note. With neither,
			// no note is set.
			if(newlyCreatedJob != null){
				state.setNote(newlyCreatedJob.getJobId());
			}else if(CDSApplication.getCurrentJob()!=null){
				state.setNote(CDSApplication.getCurrentJob().getJobId());
			}
			// Without a driver or driver tag, result keeps its initial failure and the error
			// branch below runs.
			if (getApp().getDriver() != null && getApp().getDriver().getDriverTag() != null) {
				result = sendUpdateToServer(getApp().getDriver().getDriverTag(), state, isMessage, isAlert, isStatus);
			}
			if(result.getSuccess()){
				return true;
			}else{
				try{
					String errorMessage = "Location update Failed ";
					// The first matching case names the failure: job status (accepted or
					// rejected), other driver status, alert, message, and otherwise a location
					// update. For example, a failed alert with error code 5 gives "Alert send
					// Failed due to <message for 5>. Plz try again."
					if(state.hasAction() && state.isAcceptedOrRejected() && isStatus){
						errorMessage = "Job Status update Failed";
					}else if(state.hasAction() && isStatus){
						errorMessage = "Driver Status update Failed";
					}else if(state.hasReason() && isAlert){
						errorMessage = "Alert send Failed";
					}else if(state.hasContactMessage() && isMessage){
						errorMessage = "Message send Failed";
					}

					// Only a positive error code adds a reason; a result built with no code gets
					// just the base text.
					if(result.getErrorCode() > 0){
						errorMessage += " due to "+result.getErrorMessage();
					}
					// Plain location updates get no retry prompt, because nothing was requested by
					// the driver.
					if(isStatus || isAlert || isMessage){
						errorMessage += ". Plz try again.";
					}
					Log.e(TAG, errorMessage);
					NotificationSound.play(SoundType.INTERNETERROR, errorMessage);
				} catch (Exception e) {
					if(e.getMessage()!=null)
						Log.e(TAG, "CDSAndroidClient exception: "+e.getMessage());
				}catch (Throwable e) {
					if(e.getMessage()!=null)
						Log.e(TAG, "CDSAndroidClient exception: "+e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in UpdateLocation", e);
			getApp().logException(TAG, "sendUpdateToServer", e);
		} catch (Throwable e) {
			Log.e(TAG, "Exception in UpdateLocation", e);
		}
		return false;
	}
	
	/**
	 * Starts the failover chain at server 1.
	 */
	public synchronized ServiceResult sendUpdateToServer(String userId, JobState state, boolean isMessage, boolean isAlert, boolean isStatus){
		return sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 1); //PRIMARY SERVER 1
	}

	/**
	 * Request to upload driver location to C.D.S. server. If there was any message, alert or status then it will send along.
	 * @param userId the id of driver that is sent to CDS Server.
	 * @param state the current state of JobState.
	 * @param isMessage the boolean flag whether JobState is contains any valid message or not.
	 * @param isAlert the boolean flag whether JobState is contains any valid alert message or not.
	 * @param isStatus the boolean flag whether JobState is contains any valid status message or not.
	 * @param serverType the server to use: 1 and 2 are primary servers, any other value the secondary server.
	 * @return the result of the upload.
	 */

	public synchronized ServiceResult sendUpdateToServer(String userId, JobState state, boolean isMessage, boolean isAlert, boolean isStatus, int serverType){
		// Same structure as login: a null result becomes a plain failure in the outer finally.
		ServiceResult result = null;
		try{
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			String locString = LocationXml.toXml(state);
			// The account credentials come from the application, while userId is the driver tag
			// the caller passes.
			qparams.add(new BasicNameValuePair("user", this.getApp().getCdsUserId()));
			qparams.add(new BasicNameValuePair("userId", userId));
			qparams.add(new BasicNameValuePair("password", this.getApp().getPassword()));
			qparams.add(new BasicNameValuePair("locationXML", locString));

			InputStream is = null;
			DefaultHttpClient httpclient = null;
			try {
				URI uri = null;
				if(serverType == 1)
					uri = URIUtils.createURI("http", host(1), port(1), "/CDSSabaTest/driverupdatelocation",
							URLEncodedUtils.format(qparams, "UTF-8"), null);
				else if(serverType == 2)
					uri = URIUtils.createURI("http", host(2), port(2), "/CDSSabaTest/driverupdatelocation",
							URLEncodedUtils.format(qparams, "UTF-8"), null);
				else
					uri = URIUtils.createURI("http", host(3), port(3), "/CDSSabaTest/driverupdatelocation",
							URLEncodedUtils.format(qparams, "UTF-8"), null);

				HttpGet httpget = new HttpGet(uri);

				httpclient = createHttpClient();

				HttpResponse response = executeRequest(httpclient, httpget, uri);
				is = openResponseStream(response);
				String responseLine = readResponseLine(is, response);
				// The first trimmed line must be exactly "success". "error", any other text, and
				// an empty body (read as "") all give code 5 with no failover, because the server
				// did answer.
				if(responseLine.equals("success")){
					Log.w(TAG, "Location updated successfully on server");					
					result = new ServiceResult(true);
				}else if(responseLine.equals("error")){
					Log.e(TAG, "There was an Error while sending an update to Server");					
					result = new ServiceResult(false, 5);
				}else{
					Log.e(TAG, "No message in response. Error while sending an update to Server.");					
					result = new ServiceResult(false, 5);
				} 
			}catch (ServiceException e1) {
				Log.e(TAG, "sendUpdateToServer", e1);
				getApp().logException(TAG, "sendUpdateToServer", e1);
				result = new ServiceResult(false, 1);
			}catch (SocketTimeoutException e1) {
				Log.e(TAG, "sendUpdateToServer", e1);
				if (serverType == 1){
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 3); //Secondary First Try
				} else { //Secondary Server
					result = new ServiceResult(false, 11);
					CDSApplication.incrementHeartbeatCount();
					getApp().logException(TAG, "sendUpdateToServer", e1);
				}
			}catch (SocketException e1) {
				Log.e(TAG, "sendUpdateToServer", e1);
				if (serverType == 1){
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 3); //Secondary First Try
				} else { // Secondary Server
					result = new ServiceResult(false, 12);
					getApp().logException(TAG, "sendUpdateToServer", e1);
				}
			}catch (ConnectTimeoutException e1) {
				Log.e(TAG, "sendUpdateToServer", e1);
				if (serverType == 1){
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 3); //Secondary First Try
				} else { //Secondary Server
					result = new ServiceResult(false, 11);
					getApp().logException(TAG, "sendUpdateToServer", e1);
				}
			}catch (ClientProtocolException e1) {
				Log.e(TAG, "sendUpdateToServer", e1);
				if (serverType == 1){
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 3); //Secondary First Try
				} else { // Secondary Server
					getApp().logException(TAG, "sendUpdateToServer", e1);
					result = new ServiceResult(false, 3);
				}
			}catch (IOException e1){
				Log.e(TAG, "sendUpdateToServer", e1);
				if (serverType == 1){
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 3); //Secondary First Try
				} else { // Secondary Server
					getApp().logException(TAG, "sendUpdateToServer", e1);
					result = new ServiceResult(false, 14);
				}
			}catch (URISyntaxException e1) {
				Log.e(TAG, "sendUpdateToServer", e1);
				if (serverType == 1){
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 3); //Secondary First Try
				} else { //Secondary Server
					getApp().logException(TAG, "sendUpdateToServer", e1);
					result = new ServiceResult(false, 4);
				}
			}catch (Exception e1) {
				Log.e(TAG, "sendUpdateToServer", e1);
				if (serverType == 1){
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 2); //PRIMARY SERVER 2
				}else if (serverType == 2) {
					result = sendUpdateToServer(userId, state, isMessage, isAlert, isStatus, 3); //Secondary First Try
				} else { // Secondary Server
					getApp().logException(TAG, "sendUpdateToServer", e1);
					result = new ServiceResult(false, 5);
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}	
				}
				closeConnections(httpclient); //closeConnections
			}
		}finally{
			if (result == null) {
				result = new ServiceResult(false);
			}
		}
		return result;
	}

	
	/**
	 * Counts top-level polls so that one in ten goes over HTTP. It is static and never reset.
	 */
	static int requestCount = 0;
	public synchronized ServiceResult listenForUpdates(String userId, JobState state){
		return listenForUpdates(userId, state, 1);
	}
	
	
	public synchronized ServiceResult listenForUpdates(String userId, JobState state, int serverType){

		ServiceResult result = null;
		// Retries on servers 2 and 3 do not count, so a failover does not shift the one-in-ten
		// rhythm.
		if(serverType == 1)
			requestCount++;
		
		String locString = "";
		// prepareDriverData returns null while the driver is stationary, and the poll is then sent
		// with an empty locationXML.
		if(state!=null)
			locString = LocationXml.toXml(state);
		
		// Nine of every ten requests go upstream through GCM; every tenth one, or a failed GCM send, goes over HTTP,
		// and so does each retry on the next server.
		if(serverType == 1 && requestCount%10 != 0){
			try{
				// The upstream message carries the same credentials and location XML as the HTTP
				// query, plus an action and a collapse key that both name the location update.
				Bundle data = new Bundle();
				data.putString("action", "locationUpdate");
				data.putString("user", this.getApp().getCdsUserId());
				data.putString("userId", userId);
				data.putString("password", this.getApp().getPassword());
				data.putString("locationXML", locString);
		        data.putString("message", "Hello World");
		        data.putString("from", CDSApplication.getGcmId());
		        data.putString("data", "data_field");
		        data.putString("collapseKey", "locationUpdate");
		        
				// Message ids come from a shared atomic counter, so concurrent senders never reuse
				// one within the process.
				String messageId = Integer.toString(CDSApplication.requestCounter.incrementAndGet());
				// The GCM instance is created on first use and kept in CDSApplication for later
				// sends.
				if(CDSApplication.gcm ==null){
					CDSApplication.gcm =  GoogleCloudMessaging.getInstance(getApp().getApplicationContext());
				}				
				CDSApplication.gcm.send("GCM_SENDER_ID@gcm.googleapis.com", messageId, data);
				
				// No reply is awaited, so the result has no state and handleUpdates treats it as
				// "no updates".
				return new ServiceResult(true);
			} catch (Exception e) {
				Log.e(TAG, "sendMessage", e);
				getApp().logException(TAG, "sendMessage", e);
			}
		}
		
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("user", this.getApp().getCdsUserId()));
		qparams.add(new BasicNameValuePair("userId", userId));
		qparams.add(new BasicNameValuePair("password", this.getApp().getPassword()));
		qparams.add(new BasicNameValuePair("locationXML", locString));
		
		InputStream is = null;
		DefaultHttpClient httpclient = null;
		try {
			URI uri = null;
			if(serverType == 1)
				uri = URIUtils.createURI("http", host(1), port(1), "/CDSSabaTest/driverlistener",
						URLEncodedUtils.format(qparams, "UTF-8"), null);
			else if(serverType == 2)
				uri = URIUtils.createURI("http", host(2), port(2), "/CDSSabaTest/driverlistener",
						URLEncodedUtils.format(qparams, "UTF-8"), null);
			else
				uri = URIUtils.createURI("http", host(3), port(3), "/CDSSabaTest/driverlistener",
						URLEncodedUtils.format(qparams, "UTF-8"), null);

			HttpGet httpget = new HttpGet(uri);

			httpclient = createHttpClient();
			
			HttpResponse response = executeRequest(httpclient, httpget, uri);

			is = openResponseStream(response);
			String responseLine = readResponseLine(is, response);
			// "NOJOB" is matched case-insensitively. A NewJobActivity in front is told to recall
			// its job, and result stays null, which becomes a plain failure below. An empty line
			// behaves the same way.
			if(responseLine.toUpperCase().equals(JobSendStatus.NOJOB.toString())){
				Log.w(TAG, "There is no new Job on server");					
				if(getApp().getCurrentActivity() instanceof NewJobActivity)
					((NewJobActivity)getApp().getCurrentActivity()).recallJob(JobSendStatus.NOJOB);
			}else if(responseLine.equals("")){
				Log.w(TAG, "Empty String returned");
			}else if(responseLine.equals("error")){
				Log.w(TAG, "There was an Error in checking for new job");					
				// Both "error" and "input" are turned into ServiceException, which the first catch
				// maps to code 1 without failover.
				throw new ServiceException("There was an Error");
			}else if(responseLine.equals("input")){
				Log.w(TAG, "userId was not passed in Request");					
				throw new ServiceException("UserId was not passed in Request");
			}else if(responseLine.equals("login")){
				Log.e(TAG, "Need to log in");
				// Code 2 is what handleUpdates treats as an authentication failure: heartbeat
				// stopped, driver unplotted and home screen shown.
				result = new ServiceResult(false, 2);
			}else{
				// Any other line is parsed as listener XML, and the session id is reset to 0
				// whether or not the parse yields updates.
				Object obj = XmlParser.parse((new ByteArrayInputStream(responseLine.getBytes())), ParseType.LISTENER);
				CDSApplication.setSessionId(0L);
				if(obj == null){
					Log.w(TAG, "There are no updates for " + userId);
					result = new ServiceResult(true);
				}else{
					Log.w(TAG, "listenToUpdates Successful");
					JobState updateState = (JobState) obj;
					result = new ServiceResult(true, updateState);
				}
			}
		}catch (ServiceException e1) {
			Log.e(TAG, "listenToUpdates", e1);
			getApp().logException(TAG, "listenToUpdates", e1);
			result = new ServiceResult(false, 1);
		}catch (SocketTimeoutException e1) {
			Log.e(TAG, "listenToUpdates", e1);
			if (serverType == 1){
				result = listenForUpdates(userId, state, 2);
			}else if (serverType == 2) {
				result = listenForUpdates(userId, state, 3); //Secondary First Try
			} else {//Secondary Server
				result = new ServiceResult(false, 11);
				CDSApplication.incrementHeartbeatCount();
				getApp().logException(TAG, "listenToUpdates", e1);
			}
		}catch (NoHttpResponseException e2) { 
			if (serverType == 1){
				result = listenForUpdates(userId, state, 2);
			}else if (serverType == 2) { 
				result = listenForUpdates(userId, state, 3); //Secondary First Try
			} else{ // Secondary Server
				result = new ServiceResult(false, 12);
				CDSApplication.incrementHeartbeatCount();
				getApp().logException(TAG, "listenToUpdates", e2);
			}
		}catch (SocketException e1) {
			Log.e(TAG, "listenToUpdates", e1);
			if (serverType == 1){	
				result = listenForUpdates(userId, state, 2);
			}else if (serverType == 2) {
				result = listenForUpdates(userId, state, 3); //Secondary First Try
			} else {//Secondary Server
				result = new ServiceResult(false, 12);
				CDSApplication.incrementHeartbeatCount();
				getApp().logException(TAG, "listenToUpdates", e1);
			}
		}catch (ConnectTimeoutException e1) {
			Log.e(TAG, "listenToUpdates", e1);
			if (serverType == 1){	
				result = listenForUpdates(userId, state, 2);
			}else if (serverType == 2) {
				result = listenForUpdates(userId, state, 3); //Secondary First Try
			} else {//Secondary Server
				result = new ServiceResult(false, 11);
				CDSApplication.incrementHeartbeatCount();
				getApp().logException(TAG, "listenToUpdates", e1);
			}
		}catch (ClientProtocolException e1) {
			Log.e(TAG, "listenToUpdates", e1);
			if (serverType == 1){
				result = listenForUpdates(userId, state, 2);
			}else if (serverType == 2) {
				result = listenForUpdates(userId, state, 3); //Secondary First Try
			} else {// Secondary Server
				getApp().logException(TAG, "listenToUpdates", e1);
				result = new ServiceResult(false, 3);
				CDSApplication.incrementHeartbeatCount();
			}
		}catch (IOException e1){
			Log.e(TAG, "listenToUpdates", e1);
			if (serverType == 1){
				result = listenForUpdates(userId, state, 2);
			}else if (serverType == 2) {
				result = listenForUpdates(userId, state, 3); //Secondary First Try
			} else { // Secondary Server
				getApp().logException(TAG, "listenToUpdates", e1);
				result = new ServiceResult(false, 14);
				CDSApplication.incrementHeartbeatCount();
			}
		}catch (URISyntaxException e1) {
			Log.e(TAG, "listenToUpdates", e1);
			if (serverType == 1){
				result = listenForUpdates(userId, state, 2);
			}else if (serverType == 2) {
				result = listenForUpdates(userId, state, 3); //Secondary First Try
			} else { //Secondary Server
				getApp().logException(TAG, "listenToUpdates", e1);
				result = new ServiceResult(false, 4);
				CDSApplication.incrementHeartbeatCount();
			}
		}catch (Exception e1) {
			Log.e(TAG, "listenToUpdates", e1);
			if (serverType == 1){
				result = listenForUpdates(userId, state, 2);
			}else if (serverType == 2) {
				result = listenForUpdates(userId, state, 3); //Secondary First Try
			} else { // Secondary Server
				getApp().logException(TAG, "listenToUpdates", e1);
				result = new ServiceResult(false, 5);
			}
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}	
			}
			closeConnections(httpclient); //closeConnections
		}

		// Ensures a non-null result for the NOJOB and empty-line cases, which set none.
		if (result == null) {
			result = new ServiceResult(false);
		}
		return result;
	}
	
	/**
	 * Every attempt gets an 8 s connect timeout and a 10 s read timeout. A chain over three
	 * unreachable servers can therefore hold the instance lock for well over half a minute.
	 */
	private synchronized HttpResponse executeRequest(DefaultHttpClient httpclient, HttpGet httpget, URI uri) throws IOException, ServiceException {
		setUserAgent(httpclient, "CDSAndroidClient");
		int connectionTimeOutMS = 8*1000;
		int socketTimeOutMS = 10*1000;
		setConnectionTimeout(httpclient, connectionTimeOutMS);
		setSocketTimeout(httpclient, socketTimeOutMS);
		HttpResponse response = httpclient.execute(httpget);				
		// A null response is turned into ServiceException so callers end the chain with code 1.
		if (response == null) {
			throw new ServiceException("Response is empty");
		}
		return response;
	}

	private InputStream openResponseStream(HttpResponse response) throws IOException {
		// The status line is only logged; the body is read whatever the status code is.
		Log.w(TAG, response.getStatusLine().toString());
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			return entity.getContent();
		}
		// A response without an entity yields null, which readResponseLine turns into an empty
		// string.
		return null;
	}

	/**
	 * Reads one line with the default charset and trims it. For example, a body of "
	 * success\r\nmore" gives "success", while a null stream or an empty body gives "".
	 */
	private String readResponseLine(InputStream is, HttpResponse response) throws IOException{
		if (is != null) {
			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			String line = buf.readLine();
			if (line != null) {
				return line.trim();
			}
		}
		return "";
	}

	/**
	 * Drives one poll: it sends the driver's position when prepareDriverData allows it, then acts
	 * on the reply. It returns true when the reply was handled, and false on failure or when an
	 * exception escapes.
	 */
	public synchronized boolean handleUpdates(String userId) throws ServiceException {
		try {
			ServiceResult result = listenForUpdates(userId, prepareDriverData(userId));
			// Covers GCM sends and listener replies that parsed to nothing.
			if(result.getSuccess() && result.getState()==null){
				//There are no updates from the server
				return true;
			}
			if(result.getSuccess()){
				//Handle Updates 
				JobAction driverStatus;	
				final JobState updateState = result.getState();

				//Driver status change is received
				if(updateState.getAction() != null){
					driverStatus = updateState.getAction();
					Log.w(TAG, "DriverStatus " + driverStatus.name() + "Received");

					boolean isStatusAction = false;
					// These six actions all become PLOT and clear the job status. For example, a
					// received RECALL sets the driver to PLOT and brings up the main screen, while
					// any other action is applied as received.
					if(driverStatus==JobAction.CLEAR || driverStatus == JobAction.RECALL || driverStatus == JobAction.REJECTED 
							|| driverStatus == JobAction.PLOT || driverStatus == JobAction.NOPICKUP || driverStatus == JobAction.UNPLOT){
						driverStatus = JobAction.PLOT;
						isStatusAction = true;
						getApp().updateJobStatus(null, null);
					}
					getApp().updateDriverStatus(driverStatus);
					NotificationSound.play(SoundType.DRIVERSTATUS, "CabOffice has updated your Status to: "+ driverStatus);

					getApp().showNotification(getApp().getCurrentActivity(), "Driver Status : "+driverStatus, MainActivity.class, 2, false); //Display Everytime new Status is received

					// The main screen is started from the application context with
					// FLAG_ACTIVITY_NEW_TASK, because this runs outside any activity.
					if(isStatusAction){
						NewJobActivity.stopMediaPlayer();
						Intent i = new Intent();
						i.setClassName(ActivityNames.packageName, ActivityNames.mainActivityName);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApp().getApplicationContext().startActivity(i);
					}
				}else if(updateState.getContact()!= null && !updateState.getContact().equals("")){ 
					//Message is received
					Log.w(TAG, "Message " + updateState.getContact() + "Received");
					// The message is stored first, then the chat screen is opened through
					// startActivityWithData, which also finishes the current activity.
					CDSApplication.addNotification(updateState.getContact()); 
					this.startActivityWithData(getApp().getCurrentActivity(), new Intent(ActivityNames.chatActivityName));
					if(getApp().getCurrentActivity()instanceof AbstractCDSActivity){
						getApp().showNotification(getApp().getCurrentActivity(), "Message: "+updateState.getContact().getMessage(), ChatActivity.class, 2, false);
					}
					NotificationSound.play(SoundType.MESSAGE, "CabOffice sent a Text: "+updateState.getContact().getMessage());
				}

				// NEW and SENTGCM jobs lead to the new-job screen; TIMEOUT and RECALL are handled
				// in the branch below.
				if(updateState.getJob()!=null && (updateState.getJob().getStatus() == JobSendStatus.NEW || updateState.getJob().getStatus() == JobSendStatus.SENTGCM)){
					try{
						// For SENTGCM, an existing current job ends the call unchanged. Otherwise
						// it waits 2 s while holding the lock, checks again, and only then handles
						// the job as SENTHTTP.
						if(updateState.getJob().getStatus()==JobSendStatus.SENTGCM){
							if(CDSApplication.getCurrentJob()!=null){
								return true;
							}else{
								try{
									
									SystemClock.sleep(2000);
								} catch(Exception e){}
								if(CDSApplication.getCurrentJob()!=null){
									return true;
								}
								updateState.getJob().setStatus(JobSendStatus.SENTHTTP);
							}
						}else
							updateState.getJob().setStatus(JobSendStatus.SENTHTTP);
						
						// If storing the job or playing the sound fails, the error is logged and
						// the new-job screen is still started below.
						getApp().updateJob(updateState.getJob());
						String message = "You have a new Job";
						NotificationSound.play(SoundType.DRIVERSTATUS, message);
					}catch(Exception e){
						Log.e(TAG, "listenToUpdaes", e);
						getApp().logException(TAG, "listenToUpdaes", e);
					}
					try{
						Intent i = new Intent();
						i.setClassName( ActivityNames.packageName, ActivityNames.newJobActivityName);
						// The job travels to NewJobActivity as an extra keyed by the Job class
						// name.
						i.putExtra(Job.class.getName(), updateState.getJob());
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// With no current activity this throws; the error is rethrown as
						// ServiceException, and the outer catch returns false.
						getApp().getCurrentActivity().getApplicationContext().startActivity(i);
						return true;
					}catch(Exception e){
						Log.e(TAG, "listenToUpdaes", e);
						getApp().logException(TAG, "listenToUpdaes", e);
						throw new ServiceException("CDSException:"+e);
					}
				}else if(updateState.getJob()!=null && (updateState.getJob().getStatus() == JobSendStatus.TIMEOUT || updateState.getJob().getStatus() == JobSendStatus.RECALL)){
					try{
						if(updateState.getJob().getStatus() == JobSendStatus.TIMEOUT){
							NotificationSound.play(SoundType.DRIVERSTATUS, "Job has TimeOut");
							if(getApp().getCurrentActivity() instanceof AbstractCDSActivity){
								getApp().showNotification(getApp().getCurrentActivity(), "Job has Timeout", MainActivity.class, 2, false);
							}
						}else{
							NotificationSound.play(SoundType.DRIVERSTATUS, "Cab Office has Recalled your Job");
							if(getApp().getCurrentActivity() instanceof AbstractCDSActivity){
								getApp().showNotification(getApp().getCurrentActivity(), "Job has been Recalled", MainActivity.class, 2, false);
							}
						}
						// A NewJobActivity in front handles the recall itself. Otherwise media
						// playback is stopped, the status is recorded against the current job, the
						// job is cleared, and the driver is set back to PLOT, in that order.
						if(getApp().getCurrentActivity() instanceof NewJobActivity){
							((NewJobActivity)getApp().getCurrentActivity()).recallJob(updateState.getJob().getStatus());
						}else{
							NewJobActivity.stopMediaPlayer();
							Log.w(TAG, " updateLocation");
							getApp().updateJobStatus(CDSApplication.getCurrentJob(), updateState.getJob().getStatus());
							getApp().updateJobStatus(null, null);
							getApp().updateDriverStatus(JobAction.PLOT);
						}
					}catch(Exception e){
						Log.e(TAG, "Exception occured in listenToUpdates", e);
						getApp().logException(TAG, "listenToUpdaes", e);
						throw new ServiceException("CDSException:"+e);
					}
				}
				// Every successful reply that reaches this point counts as handled.
				return true;
			}else{
				try{
					// Code 2 leads to an announcement, a stopped heartbeat and an UNPLOT status.
					// The two try blocks are separate so that the home screen is still shown if
					// the first block fails.
					if(result.getErrorCode()==2){
						try{
							String message = "Authenitcation Error: Cab Office has changed your user details. Please login using the correct userId/password.";
							Log.e(TAG, message);
							NotificationSound.play(SoundType.INTERNETERROR, message);
							getApp().stopHeartbeat();
							getApp().updateDriverStatus(JobAction.UNPLOT);
						}catch (Exception e) {
							if(e.getMessage()!=null)
								Log.e(TAG, "listenToUpdates.doInBackground "+e.getMessage());
							getApp().logException(TAG, "listenToUpdates.doInBackground", e);
						}catch (Throwable t) {
							if(t.getMessage()!=null)
								Log.e(TAG, "listenToUpdates.doInBackground "+t.getMessage());
						}
						try{
							// The announcement gets 2.5 s before NotificationSound.stop silences
							// it and the app goes home.
							Thread.sleep(2500);
							NewJobActivity.stopMediaPlayer();
							NotificationSound.stop();
							getApp().goToHome();
						}catch (Exception e) {
							if(e.getMessage()!=null)
								Log.e(TAG, "listenToUpdates.doInBackground "+e.getMessage());
							getApp().logException(TAG, "listenToUpdates.doInBackground", e);
						}catch (Throwable t) {
							if(t.getMessage()!=null)
								Log.e(TAG, "listenToUpdates.doInBackground "+t.getMessage());
						}
					}else if(result.getErrorCode()>0 && result.getErrorCode()<10){
						String errorMessage = "CDS listen to updates failed due to "+result.getErrorMessage();
						Log.e(TAG, errorMessage);
						new ToastThread(errorMessage, ToastThread.timeout3Seconds).start();
					}
				} catch (Exception e) {
					if(e.getMessage()!=null) 
						Log.e(TAG, "listenToUpdaes" +e.getMessage());
				}catch (Throwable t) {
					if(t.getMessage()!=null) 
						Log.e(TAG, "listenToUpdaes" +t.getMessage());
				}
			}
		} catch (ServiceException e) {
			Log.e(TAG, "listenToUpdates", e);
			getApp().logException(TAG, "listenToUpdaes", e);
			return false;
		} catch (Exception e) {
			Log.e(TAG, "listenToUpdates", e);
			getApp().logException(TAG, "listenToUpdaes", e);
			return false;
		}  catch (Throwable t) {
			Log.e(TAG, "listenToUpdates", t);
			return false;
		}
		// Reached after a failed result has been reported.
		return false;
	}

	/**
	 * Returns null, meaning no position is sent, while the driver has not moved. A change under
	 * 0.00001 degrees in both latitude and longitude counts as no movement. A near-identical point
	 * (under 0.0000001) is skipped up to 20 times in a row when locked or 30 when unlocked, while
	 * a small drift is skipped only up to 4 or 6 times. For example, unlocked with an identical
	 * point, polls 1 to 30 return null and poll 31 sends the position and resets the count.
	 */
	private JobState prepareDriverData(String userId) {
		JobState state = null;
		try {
			GeoPoint location = getApp().getMyLocation();
			double latDiff = Math.abs(location.getLatitude() - CDSPositionTracker.getLastKnownPoint().getLatitude());
			double lngDiff = Math.abs(location.getLongitude() - CDSPositionTracker.getLastKnownPoint().getLongitude());
			
			//Check if location has changed at all
			if((location != null) && (latDiff <0.00001d && lngDiff < 0.00001d)){
				//Check and increment the stationaryCount
				if(latDiff < 0.0000001d && lngDiff <0.0000001d && stationaryCount < (CDSApplication.isLocked() ? 20 : 30)){
					stationaryCount++;
					return state;
				}else if(stationaryCount < (CDSApplication.isLocked() ? 4 : 6)){
					stationaryCount++;
					return state;
				}
			}
			// The last known point is updated only when a position is actually sent, so slow drift
			// adds up against that point until it crosses the threshold.
			stationaryCount = 0; //Reset stationaryCount to 0 as location has Changed
			
			CDSPositionTracker.setLastKnownPoint(location);
			state = new JobState(location, getApp().getDriver(), DateUtil.getDate());

		}catch (Exception e) {
			Log.e(TAG, "prepareDriverData", e);
			getApp().logException(TAG, "prepareDriverData", e);

		} catch (Throwable t) {
		}
		return state;
	}


	/**
	 * Shuts down the client's connection manager, which releases its sockets. Every request calls
	 * this in its finally block, and a null client is ignored.
	 */
	public void closeConnections(DefaultHttpClient httpclient) {
		try{
			if (httpclient != null) {
				if (httpclient.getConnectionManager() != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "startCDSHeartbeatExecutorService", e);
			getApp().logException(TAG, "startCDSHeartbeatExecutorService", e);
		}
	}

	
	/**
	 * Sets the value on the client's own parameters, so it affects only that client.
	 */
	public void setUserAgent(DefaultHttpClient httpclient, String userAgent) {
		HttpParams httpParameters = httpclient.getParams();
		httpParameters.setParameter("http.useragent", userAgent);
	}
	
	/**
	 * The parameter name is the HttpClient connect-timeout key, and the value is in milliseconds.
	 */
	private void setConnectionTimeout(DefaultHttpClient httpclient, int connectionTimeOutMillis) {
		HttpParams httpParameters = httpclient.getParams();
		httpParameters.setParameter("http.connection.timeout", connectionTimeOutMillis);
	}
	
	/**
	 * The read timeout is also in milliseconds; when it expires the request throws
	 * SocketTimeoutException, which starts the failover.
	 */
	private void setSocketTimeout(DefaultHttpClient httpclient, int socketTimeOutMillis) {
		HttpParams httpParameters = httpclient.getParams();
		httpParameters.setParameter("http.socket.timeout", socketTimeOutMillis);
	}

	
	/**
	 * Starts the given intent from the activity and finishes the activity, or, with no activity,
	 * from the application.
	 */
	public synchronized static void startActivityWithData(Activity activity, Intent i) {
		if(activity!=null)
			CDSApplication.setCurrentActivity(activity);

		if(activity instanceof AbstractCDSActivityCache){
			i.putExtra("vnd.android.cursor.item/driverProfile", CDSApplication.getDriverProfileUri());
			i.putExtra("vnd.android.cursor.item/job", CDSApplication.getJobUri());
		}
		if(activity == null){
			// No screen in front: the application starts it in a task of its own.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CDSApplication.getInstance().startActivity(i);
			return;
		}
		activity.startActivity(i);
		// The calling activity is finished right after starting the new one, so it drops out of
		// the back stack.
		activity.finish();
	}

	/**
	 * Gets the operating system version.
	 * 
	 * @return operating system version
	 */
	public String getOsVersion() {
		String os = "ANDROID";
		try {
			// For example, release 4.4.2 with SDK 19 gives "ANDROID : 4.4.2 : 19"; the fallback is
			// just "ANDROID".
			os = "ANDROID : "+android.os.Build.VERSION.RELEASE+" : "+android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {
			// skip it
		}	
		return os;
	}

	/**
	 * Gets the application version.
	 * 
	 * @return the application version
	 */
	public String getAppVersion() {
		String version = "ANDROID";
		try {
			// This needs a current activity. Without one it throws, and "ANDROID" is sent as the
			// version.
			version = getApp().getCurrentActivity().getPackageManager().getPackageInfo(getApp().getCurrentActivity().getPackageName(), 0).versionName;
		} catch (Exception e) {
			// skip it
		}	
		return version;
	}

	/**
	 * Gets the device name.
	 * 
	 * @return the device name
	 */
	public String getDeviceName() {
		String deviceName = null;
		try {
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			// startsWith is case-sensitive. Maker "maker" with model "T100" gives "Maker T100",
			// while model "maker T100" is only capitalized to "Maker T100".
			if (model.startsWith(manufacturer)) {
				deviceName = capitalize(model);
			} else {
				deviceName = capitalize(manufacturer) + " " + model;
			}
		} catch (Exception e) {
			deviceName = android.os.Build.MANUFACTURER;
		}
		return deviceName;
	}

	/**
	 * Upper-cases only the first character and leaves the rest unchanged; null or empty input
	 * gives "".
	 */
	private String capitalize(String s) {
		String capitalizedString= "";
		if (s == null || s.length() == 0) {
			return capitalizedString;
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			capitalizedString = s;
		} else {
			capitalizedString =  Character.toUpperCase(first) + s.substring(1);
		}
		return capitalizedString;
	}
	
	/**
	 * All driver, job and credential state is read through the CDSApplication singleton.
	 */
	public CDSApplication getApp(){
		return CDSApplication.getInstance();
	}
	
	/**
	 * Builds an HTTP/1.1 client with UTF-8 content and http:80 and https:443 schemes on a
	 * thread-safe connection manager. Any failure while building it falls back to a default
	 * DefaultHttpClient.
	 */
	public DefaultHttpClient createHttpClient(){
		DefaultHttpClient client = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		
		return client;
	}
}
