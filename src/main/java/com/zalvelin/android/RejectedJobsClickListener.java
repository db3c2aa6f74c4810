package com.zalvelin.android;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the row's month title and its rejected count, read from rejectedCounts at click time rather
 * than when the row was built.
 */
class RejectedJobsClickListener implements View.OnClickListener {

	final BarChartAdapter adapter;
	final TextView titleView;
	final int position;

	RejectedJobsClickListener(BarChartAdapter adapter, TextView titleView, int position) {
		super();
		this.adapter = adapter;
		this.titleView = titleView;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		final Toast toast = Toast.makeText(adapter.chart, "Month/Year: " + this.titleView.getText().toString() + "\nRejected Jobs: "
				+ String.valueOf(adapter.chart.rejectedCounts[position]), Toast.LENGTH_SHORT);
		toast.show();
	}

}
