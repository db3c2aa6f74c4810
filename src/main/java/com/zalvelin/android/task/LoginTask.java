/*
 * Logs a driver in on a background thread. onPreExecute clears errorState and shows a login
 * dialog. loginInBackground then checks the credentials, refreshes the GCM token, stores the
 * trimmed credentials and sends a login with a new JobState and the carrier names, saving the
 * returned driver profile. It returns "success", a user-facing message or "error". onLoginResult
 * dismisses the dialog, then on success opens the map with a welcome sound and notification.
 * Otherwise it puts the text in statusView and plays the end-of-session sound.
 */
package com.zalvelin.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.zalvelin.android.CDSSplashActivity;
import com.zalvelin.android.R;
import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;
import com.zalvelin.util.DateUtil;
import com.zalvelin.model.Driver;
import com.zalvelin.model.GeoPoint;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobState;
import com.zalvelin.model.ServiceResult;
import com.zalvelin.model.SyncType;
import com.zalvelin.model.error.ServiceException;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class LoginTask extends BaseTask {
	private String username=null;
	private String password=null;
	/**
	 * Shows the failure text in onLoginResult.
	 */
	private TextView statusView=null;
	
	@Override
	protected void onPreExecute() {
		try {
			getApp().errorState=0;
			// No dialog is shown while the current activity is finishing.
			if(getApp().getCurrentActivity().isFinishing()) {
			}
			else {
				// Kept on the app so dismissLoginDialog can close it after the background work.
				getApp().loginDialog=ProgressDialog.show(getApp().getCurrentActivity(),"Logging In!", "Please Wait...");
			}
		}
		catch (Exception e) {
			Log.e("CDSLoginTask","onPreExecute " +e.getMessage());
			getApp().logException("CDSLoginTask","CDSLoginTask.onPreExecute ", e);
		}
	   }

	@Override
	protected Object doInBackground(Object[] params) {
		return loginInBackground();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onLoginResult((String) result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] params) {
		updateLoginProgress((Void[]) params);
	}
	
	public LoginTask(String username, String password, TextView statusView)
	{
		this.username=username;
		this.password=password;
		this.statusView=statusView;
	}

	
	protected String loginInBackground(String... params) {
		try {
	
			// Blank or whitespace-only input is rejected before any network call. The
			// end-of-session sound plays here and again in onLoginResult, which also puts this
			// text in statusView.
			if(username==null || username.trim().equals("") || password==null || password.trim().equals("")) {
				NotificationSound.play(SoundType.ENDOFSESSION,"Please enter User Name and Password!");
				return "Please enter User Name and Password!";
			}
			
	        // Token failures never stop the login: an IOException is ignored, other exceptions are
	        // logged, and the earlier GCM id is kept.
	        try {
	        	InstanceID instanceID = InstanceID.getInstance(getApp().getApplicationContext());
	            String token = instanceID.getToken("YOUR_GCM_SENDER_ID","GCM", null);
	            Log.i("CDSLoginTask", "GCM Registration Token received");
	            // An empty or null token leaves the stored GCM id unchanged.
	            if(token!=null && !token.equals("")) {
	            	getApp().setGcmId(token);
	            }
			} catch (IOException e) {
			} catch (Exception e) {
				getApp().logException("CDSLoginTask","CDSLoginTask",e);
			}
	        
			getApp().showProgress(getApp().getCurrentActivity(), null);
			// Credentials are trimmed before they are stored, matching the blank check above.
			getApp().setUserId(username.trim());
			getApp().setPassword(password.trim());
			String phoneNumber=getApp().getMyPhoneNumber();
			// The driver sent with the login is built from the phone number alone; the full driver
			// comes back in the server result.
			Driver loggedInDriver=new Driver(phoneNumber);
			GeoPoint location=getApp().getMyLocation();				
			JobState jobState=new JobState(location,loggedInDriver,DateUtil.getDate());
			// Stays empty if the telephony lookup throws, and the login goes ahead without it.
			String mobileNetworkInfo="";
			try {
				TelephonyManager telephonyManager = (TelephonyManager) getApp().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				mobileNetworkInfo = telephonyManager.getNetworkOperatorName();
				// The result has the form "network operator : SIM operator".
				mobileNetworkInfo = mobileNetworkInfo + " : " +telephonyManager.getSimOperatorName();
			}
			catch(Exception e) {
				getApp().logException("CDSLoginTask","CDSLoginTask", e);			
			}
			CDSAndroidClient cdsClient=CDSAndroidClient.getInstance();
			ServiceResult serviceResult=cdsClient.login(getApp().getCdsUserId(),getApp().getPassword(),jobState,getApp().getGcmId(),mobileNetworkInfo, SyncType.LOGIN);
			if(serviceResult.getSuccess()) {
				Driver driver=serviceResult.getDriver();
				// PLOT is the default. The previous status is kept only when the same driver, by
				// cell id, logs back in with an active job and a known status.
				JobAction driverStatus=JobAction.PLOT;
				if(getApp().getDriver()!=null && getApp().getDriver().getCellId().equals(driver.getCellId()) && getApp().hasActiveJob() && getApp().getDriverStatus()!=null) {
					driverStatus=getApp().getDriverStatus();
				}
				// The base position comes from the server's returned state; the current position
				// comes from the app.
				getApp().saveDriverProfile(driver, driverStatus,getApp().getCdsUserId(),getApp().getPassword(),serviceResult.getState().getPosition().getLatitude(),serviceResult.getState().getPosition().getLongitude(),getApp().getCurrentLatitude(),getApp().getCurrentLongitude(),getApp().getGcmId());
				return "success";
			}
			else {
				String errorMessage="Login Failed ";
				try {
					// A positive error code adds the server's reason, giving "Login Failed due to
					// X. Please try again!". Otherwise the text is "Login Failed . Please try
					// again!".
					if(serviceResult.getErrorCode()>0) {
						errorMessage=errorMessage+ "due to " +serviceResult.getErrorMessage();
					}
					errorMessage=errorMessage+ ". Please try again!";
				}
				catch(Exception e) {
						  if(e.getMessage()!=null) {
						    Log.e("CDSLoginTask", "CDSLoginTask.doInBackground" + e.getMessage());
					      }
				}
				catch (Throwable e) {
					 if(e.getMessage()!=null) {
						    Log.e("CDSLoginTask", "CDSLoginTask.doInBackground" + e.getMessage());
					      }
				}
				finally {
					return errorMessage;
				}
			}
		}
		catch(ServiceException e) {
			if(e.getMessage()!=null) {
				Log.e("CDSLoginTask", "CDSLoginTask.doInBackground" + e.getMessage());
			}
			getApp().logException("CDSLoginTask","CDSLoginTask.doInBackground",e);
			getApp().errorState=1;
		}
		catch(Exception e) {
			if(e.getMessage()!=null) {
				Log.e("CDSLoginTask", "CDSLoginTask.doInBackground" + e.getMessage());
			}
			getApp().logException("CDSLoginTask","CDSLoginTask.doInBackground",e);
			getApp().errorState=5;
		}
		catch (Throwable e) {
			if(e.getMessage()!=null) {
				Log.e("CDSLoginTask", "CDSLoginTask.doInBackground" + e.getMessage());
			}
			getApp().errorState=6;
		}
		return "error";
	}

	protected void onLoginResult(String result) {
		 
			try {
				// The dialog is closed first, whatever the result.
				dismissLoginDialog();
				if(result!=null && result.equals("success")) {
					// The session time is stamped before navigation, so it is set even if a later
					// step throws.
					getApp().setSessionTime(System.currentTimeMillis());
					getApp().goToMap();
					getApp().getCurrentActivity().overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
					NotificationSound.play(SoundType.LOGIN,"Welcome "+ getApp().getCdsUserId() + " to Fleet Dispatch");
					getApp().showNotification(getApp().getCurrentActivity(), getApp().getCdsUserId() +" is logged in", CDSSplashActivity.class, 1, true);
				}
				else {
					// statusView receives either a validation message, a "Login Failed" message or
					// "error".
					statusView.setText(result);
					Log.e("CDSLoginTask",result);
					NotificationSound.play(SoundType.ENDOFSESSION,result);
				}
			}
			catch (Exception e) {
					if(e.getMessage()!=null) {
						Log.e("CDSLoginTask", "CDSLoginTask.onPostExecute"+ e.getMessage());
					}
					getApp().logException("CDSLoginTask","onPostExecute",e);
					getApp().errorState=5;
			}
			catch (Throwable e) {
				if(e.getMessage()!=null) {
					Log.e("CDSLoginTask", "CDSLoginTask.onPostExecute" + e.getMessage());
				}
				getApp().errorState=6;
			}
			finally {
				getApp().errorState=0;
			}
		}

	protected void updateLoginProgress(Void... params) {
	}

	private void dismissLoginDialog() {
		 try {
		        // The field is nulled after dismissal, so a second call does nothing.
		        if(getApp().isLoginDialogShowing()) {
		        	getApp().loginDialog.dismiss();
		        	getApp().loginDialog=null;
		        }
			}
			catch (Exception e) {
				 Log.e("CDSLoginTask","dismissLoginDialog "+e.getMessage());
				getApp().logException("CDSLoginTask","CDSLoginTask.dismissLoginDialog",e);
			}
		}


}
