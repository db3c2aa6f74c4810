/*
 * Logs the driver out in the background, then shuts the app down. logoutInBackground stops the
 * heartbeat, unplots the driver when no job is active, disconnects tracking, plays the logout
 * sound and waits for it, stops both media players, then asks the server to log out up to three
 * times. It returns "success", "login" when the server never confirms, or "error". On success
 * onLogoutResult stops the services and the process. Otherwise it asks, in a dialog on the weakly
 * held activity, whether to exit without logging out.
 */
package com.zalvelin.android.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Debug;
import android.util.Log;

import com.zalvelin.android.CDSSplashActivity;
import com.zalvelin.android.NewJobActivity;
import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.ToastThread;
import com.zalvelin.model.error.ServiceException;

import java.lang.ref.WeakReference;

public class LogoutTask extends BaseTask {
	/**
	 * Held weakly so the task does not keep a closed activity alive; it is checked for null before
	 * the dialog is built.
	 */
	private final WeakReference<Activity> activityRef;
	
	public LogoutTask(Activity activity)
	{
		activityRef = new WeakReference<Activity>(activity);
	}


	@Override
	protected Object doInBackground(Object[] params) {
		return logoutInBackground();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onLogoutResult((String) result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] params) {
		updateLogoutProgress((Void[]) params);
	}
	
	protected String logoutInBackground(String... params) {
		boolean logoutConfirmed=false;
		try {
			
			getApp().stopHeartbeat();

			// With an active job the driver's status is left unchanged.
			if(!getApp().hasActiveJob()) {
				getApp().updateDriverStatus(JobAction.UNPLOT);
			}
			
			if(getApp().positionTracker!=null) {
				getApp().positionTracker.disconnect();
				getApp().positionTracker=null;
			}

			// A null message plays the sound with no toast.
			NotificationSound.play(SoundType.LOGOUT,null);
			
			// 2500 ms lets the logout sound play before the players are stopped below.
			Thread.sleep(2500);

			try {

				NewJobActivity.stopMediaPlayer();
				// Releases the logout player started above, if its thread has created it by now.
				NotificationSound.stop();

				try {
					// The second call runs only if the first returned false; for example, false
					// then true gives "success" after two calls.
					logoutConfirmed=getApp().getCdsClient().updateLocation(JobAction.LOGOUT.name(), false, false, true, null);
					if(!logoutConfirmed) {
						logoutConfirmed=getApp().getCdsClient().updateLocation(JobAction.LOGOUT.name(), false, false, true, null);
					}
				}
				catch(Exception e) {
					  if(e.getMessage()!=null) {
						    Log.e("CDSLogoutTask", "CDSLogoutTask " + e.getMessage());
					      }
						getApp().logException("CDSLogoutTask","CDSLogoutTask",e);
						// If the first call threw, this is the second attempt; if the second
						// threw, this is the third. Only ServiceException is caught here.
						if(!logoutConfirmed) {
							try {
								logoutConfirmed=getApp().getCdsClient().updateLocation(JobAction.LOGOUT.name(), false, false, true, null);
							}
							catch(ServiceException f) {
								if(f.getMessage()!=null) {
									Log.e("CDSLogoutTask", "CDSLogoutTask " + f.getMessage());
								}
									getApp().logException("CDSLogoutTask","CDSLogoutTask",f);							
							}
						}
				}
				if(logoutConfirmed) {
					return "success";
				}
				// "login" means the server never confirmed; onLogoutResult treats it like "error".
				return "login";
			}
			catch(Exception e) {
				  if(e.getMessage()!=null) {
					    Log.e("CDSLogoutTask", "CDSLogoutTask.doInBackground " + e.getMessage());
				      }				
				getApp().logException("CDSLogoutTask","CDSLogoutTask.doInBackground",e);			
			}
			catch (Throwable e) {
				  if(e.getMessage()!=null) {
					    Log.e("CDSLogoutTask", "CDSLogoutTask.doInBackground " + e.getMessage());
				      }
			}
		}
		catch(Exception e) {
			  if(e.getMessage()!=null) {
				    Log.e("CDSLogoutTask", "CDSLogoutTask.doInBackground " + e.getMessage());
			      }			
			getApp().logException("CDSLogoutTask","CDSLogoutTask.doInBackground",e);
			getApp().errorState=5;
		}
		catch(Throwable e) {
			  if(e.getMessage()!=null) {
				    Log.e("CDSLogoutTask", "CDSLogoutTask.doInBackground " + e.getMessage());
			      }
			getApp().errorState=6;
		}
		return "error";
	}

