/*
 * Shows one job, read from the starting Intent as a serializable extra keyed by the Job class
 * name, in read-only text views. Back, home and delete buttons are handed to listener classes, and
 * the back key returns to the history tabs.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.zalvelin.model.Job;
import com.google.android.gms.ads.AdSize;

public class JobDetailActivity extends AbstractCDSActivity {
	private Button backButton;
	private Button homeButton;
	private Button deleteButton;
	private TextView jobIdView;
	private TextView customerNameView;
	private TextView customerPhoneView;
	private TextView fromAddressView;
	private TextView toAddressView;
	private TextView chargesView;
	private TextView pickupTimeView;
	private TextView commentsView;
	/**
	 * Static and set in onCreate; onDestroy clears it so the job is not held after the screen
	 * closes.
	 */
	static Job currentJob = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	       try {
	    	   	super.onCreate(savedInstanceState);
		        setContentView(R.layout.historyjobview);
				this.refreshCDS(savedInstanceState);
		        backButton = (Button) findViewById(R.id.back);
		        homeButton = (Button) findViewById(R.id.home);
		        deleteButton = (Button) findViewById(R.id.delete);
		        jobIdView = (TextView) this.findViewById(R.id.jobid);
		        customerNameView = (TextView) this.findViewById(R.id.customername);
		        customerPhoneView = (TextView) this.findViewById(R.id.customerphone);
		        fromAddressView = (TextView) this.findViewById(R.id.fromaddress);
		        toAddressView = (TextView) this.findViewById(R.id.toaddress);
		        pickupTimeView = (TextView) this.findViewById(R.id.pickuptime);
		        chargesView = (TextView) this.findViewById(R.id.charges);
		        commentsView = (TextView) this.findViewById(R.id.comments);
		        // get current job
		        Intent intent = getIntent();
		        // Without the extra this is null; the setText calls below then throw, the
		        // exception is logged, and the views stay empty.
		        currentJob = (Job) intent.getSerializableExtra(Job.class.getName());
		        // populate values
		        jobIdView.setText(currentJob.getJobId());
		        customerNameView.setText(currentJob.getCustomerName());
		        customerPhoneView.setText(currentJob.getCustomerPhone());
		        fromAddressView.setText(currentJob.getFromAddress().toString());
		        // With several destinations each gets a numbered line, e.g. two addresses give "1.
		        // A\n2. B\n"; with one, only element 0 is shown, unnumbered.
		        if(currentJob.getToAddresses().length>1) {
		        	String tempAddress = "";
		        	for(int i=0;i<currentJob.getToAddresses().length;i++) {
		        		tempAddress += (i+1) + ". " + currentJob.getToAddresses()[i].toString() + "\n";
		        	}
		        	toAddressView.setText(tempAddress);
		        }
		        else {
		        	toAddressView.setText(currentJob.getToAddresses()[0].toString());
		        }
		        pickupTimeView.setText(currentJob.getPickUpTime());
		        // A pound sign, the charges, then the payment type's enum name in square brackets.
		        chargesView.setText("\u00A3" + currentJob.getCharges() + " [" +currentJob.getPaymentType().name() + "]");
		        commentsView.setText(currentJob.getComments());
		        backButton.setOnClickListener(new JobDetailBackClickListener(this));
		        homeButton.setOnClickListener(new JobDetailHomeClickListener(this));
		        deleteButton.setOnClickListener(new JobDetailDeleteClickListener(this));
	       } catch (Exception ex) {
	    	   if(ex.getMessage() != null) {
	    		   Log.e("JobDetailActivity", ex.getMessage());
	    	   }
	    	   this.getCdsApp().logException("JobDetailActivity", "onCreate", ex);
	       } catch (Throwable ex) {
	    	   if(ex.getMessage() != null) {
	    		   Log.e("JobDetailActivity", ex.getMessage());
	    	   }
	       }
	       // Outside the try, so the ad is set up even when filling the screen failed.
	       this.setupAdView(AdSize.BANNER, true);
	}

	@Override
	public void onBackPressed() {
		this.getCdsApp().goToActivity(ActivityNames.historyTabActivityName);
	}

	@Override
	protected void onDestroy() {
		currentJob = null;
		super.onDestroy();
	}
}
