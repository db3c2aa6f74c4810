/*
 * Re-sends the stored login to the server in the background, for the sync type given at
 * construction. refreshLogin builds a JobState from the app's location, driver, status and current
 * job. It saves the driver profile, then calls the client login and returns "success" or "error".
 * onRefreshResult stamps the session time only on success. Failures are logged and recorded in the
 * app's errorState, which the post-execute step resets to 0.
 */
package com.zalvelin.android.task;

import android.util.Log;

import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.util.DateUtil;
import com.zalvelin.model.Driver;
import com.zalvelin.model.GeoPoint;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobState;
import com.zalvelin.model.ServiceResult;
import com.zalvelin.model.SyncType;
import com.zalvelin.model.error.ServiceException;

public class LoginRefreshTask extends BaseTask {
	/**
	 * Forwarded unchanged to CDSAndroidClient.login.
	 */
	private SyncType syncType;

   @Override
   protected void onPreExecute() {
   }
	   
	@Override
	protected Object doInBackground(Object[] params) {
		// refreshLogin reads no params; all its input comes from the app.
		return refreshLogin((String[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// result is always "success" or "error", as returned by refreshLogin.
		onRefreshResult((String) result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] params) {
		updateRefreshProgress((Void[]) params);
	}
	
	public LoginRefreshTask(SyncType syncType)
	{
		this.syncType=syncType;		
	}

	
	protected String refreshLogin(String... params) {
		try {
			getApp().showProgress(getApp().getCurrentActivity(), null);
			GeoPoint location=getApp().getMyLocation();				
			Driver loggedInDriver=getApp().getDriver();
			// The current date string is used as the state description.
			String stateDescription=DateUtil.getDate();
			JobAction driverStatus=getApp().getDriverStatus();
			// Stays empty when the driver has no current job.
			String jobDescription="";
			if(getApp().getCurrentJob()!=null) {
				jobDescription=getApp().getCurrentJob().getJobId();
			}
			JobState jobState=new JobState(location,loggedInDriver,stateDescription,null,null,driverStatus,jobDescription);	 
			// The profile is saved before the server call, so it is stored even if the login then
			// fails.
			getApp().saveDriverProfile(getApp().getDriver(), getApp().getDriverStatus(), getApp().getCdsUserId(), getApp().getPassword(), getApp().getBaseLatitude(), getApp().getBaseLongitude(), getApp().getCurrentLatitude(), getApp().getCurrentLongitude(), getApp().getGcmId());
			CDSAndroidClient cdsClient=CDSAndroidClient.getInstance();
			// An empty string goes where LoginTask passes the mobile network info.
			ServiceResult serviceResult=cdsClient.login(getApp().getCdsUserId(),getApp().getPassword(),jobState,getApp().getGcmId(),"",syncType);
			// An unsuccessful result falls through to "error" without setting errorState.
			if(serviceResult.getSuccess()) {
				return "success";
			}
		}
		catch(ServiceException e) {
			if(e.getMessage()!=null) {
				Log.e("CDSLoginRefreshTask", "CDSLoginRefreshTask.doInBackground" + e.getMessage());
			}
			getApp().logException("CDSLoginRefreshTask","CDSLoginRefreshTask.doInBackground",e);
			getApp().errorState=1;
		}
		catch(Exception e) {
			if(e.getMessage()!=null) {
				Log.e("CDSLoginRefreshTask", "CDSLoginRefreshTask.doInBackground" + e.getMessage());
			}
			getApp().logException("CDSLoginRefreshTask","CDSLoginRefreshTask.doInBackground",e);
			getApp().errorState=5;
		}
		catch (Throwable e) {
			if(e.getMessage()!=null) {
				Log.e("CDSLoginRefreshTask", "CDSLoginRefreshTask.doInBackground" + e.getMessage());
			}
			getApp().errorState=6;
		}
	
		return "error";
	}

	protected void onRefreshResult(String result) {
		 
			try {
				// A null or "error" result leaves the session time unchanged.
				if(result!=null && result.equals("success")) {
					getApp().setSessionTime(System.currentTimeMillis());
				}
			}
			catch (Exception e) {
					if(e.getMessage()!=null) {
						Log.e("CDSLoginRefreshTask", "CDSLoginTask.onPostExecute"+ e.getMessage());
					}
					getApp().logException("CDSLoginRefreshTask","onPostExecute",e);
					getApp().errorState=5;
			}
			catch (Throwable e) {
				if(e.getMessage()!=null) {
					Log.e("CDSLoginRefreshTask", "CDSLoginTask.onPostExecute" + e.getMessage());
				}
				getApp().errorState=6;
			}
			finally {
				getApp().errorState=0;
			}
		}

	protected void updateRefreshProgress(Void... params) {
	}

}
