/*
 * Shows one job's details and offers the next driver status updates, which depend on the driver's
 * current status: ACCEPTED leads to ATPICKUP, ATPICKUP to POB or NOPICKUP, and POB to CLEAR or
 * WAITRETURN. onCreate computes the statuses array, labels the two status buttons from it and
 * fills the job fields. The job comes from the launching intent, or else from the app's current
 * job. cdsDriverStatus1 and cdsDriverStatus2 read the same statuses array by index, and the
 * options menu adds items whose listeners are built with this activity. Updates go to the server
 * through SendUpdateToServerTask, and only while the network is available.
 */
package com.zalvelin.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvelin.android.cleanup.NotificationSound;
import com.zalvelin.android.cleanup.SoundType;
import com.zalvelin.android.task.SendUpdateToServerTask;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;

import java.util.ArrayList;

public class CurrentJobActivity extends AbstractCDSActivity {

	private Button driverStatus1Button;
	private Button driverStatus2Button;
    private Button backButton;
    private Button callButton;

	private TextView jobIdView;
	private TextView customerNameView;
	private TextView customerPhoneView;
	private TextView fromAddressView;
	private TextView toAddressView;
	private TextView pickupTimeView;
	private TextView chargesView;
	private TextView commentsView;
	
	/**
	 * Holds JobAction names: index 0 belongs to the first status button and index 1 to the second.
	 * It is null when the driver status allows no update.
	 */
	private String[] statuses;
    /**
     * Taken from the intent extra if present, otherwise the app's current job; the status methods
     * send this job when it is set.
     */
    private Job job;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView( R.layout.currentjobview );

            refreshCDS(savedInstanceState);

            driverStatus1Button = (Button) findViewById(R.id.ButtonDriverstatus1);
            driverStatus2Button = (Button) findViewById(R.id.ButtonDriverstatus2);
            backButton = (Button) findViewById(R.id.backDS);
            callButton = (Button) findViewById(R.id.call);

            // Computed once here; the status methods use this snapshot, while onCreateOptionsMenu
            // computes its own copy.
            statuses = getAvailableStatuses();

