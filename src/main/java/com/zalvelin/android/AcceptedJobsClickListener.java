package com.zalvelin.android;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the row's month title and its accepted count, read from acceptedCounts at click time rather
 * than when the row was built.
 */
class AcceptedJobsClickListener implements View.OnClickListener {

	final BarChartAdapter adapter;
	final TextView titleView;
	final int position;

	AcceptedJobsClickListener(BarChartAdapter adapter, TextView titleView, int position) {
		super();
		this.adapter = adapter;
		this.titleView = titleView;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		final Toast toast = Toast.makeText(adapter.chart, "Month/Year: " + this.titleView.getText().toString() + "\nAccepted Jobs: "
				+ String.valueOf(adapter.chart.acceptedCounts[position]), Toast.LENGTH_SHORT);
		toast.show();
	}

}
