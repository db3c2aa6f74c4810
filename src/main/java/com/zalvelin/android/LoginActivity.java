/*
 * Login form: stored credentials are shown when all are known, and cdsLogin checks the network
 * before handing typed values to an asynchronous LoginTask that reports into messageView. The back
 * key leaves the app unless the application is locked.
 */
package com.zalvelin.android;

import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.task.LoginTask;
import com.google.android.gms.ads.AdSize;

public class LoginActivity extends AbstractCDSActivity {

	private EditText userIdField;
	private EditText passwordField;
	private TextView messageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	       try {
	    	   super.onCreate(savedInstanceState);
		       setContentView(R.layout.login);
		       this.refreshCDS(savedInstanceState);
		       userIdField = (EditText) findViewById(R.id.userId);
		       passwordField = (EditText) findViewById(R.id.password);
		       messageView = (TextView) findViewById(R.id.idTextView);
		       // Both are cleared so the password stays blank unless the prefill below applies.
		       passwordField.setText("");
		       messageView.setText("");
		       // Prefill needs all three: a driver, a stored user id and a stored password.
		       if(this.getCdsApp().getDriver()!=null && this.getCdsApp().getCdsUserId()!=null &&
		    		   this.getCdsApp().getPassword()!=null) {
		    		   userIdField.setText(this.getCdsApp().getCdsUserId());
		    		   passwordField.setText(this.getCdsApp().getPassword());
		       }
	       } catch (Exception ex) {
	    	   if(ex.getMessage() != null) {
	    		   Log.e("LoginActivity", ex.getMessage());
	    	   }
	    	   this.getCdsApp().logException("LoginActivity", "onCreate", ex);
	       } catch (Throwable ex) {
	    	   if(ex.getMessage() != null) {
	    		   Log.e("LoginActivity", ex.getMessage());
	    	   }
	       }
	       this.setupAdView(AdSize.BANNER, true);
	}

	public void cdsLogin(View view) {
		messageView.setText("");
		// The network check is skipped if no application instance is returned; with no network, a
		// dialog shows and no task starts.
		if (this.getCdsApp() != null) {
			if (!this.getCdsApp().isNetworkAvailable()) {
				showMessageDialog("Please connect to the internet and try again!", false);
				return;
			}
		}
		// Field values are read now, and the task gets messageView to show its outcome.
		new LoginTask(userIdField.getText().toString(), passwordField.getText().toString(), messageView).execute();
	}

	public void register(View view) {
		showMessageDialog("New Drivers will be able to register to Cab Offices though this service. "
							+ "Its currently under Construction!", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items to the menu.
		return true;
	}

	@Override
	public void onBackPressed() {
		// While locked the back key does nothing; otherwise tracking is disconnected and nulled,
		// sounds stop and the task goes to the background.
		if(!CDSApplication.isLocked()) {
			// stop tracking
			if(CDSApplication.positionTracker != null) {
				CDSApplication.positionTracker.disconnect();
				CDSApplication.positionTracker = null;
			}
			this.finish();
			NewJobActivity.stopMediaPlayer();
			NotificationSound.stop();
			moveTaskToBack(true);
			try {
				Debug.stopMethodTracing();
			} catch (Exception ex) {
			    this.getCdsApp().showToast("Exception in stopMethodTracing");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the shared error state when this screen is destroyed.
		CDSApplication.errorState = 0;
		super.onDestroy();
	}
}