            // Any driver status other than ACCEPTED, ATPICKUP or POB gives null, and the activity
            // hands off to goToMap without binding the job views or the back button.
            if(statuses == null){
                getCdsApp().goToMap();
            }else{

                // Only ACCEPTED yields one status, so the second button is hidden for that state.
                if(statuses.length == 1) {
                    driverStatus2Button.setVisibility( View.INVISIBLE );
                    driverStatus2Button.setVisibility( View.GONE );
                } else {
                    driverStatus2Button.setEnabled( true );
                }

                if(statuses.length > 0) {
                    driverStatus1Button.setText( statuses[0] );
                }

                if(statuses.length == 2) {
                    driverStatus2Button.setText( statuses[1] );
                }


                backButton.setOnClickListener(new CurrentJobCloseClickListener(this));

                //-------------------------CALL BUTTON DISABLE IF No Valid Phone Number AVAILABLE
                if(getCdsApp().hasActiveJob() && getCdsApp().getCurrentJob().getCustomerPhone() != null){
                    callButton.setEnabled( true );
                }else{
                    callButton.setEnabled( false);
                }
                //------------------------------------------------------------------------------------------

                jobIdView = (TextView) this.findViewById(R.id.jobid);
                customerNameView = (TextView) this.findViewById(R.id.customername);
                customerPhoneView = (TextView) this.findViewById(R.id.customerphone);
                fromAddressView = (TextView) this.findViewById(R.id.fromaddress);
                toAddressView = (TextView) this.findViewById(R.id.toaddress);
                pickupTimeView = (TextView) this.findViewById(R.id.pickuptime);
                chargesView = (TextView) this.findViewById(R.id.charges);
                commentsView = (TextView) this.findViewById(R.id.comments);

                // The job travels in the intent keyed by the Job class name.
                job = (Job) getIntent().getSerializableExtra(Job.class.getName());

                if(job == null) {
                    if(getCdsApp().getCurrentJob() == null) {
                        getCdsApp().goToMap();
                        return;
                    }

                    job = getCdsApp().getCurrentJob();
                }
                jobIdView.setText( job.getJobId() );
                customerNameView.setText( job.getCustomerName() );
                customerPhoneView.setText( job.getCustomerPhone() );
                fromAddressView.setText( job.getFromAddress().toString() );
                // Several destinations are numbered one per line, so two addresses A and B become
                // "1. A\n2. B\n", with a trailing newline.
                if( job.getToAddresses().length > 1 ) {
                    String toAddrsStr = "";
                    for( int i=0; i<job.getToAddresses().length; i++) {
                        toAddrsStr += (i+1) + ". " + job.getToAddresses()[i].toString() + "\n";
                    }
                    toAddressView.setText( toAddrsStr );
                }
                else {
                    toAddressView.setText( job.getToAddresses()[0].toString() );
                }
                pickupTimeView.setText( job.getPickUpTime() );
                // Builds the escaped currency symbol, the charges, then the payment type's enum
                // name in brackets, for example the symbol followed by "12.50 [NAME]".
                chargesView.setText( "\u00a3"+ job.getCharges() +" ["+job.getPaymentType().name()+"]" );
                commentsView.setText( job.getComments() );

                // The geocoding work is handed to a separate thread with this activity, so
                // onCreate does not wait for it.
                Thread thread = new Thread(new CurrentJobGeocodeRunnable(this));
                thread.start();

                String jobUpdatedStr = (String) getIntent().getSerializableExtra("JobEdited");
                // The dialog appears only when the "JobEdited" extra is exactly "YES"; if it is
                // absent or holds any other value, no dialog is shown.
                if (jobUpdatedStr != null && jobUpdatedStr.equals("YES")){
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("You Job has been Updated");
                    alertDialog.setMessage("View your new Job details");
                    alertDialog.setButton("Yes", new CurrentJobDialogClickListener(this) );
                    alertDialog.setButton2("No", new CurrentJobDialogCancelListener(this) );
                    alertDialog.show();
                    // Dismiss after two minutes
                    final Handler handler  = new Handler();
                    final Runnable runnable = new DismissDialogRunnable(this,alertDialog);

                    // The dismiss listener receives the same handler and runnable that are posted
                    // below.
                    alertDialog.setOnDismissListener(new RemoveCallbacksOnDismissListener(this,handler,runnable));

                    handler.postDelayed(runnable, 120000);

                }
            }
        }catch(Exception e){
            if(e.getMessage() != null) Log.e( CurrentJobActivity.class.getSimpleName(), e.getMessage() );
            getCdsApp().logException(CurrentJobActivity.class.getSimpleName(),"onCreate",e);
        }catch(Throwable e){
            if(e.getMessage() != null) Log.e( CurrentJobActivity.class.getSimpleName(), e.getMessage() );

        }
	}
	
	/**
	 * Acts only when statuses[0] names ATPICKUP, POB or CLEAR. valueOf throws for a name outside
	 * JobAction, and so does a null statuses array; both are caught below and logged.
	 */
	public synchronized void cdsDriverStatus1( View v ) {
        try {
            if(getCdsApp().isServerUpdateDialogShowing()) return;

            JobAction action = JobAction.valueOf(statuses[0]);
            if (action == JobAction.ATPICKUP || action == JobAction.POB || action == JobAction.CLEAR) {

                if (action == JobAction.CLEAR) {
                    // The stored pickup and drop points are reset before the network check, so a
                    // CLEAR tap while offline still clears them.
                    getCdsApp().pickupLatLng = null;
                    getCdsApp().dropLatLngs = new ArrayList<>();
                }

                if (getCdsApp() != null && !getCdsApp().isNetworkAvailable()) {
                    showMessageDialog("Please connect to the internet and try again!", false);
                }else {
                    String status = statuses[0];

                    Job currentJob;
                    if (job != null)
                        currentJob = job;
                    else
                        currentJob = getCdsApp().getCurrentJob();
                    // Status updates use the flag pattern (false, false, true), while free-text
                    // messages use (true, false, false), as ChatActivity does.
                    SendUpdateToServerTask task = new SendUpdateToServerTask(status, false, false, true, this, currentJob);
                    task.execute();
                }
            }
        }catch(Exception e){
            if(e.getMessage() != null) Log.e( CurrentJobActivity.class.getSimpleName(), e.getMessage() );
            getCdsApp().logException(CurrentJobActivity.class.getSimpleName(),"cdsDriverStatus1",e);
        }catch(Throwable e){
            if(e.getMessage() != null) Log.e( CurrentJobActivity.class.getSimpleName(), e.getMessage() );
        }
	}
	
	/**
	 * Handles NOPICKUP and WAITRETURN from statuses[1]. NOPICKUP sends a status update, except
	 * that for company code "AZ" (matched ignoring case) it plays the LOGOUT sound with a notice
	 * and sends nothing. WAITRETURN sends a text message rather than a status.
	 */
	public synchronized void cdsDriverStatus2( View v ) {
        try {
            if(getCdsApp().isServerUpdateDialogShowing()) return;

            JobAction action = JobAction.valueOf(statuses[1]);
            if (action == JobAction.NOPICKUP) {
                if (getCdsApp().getCompanyCode().equalsIgnoreCase("AZ")) {
                    NotificationSound.play(SoundType.LOGOUT,"NO PICKUP Functionality is disabled by your Cab Office.");
                } else {
                    if (getCdsApp() != null && !getCdsApp().isNetworkAvailable()) {
                        showMessageDialog("Please connect to the internet and try again!", false);
                    } else {
                        String status = statuses[1];

                        Job currentJob;
                        if (job != null)
                            currentJob = job;
                        else
                            currentJob = getCdsApp().getCurrentJob();

                        SendUpdateToServerTask task = new SendUpdateToServerTask( status, false, false, true, this, currentJob );
                        task.execute();
                    }
                }
            }else if (action == JobAction.WAITRETURN) {
                if(getCdsApp()!=null && !getCdsApp().isNetworkAvailable()){
                    showMessageDialog("Please connect to the internet and try again!",false);
                }else{
                    // The job id in the text comes from the app's current job, or is empty if
                    // there is none, while the task receives this.job when that is set. With id
                    // 123 the text starts "Job 123 has become a WAIT and RETURN."
                    String message = "Job " + (getCdsApp().getCurrentJob() != null?getCdsApp().getCurrentJob().getJobId():"") + " has become a WAIT and RETURN. Please update the Job and send an update accordingly.";
                    Job currentJob;
                    if (job != null)
                        currentJob = job;
                    else
                        currentJob = getCdsApp().getCurrentJob();
                    SendUpdateToServerTask task = new SendUpdateToServerTask( message, true, false, false, this, currentJob );
                    task.execute();
                }
            }
        }catch(Exception e){
            if(e.getMessage() != null) Log.e( CurrentJobActivity.class.getSimpleName(), e.getMessage() );
            getCdsApp().logException(CurrentJobActivity.class.getSimpleName(),"cdsDriverStatus2",e);
        }catch(Throwable e){
            if(e.getMessage() != null) Log.e( CurrentJobActivity.class.getSimpleName(), e.getMessage() );
        }

	}
	
	/**
	 * Maps the driver's current status to the next statuses offered; statuses with no case fall to
	 * default and return null.
	 */
	private String[] getAvailableStatuses() {
		JobAction status = getCdsApp().getDriverStatus();
		
		String[] availableStatuses = null;
		switch (status) {
			case ACCEPTED:
				availableStatuses = new String[1];
				availableStatuses[0] = JobAction.ATPICKUP.name();
				break;
			case ATPICKUP:
				availableStatuses = new String[2];
				availableStatuses[0] = JobAction.POB.name();
				availableStatuses[1] = JobAction.NOPICKUP.name();
				break;
			case POB:
				availableStatuses = new String[2];
				availableStatuses[0] = JobAction.CLEAR.name();
				availableStatuses[1] = JobAction.WAITRETURN.name();				
				break;
			default:
				break;
		}
		
		return availableStatuses;
	}
	
    /**
     * Dials with ACTION_CALL and "tel:" plus the current job's phone. A missing current job, or a
     * refused call, surfaces as an exception that is logged here.
     */
    public void phoneCall(View view) {
        try {

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + getCdsApp().getCurrentJob().getCustomerPhone()));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("CDS Dialing.. ", "Call failed", activityException);
            getCdsApp().logException(CurrentJobActivity.class.getSimpleName(),"call",activityException);
        }catch(Exception t){
            Log.e("CDS Dialing.. ", "Call failed", t);
            getCdsApp().logException(CurrentJobActivity.class.getSimpleName(),"call",t);
        }

    }
	
	@Override
	protected void onDestroy() {
		// Drops the status snapshot so it does not outlive the activity.
		this.statuses = null;
		super.onDestroy();
	}
	
	////////////////////////
	// Menu methods 
	//////////////////////
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            // This local copy hides the field and reflects the driver status at the moment the
            // menu is built.
            String[] statuses = getAvailableStatuses();
            // Menu items are added only for names that the matching status method acts on; both
            // items share the id Menu.FIRST and are told apart by their listeners.
            if(statuses != null && statuses.length > 0 && (statuses[0].equals(JobAction.ATPICKUP.name()) || statuses[0].equals(JobAction.POB.name()) || statuses[0].equals(JobAction.CLEAR.name()))) {
                MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, statuses[0]);
                item.setIcon(android.R.drawable.ic_menu_today);
                item.setOnMenuItemClickListener(new DriverStatusOneMenuItemListener(this));
            }

            if (statuses != null && statuses.length > 1 && (statuses[1].equals(JobAction.NOPICKUP.name()) || statuses[1].equals(JobAction.WAITRETURN.name()))) {
                MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, statuses[1]);
                item.setIcon(android.R.drawable.ic_menu_today);
                item.setOnMenuItemClickListener(new DriverStatusTwoMenuItemListener(this));
            }
        }catch(Exception e){
            if(e.getMessage() != null) Log.e( CurrentJobActivity.class.getSimpleName(), "onCreateOptionsMenu" + e.getMessage() );
            getCdsApp().logException(CurrentJobActivity.class.getSimpleName(),"onCreateOptionsMenu",e);
            getCdsApp().errorState = 5;
        }
        // Returns true even after a failure, so the menu is still shown, possibly empty.
        return true;
    }


}
