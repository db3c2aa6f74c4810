/*
 * Screen that lists each zone with its driver and job counts in a table built in code. onCreate
 * sets the layout, wires the back and home buttons, and then reads the application's zone list and
 * the shared timestamp. addZoneRow appends one row per zone and fills it through three calls to
 * addZoneColumn. Back goes to the map.
 */
package com.zalvelin.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvelin.model.ZoneEntry;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

public class ZonesActivity extends AbstractCDSActivity {

	private TextView updatedTimeView;
	private Button backButton;
	private Button homeButton;
	
	
    public void onCreate(Bundle savedInstanceState) {
        try {
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.zonesview);
			refreshCDS(savedInstanceState);
            
			backButton = (Button) findViewById(R.id.back);
			homeButton = (Button) findViewById(R.id.home);
			updatedTimeView = (TextView) findViewById(R.id.updatedTime);
			
			backButton.setOnClickListener(new ZonesActivityBackClickListener(this));
			homeButton.setOnClickListener(new ZonesActivityHomeClickListener(this));
			
			ArrayList<ZoneEntry> zones = getCdsApp().getZones();
			String zoneTimestamp = CDSApplication.getZoneTimestamp();
			// A null or empty list leaves the table as the layout defines it and shows a
			// placeholder message; two zones, for example, add two rows below whatever the layout
			// already holds.
			if(zones != null && zones.size() > 0 ) {
				TableLayout zonesTable = (TableLayout) findViewById(R.id.zonesTable);
				// Stretching and shrinking every column lets the three columns share the full
				// table width without overflowing it.
				zonesTable.setStretchAllColumns(true);
				zonesTable.setShrinkAllColumns(true);
				
				for (ZoneEntry zoneEntry : zones) {
					addZoneRow(zonesTable,zoneEntry.getZoneName(),zoneEntry.getNoOfDrivers(),zoneEntry.getNoOfJobs(),getApplicationContext());
				}
				
				
				updatedTimeView.setText("Updated " + zoneTimestamp);
			}
			else {
				updatedTimeView.setText("No Zones Data currently");
			}
			
			// Any exception earlier in the try jumps to the catch, so in that case the banner ad
			// is not set up.
			setupAdView(AdSize.BANNER, true);
        } catch (Exception ex) {
			if (ex.getMessage() != null) {
				Log.e("ZonesActivity", ex.getMessage());
			}  
			getCdsApp().logException("ZonesActivity","onCreate",ex);			
		} catch (Throwable ex) {
			if (ex.getMessage() != null) {
				Log.e("ZonesActivity", ex.getMessage());
			}
		}
    }
    
    private TableLayout addZoneRow(TableLayout zonesTable, String firstColumn, String secondColumn, String thirdColumn, Context context) {
    	try {
			TableRow tableRow = new TableRow(context);

			  // Creates a LayoutParams object
			TableRow.LayoutParams params = new TableRow.LayoutParams();

			  // Sets the height of the TableRow  
			params.height = LayoutParams.WRAP_CONTENT;

			  // Sets the width of the TableRow
			params.width = LayoutParams.WRAP_CONTENT;
			
			
			// The column order is fixed: zone name, driver count, job count.
			tableRow = addZoneColumn(tableRow,firstColumn, context);
			tableRow = addZoneColumn(tableRow,secondColumn, context);
			tableRow = addZoneColumn(tableRow,thirdColumn, context);
			
			zonesTable.addView(tableRow, params);
		}
		catch (Exception ex) {
			if (ex.getMessage() != null) {
				Log.e("ZonesActivity", ex.getMessage());
			}  
			getCdsApp().logException("ZonesActivity","addZoneRowToTable",ex);
		}
		catch (Throwable ex) {
			if (ex.getMessage() != null) {
				Log.e("ZonesActivity", ex.getMessage());
			}  
		  }
				
		// The table passed in is returned whether or not the row was added.
		return zonesTable;
	}

	private TableRow addZoneColumn(TableRow tableRow,String columnValue, Context context) {
		try {
			  
			  // An equal weight of 1.0 gives each of the three cells the same share of the row's
			  // spare width.
			  TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1.0f);
			  params.gravity = Gravity.CENTER;
			  TextView tv = new TextView(context);
			  tv.setText(columnValue);
			  // The size is in scaled pixels, so it follows the user's font size setting.
			  tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);  
			  tv.setGravity(Gravity.CENTER);
			  tv.setLayoutParams(params);
			
			  tableRow.addView(tv,params);
		}
		catch (Exception ex) {
			if (ex.getMessage() != null) {
				Log.e("ZonesActivity", ex.getMessage());
			}  
			getCdsApp().logException("ZonesActivity","addZoneRowColumnToTable",ex);			
		}
		catch (Throwable ex) {
			if (ex.getMessage() != null) {
				Log.e("ZonesActivity", ex.getMessage());
			}  
		}
		
		return tableRow;
	}

	@Override
	public void onBackPressed() {
		getCdsApp().goToMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
