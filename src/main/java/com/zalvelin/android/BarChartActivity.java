/*
 * Builds a monthly bar chart of accepted against rejected jobs. onCreate loads both job lists and
 * sorts them to find the earliest and latest pickup dates. It counts jobs per month, keyed by the
 * first day of each month, and fills parallel per-month arrays from the first month to the last,
 * with zero for months without jobs. Each time window focus changes, the counts are scaled into
 * bar widths against the largest single count, and a new BarChartAdapter is set on the horizontal
 * list with the month labels.
 */
package com.zalvelin.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvelin.barchart.HorizontalListView;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.util.DateUtil;
import com.google.android.gms.ads.AdSize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Monthly bar chart that compares counts of accepted jobs with rejected jobs, one
 * bar pair per month.
 */
public class BarChartActivity extends AbstractCDSActivity
{
	private HorizontalListView barListView;
	private LinearLayout chartContainer= null;
	/**
	 * Parallel arrays with one slot per month, index 0 being the earliest month; buildMonthlyData
	 * fills the counts and labels, and updateBarWidths fills the widths.
	 */
	int acceptedWidths[];
	int rejectedWidths[];
	Integer acceptedCounts[];
	Integer rejectedCounts[];
	String monthLabels[];
	/**
	 * Largest monthly count across both series, used as the full-length reference for every bar.
	 */
	private double maxValue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.barchart);

			chartContainer = (LinearLayout) findViewById(R.id.fullView);
			barListView = (HorizontalListView)findViewById(R.id.listview);

			//Accepted jobs
			getCdsApp().refreshJobs();
			ArrayList<Job> acceptedJobs = getCdsApp().getJobsByStatus(JobSendStatus.ACCEPTED);

			//Rejected jobs
			ArrayList<Job> rejectedJobs = getCdsApp().getJobsByStatus(JobSendStatus.REJECTED);

			Date maxDate;
			Date minDate;

			if (acceptedJobs != null && acceptedJobs.size() > 0)
			{
				// After sorting by Job's natural order, the code takes the first and last elements
				// as the earliest and latest pickup dates.
				Collections.sort(acceptedJobs);
				minDate = acceptedJobs.get(0).getPickUpDate();
				maxDate = acceptedJobs.get(acceptedJobs.size() - 1).getPickUpDate();
			}
			else 
			{
				// With no accepted jobs the span collapses to the current date; rejected jobs
				// below may still widen it.
				acceptedJobs = new ArrayList<Job>();
				maxDate = (DateUtil.getCurrentDate());
				minDate = maxDate;
			}

			if (rejectedJobs != null && rejectedJobs.size() > 0)
			{
				Collections.sort(rejectedJobs);
				if ((rejectedJobs.get(0).getPickUpDate()).before(minDate))
				{
					minDate = rejectedJobs.get(0).getPickUpDate();
				}

				if ((rejectedJobs.get(rejectedJobs.size() - 1).getPickUpDate()).after(maxDate))
				{
					maxDate = rejectedJobs.get(rejectedJobs.size() - 1).getPickUpDate();
				}
			}
			else 
			{
				rejectedJobs = new ArrayList<Job>();
			}

			if (minDate != null)
			{
				// Both ends are moved to midnight on the first of their month so they equal the
				// keys built by countByMonth and the dates stepped through by buildMonthlyData.
				minDate = this.monthStart(minDate);
			}

			if (maxDate != null)
			{
				maxDate = this.monthStart(maxDate);
			}

			HashMap<Date, Integer> acceptedByMonth = this.countByMonth(acceptedJobs);
			HashMap<Date, Integer> rejectedByMonth = this.countByMonth(rejectedJobs);

			this.buildMonthlyData(minDate, maxDate, acceptedByMonth, rejectedByMonth);

			// Bars are scaled against the largest monthly count, accepted or rejected.
			maxValue = Math.max(Collections.<Integer>max(Arrays.asList(acceptedCounts)), Collections.<Integer>max(Arrays.asList(rejectedCounts)));
			rejectedWidths = new int[rejectedCounts.length];
			acceptedWidths = new int[acceptedCounts.length];
			setupAdView(AdSize.BANNER, true);
		}
		catch (Exception ex) 
		{
			if(ex.getMessage() != null) Log.e("AbstractCDSActivity", ex.getMessage());
			getCdsApp().logException("AbstractCDSActivity", "onCreate", ex);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		updateBarWidths();
	}

	private HashMap<Date, Integer> countByMonth(ArrayList<Job> jobs)
	{
		HashMap<Date, Integer> counts = new HashMap<Date, Integer>();

		for (Job j : jobs)
		{
			Date d = this.monthStart(j.getPickUpDate());
			// Jobs in the same month share one key, so a month with three pickups ends with the
			// value 3.
			if (counts.containsKey(d))
			{
				counts.put(d, counts.get(d) + 1);
			}
			else 
			{
				counts.put(d, 1);
			}
		}

		return counts;
	}

	protected Date monthStart(Date d)
	{
		// Uses the local-time Date constructor, so a pickup at 14:05 on the 17th of a month maps
		// to 00:00 on the 1st of that month.
		return new Date(d.getYear(), d.getMonth(), 1);
	}

	private void buildMonthlyData(Date minDate, Date maxDate, HashMap<Date, Integer> acceptedByMonth, HashMap<Date, Integer> rejectedByMonth)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(minDate);

		Calendar maxCal = Calendar.getInstance();
		maxCal.setTime(maxDate);

		// The span includes both ends and Calendar.MONTH is zero-based. From November to February
		// of the next year gives (1 × 12) + (1 − 10) = 3, so four slots, November through
		// February. A negative span is clamped to 0, giving one slot.
		int monthCount = (maxCal.get(Calendar.YEAR) - cal.get(Calendar.YEAR)) * 12;
		monthCount += maxCal.get(Calendar.MONTH) - cal.get(Calendar.MONTH);
		monthCount = (monthCount < 0) ? 0 : monthCount;

		acceptedCounts = new Integer[monthCount + 1];
		rejectedCounts = new Integer[monthCount + 1];
		monthLabels = new String[monthCount + 1];

		for(int i = 0; i <= monthCount; i++)
		{
			// minDate serves as the loop cursor and advances one month per pass from the calendar,
			// so each lookup hits the month-start key for slot i.
			if (acceptedByMonth.containsKey(minDate))
			{
				acceptedCounts[i] = acceptedByMonth.get(minDate);
			}
			else
			{
				acceptedCounts[i] = 0;
			}

			if (rejectedByMonth.containsKey(minDate))
			{
				rejectedCounts[i] = rejectedByMonth.get(minDate);
			}
			else
			{
				rejectedCounts[i] = 0;
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, yyyy"); //Upper case M = Month
			monthLabels[i] = dateFormat.format(minDate);

			cal.add(Calendar.MONTH, 1);
			minDate = cal.getTime();
		}
	}

	private void updateBarWidths()
	{
		int graphWidth;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Bar length is a fraction of the container's height: 45% in portrait, 25% in
			// landscape. A height of 0 falls back to 200 or 130. For example, a portrait height of
			// 800 gives 360, and a count of 3 with maxValue 6 gives a bar 180 long.
			graphWidth = (int)(chartContainer.getHeight() * .45);

			if (graphWidth == 0)
			{
				graphWidth = 200;
			}
		}
		else
		{
			graphWidth = (int)(chartContainer.getHeight() * 0.25);

			if (graphWidth == 0)
			{
				graphWidth = 130;
			}
		}

		// onDestroy nulls the arrays, and this guard then skips the width pass; the width arrays
		// were sized from the count arrays, so all four share one length.
		if(null != rejectedCounts)
		{
			for (int i = 0; i < rejectedCounts.length; i++)
			{
				rejectedWidths[i] = (int)( rejectedCounts[i] * graphWidth / maxValue );
				acceptedWidths[i] = (int)( acceptedCounts[i] * graphWidth / maxValue );
				System.out.println("rejected width[i] " +rejectedWidths[i] + "accepted width[i] " +acceptedWidths[i] );
			}
		}
		
		barListView.setAdapter(new BarChartAdapter(this, this, monthLabels));		
	}
	
	public void back(View view)
	{
		getCdsApp().goToMap();
	}
	
	@Override
	protected void onDestroy()
	{
		acceptedWidths = null;
		rejectedWidths = null;
		acceptedCounts = null;
		rejectedCounts = null;
		monthLabels = null;
		super.onDestroy();
	}
}
