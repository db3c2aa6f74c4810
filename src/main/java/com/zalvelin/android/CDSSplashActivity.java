/*
 * Splash screen that shows a retry message when no network is available and otherwise hands
 * control to SplashRunnable after one second; the back button is ignored.
 */
package com.zalvelin.android;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class CDSSplashActivity extends AbstractCDSActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);
			refreshCDS(savedInstanceState);

			// getCdsApp() is checked for null first, so a missing application skips the dialog and
			// still schedules the runnable.
			if (getCdsApp() != null && !getCdsApp().isNetworkAvailable())
			{
				showMessageDialog("Please connect to the internet and try again!", true);
			}
			else
			{
				//Continue after one second
				new Handler().postDelayed(new SplashRunnable(this), 1000L);
			}
		}
		catch (Exception e)
		{
			if(e.getMessage() != null) Log.e("CDSSplashActivity", e.getMessage());
			getCdsApp().logException("CDSSplashActivity", "onCreate", e);
		}
		catch (Throwable e)
		{
			if(e.getMessage() != null) Log.e("CDSSplashActivity", e.getMessage());
		}
	}
	
	/**
	 * Disables the back button.
	 */
	@Override
    public void onBackPressed()
	{
		//Do nothing
	}
}
