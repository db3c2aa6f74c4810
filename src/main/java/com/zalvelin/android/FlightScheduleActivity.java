/*
 * Offers six airport buttons (Heathrow, Gatwick, Luton, Southend, Stansted and London City) and a
 * back button. Each button gets a listener built with this activity. openUrl shows a page in a
 * browser when the network is up and otherwise shows a message dialog.
 */
package com.zalvelin.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.ads.AdSize;

public class FlightScheduleActivity extends AbstractCDSActivity {

	private Button heathrowButton;
	private Button gatwickButton;
	private Button lutonButton;
	private Button southendButton;
	private Button stanstedButton;
	private Button cityButton;
    private Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate( savedInstanceState );
            setContentView( R.layout.flightscheduleview );


            refreshCDS(savedInstanceState);

            this.backButton     = (Button) findViewById(R.id.backFS);
            this.heathrowButton = (Button) findViewById(R.id.heathrow);
            this.gatwickButton  = (Button) findViewById(R.id.gatwick);
            this.lutonButton    = (Button) findViewById(R.id.luton);
            this.southendButton = (Button) findViewById(R.id.southhead);
            this.stanstedButton = (Button) findViewById(R.id.stansted);
            this.cityButton     = (Button) findViewById(R.id.city);


            // Each link listener receives this activity, and openUrl is public, so callers holding
            // the activity can go through its network check.
            this.heathrowButton.setOnClickListener( new HeathrowLinkClickListener(this));
            this.gatwickButton.setOnClickListener( new GatwickLinkClickListener(this));
            this.lutonButton.setOnClickListener( new LutonLinkClickListener(this));
            this.southendButton.setOnClickListener( new SouthendLinkClickListener(this));
            this.stanstedButton.setOnClickListener( new StanstedLinkClickListener(this));
            this.cityButton.setOnClickListener( new LondonCityLinkClickListener(this));
            this.backButton.setOnClickListener( new FlightScheduleCloseClickListener(this));

            //Advertisement
            setupAdView(AdSize.BANNER, true);

        }catch(Exception e){
            if(e.getMessage() != null) Log.e( FlightScheduleActivity.class.getSimpleName(), e.getMessage() );
            getCdsApp().logException(FlightScheduleActivity.class.getSimpleName(),"onCreate",e);
        }
	}

    /**
     * When offline, the dialog is shown and nothing opens. Otherwise an ACTION_VIEW intent is
     * started with the parsed URL. If no app handles it, startActivity throws
     * ActivityNotFoundException, and this method does not catch it.
     */
    public void openUrl(String url){


        if(getCdsApp()!=null && !getCdsApp().isNetworkAvailable()){
            showMessageDialog("Please connect to the internet and try again!",false);
        }else{
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intentBrowser);
        }

    }
}
