/*
 * Feeds a list with one bar-chart row per label. For row i, getView inflates a row layout and sets
 * the two bar heights from the chart's acceptedWidths and rejectedWidths. It fills in the month
 * title and both counts, then attaches the accepted and rejected click listeners for that index.
 * The per-row data lives on the BarChartActivity held in chart, and the labels array alone sets
 * how many rows there are.
 */
package com.zalvelin.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Row i reads index i of the chart's acceptedWidths, rejectedWidths, monthLabels, acceptedCounts and
 * rejectedCounts, so each must be at least as long as labels.
 */
public class BarChartAdapter extends BaseAdapter {

	final BarChartActivity chart;
	Activity activity;
	String[] labels;

	public BarChartAdapter(BarChartActivity chart, Activity activity, String[] labels) {
		super();
		this.chart = chart;
		this.activity = activity;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		// A null labels array gives an empty list instead of throwing.
		return labels == null ? 0 : labels.length;
	}

	@Override
	public Object getItem(int i) {
		return labels[i];
	}

	@Override
	public long getItemId(int i) {
		return labels.length;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		// A new row is inflated on every call and v is not reused, so each row gets fresh views
		// and listeners bound to position i.
		v = activity.getLayoutInflater().inflate(R.layout.barchartrow, null);
		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		TextView tvColorText01 = (TextView) v.findViewById(R.id.colortext01);
		TextView tvColorText02 = (TextView) v.findViewById(R.id.colortext02);
		TextView tvText01 = (TextView) v.findViewById(R.id.text01);
		TextView tvText02 = (TextView) v.findViewById(R.id.text02);

		// The width values are applied as pixel heights of the two colored bars.
		tvColorText01.setHeight(chart.acceptedWidths[i]);
		tvColorText02.setHeight(chart.rejectedWidths[i]);
		tvTitle.setText(chart.monthLabels[i]);

		tvText01.setText(String.valueOf(chart.acceptedCounts[i]));
		tvText02.setText(String.valueOf(chart.rejectedCounts[i]));
		tvColorText01.setOnClickListener(new AcceptedJobsClickListener(this, tvTitle, i));
		tvColorText02.setOnClickListener(new RejectedJobsClickListener(this, tvTitle, i));

		return v;
	}
}