	protected void onLogoutResult(String result) {
 
			try {
				// The dialog is dismissed whether or not the logout succeeded.
				dismissLogoutDialog();
				if(result!=null && result.equals("success")) {
					new ToastThread("Logout Successfull!", ToastThread.timeout5Seconds).start();
					getApp().getNotificationManager().cancelAll();
					getApp().showNotification(getApp().getCurrentActivity(), "Start Fleet Dispatch", CDSSplashActivity.class, 1, true);
					
					if(getApp().positionTracker!=null) {
						getApp().positionTracker.disconnect();
						getApp().positionTracker=null;
					}
					getApp().stopService(getApp().listenerIntent);
					getApp().stopService(getApp().positionTrackerIntent);
					getApp().stopService(getApp().gcmIntent);

					// An unlocked app finishes the activity, moves it back and kills the process;
					// a locked app goes to its home screen instead.
					if(!getApp().isLocked()) {
						getApp().getCurrentActivity().finish();
						getApp().getCurrentActivity().moveTaskToBack(true);
						try {
							Debug.stopMethodTracing();
						}
						catch(Exception e) {
							getApp().showToast("Exception in stopMethodTracing");
						}
						try {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						catch(Exception e) {
							getApp().showToast("Exception in Process.killProcess");
						}
					}
					else {
						getApp().goToHome();
					}
				}
				else {
					// The dialog appears only while the original activity still exists and is not
					// finishing; otherwise nothing more happens.
					if(activityRef.get()!=null && !activityRef.get().isFinishing()) {
						AlertDialog  endSessionDialog = new AlertDialog.Builder(activityRef.get()).create();
						endSessionDialog.setTitle("Logout Unsuccessful due to Signal Problem");
						endSessionDialog.setMessage("Are you sure you want to exit without loging out?");
						// Yes runs LogoutClickListener's local shutdown without server
						// confirmation.
						endSessionDialog.setButton("Yes",new LogoutClickListener(this));			
						endSessionDialog.setButton2("No",new BackToMapClickListener(this));		
						endSessionDialog.show();
					}
				}
			}
			catch(Exception e) {
				  if(e.getMessage()!=null) {
					    Log.e("CDSLogoutTask", "CDSLogoutTask.onPostExecute " + e.getMessage());
				      }				
				getApp().logException("CDSLogoutTask","CDSLogoutTask.onPostExecute",e);
				getApp().errorState=5;
			}
			catch (Throwable e) {
				  if(e.getMessage()!=null) {
					    Log.e("CDSLogoutTask", "CDSLogoutTask.onPostExecute " + e.getMessage());
				      }
				getApp().errorState=6;
			}
			finally {
				getApp().errorState=0;
			}
		}

	protected void updateLogoutProgress(Void... params) {
	}

	@Override
	protected void onPreExecute() {
		try {
			getApp().errorState=0;
			// No dialog is shown while the current activity is finishing.
			if(getApp().getCurrentActivity().isFinishing()) {
			}
			else {
				getApp().logoutDialog=ProgressDialog.show(getApp().getCurrentActivity(),"Logging Out!", "Please Wait...");
			}
		}
		catch(Exception e) {
		}
		
	}

	private void dismissLogoutDialog() {
		 try {
		        // The field is nulled even when no dialog was stored.
		        if(getApp().logoutDialog!=null) {
		        	getApp().logoutDialog.dismiss();
		        }
		        getApp().logoutDialog=null;
			}
	    	catch(Exception e) {		
			}
		}
}
