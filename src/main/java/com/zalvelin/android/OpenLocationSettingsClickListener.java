/*
 * Dialog button listener that opens the system location source settings screen by starting an
 * ACTION_LOCATION_SOURCE_SETTINGS intent from the stored context; it does not close the dialog
 * itself.
 */
package com.zalvelin.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenLocationSettingsClickListener implements DialogInterface.OnClickListener {
	final Context context;
	
	OpenLocationSettingsClickListener(Context context) {
		this.context = context;
	}

	@Override 
	public void onClick(DialogInterface dialog, int which) { 
	  Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
	  context.startActivity(intent);
	}
};
