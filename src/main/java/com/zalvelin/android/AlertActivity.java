package com.zalvelin.android;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.zalvelin.android.task.SendUpdateToServerTask;
import com.zalvelin.model.Job;
import com.google.android.gms.ads.AdSize;

/**
 * Screen where the driver picks a predefined alert and sends it to the server for the current job.
 */
public class AlertActivity extends AbstractCDSActivity 
{
	private Spinner alertSpinner;
	private Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {   	
      try{
        super.onCreate(savedInstanceState);        
        
        setContentView(R.layout.alertview);
        refreshCDS(savedInstanceState);
        this.alertSpinner 	= (Spinner) findViewById(R.id.alertspinner);
        this.backButton = (Button) findViewById(R.id.backA);
       
        ArrayAdapter<CharSequence> adapter = null;
        // A null company code throws here and lands in the catch below, leaving the spinner
        // without an adapter.
        String compCode = (getCdsApp().getCompanyCode());
        // Companies SAY and SAB, in any letter case, get their own alert list. Every other company
        // gets the default list.
        if(compCode.equalsIgnoreCase("SAY") || compCode.equalsIgnoreCase("SAB")){
        	
        	// Create an ArrayAdapter using the string array and a default spinner layout
        	adapter = ArrayAdapter.createFromResource(this, R.array.alert_array_say, android.R.layout.simple_spinner_item);
        }
        else{
        	// Create an ArrayAdapter using the string array and a default spinner layout
        	adapter = ArrayAdapter.createFromResource(this, R.array.alert_array, android.R.layout.simple_spinner_item);
        }

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                
        // Apply the adapter to the spinner
        alertSpinner.setAdapter(adapter);
        
        this.backButton.setOnClickListener(new AlertBackClickListener(this));
		setupAdView(AdSize.BANNER, true);
  
      } catch (Exception e) {
    	  if(e.getMessage() != null) Log.e("AlertActivity", e.getMessage());
    	  getCdsApp().logException("AlertActivity", "onCreate", e);
      }
  }

    /*
     * Sends the selected alert to the server.
     */
    public synchronized void cdsSendAlert(View view)
    {
        // While a server-update dialog is showing, the tap is ignored so the same alert is not
        // sent twice.
        if (!getCdsApp().isServerUpdateDialogShowing())
        {
            if (getCdsApp() != null && !getCdsApp().isNetworkAvailable())
            {
                showMessageDialog("Please connect to the internet and try again!", false);
            }
            else
            {
                String msg = alertSpinner.getSelectedItem().toString();
                
                Job currentJob = getCdsApp().getCurrentJob();

                //SendUpdateToServerTask is an AsyncTask
                new SendUpdateToServerTask(msg, false, true, false, this, currentJob).execute(new String[0]);
            }
        }
    }
}
