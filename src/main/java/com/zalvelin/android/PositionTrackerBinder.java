package com.zalvelin.android;

import android.os.Binder;

/*
 * Class used for the client Binder.
 */
public class PositionTrackerBinder extends Binder {
	/**
	 * Gives a bound client direct access to the CDSPositionTracker instance.
	 */
	final CDSPositionTracker tracker;
	
	public PositionTrackerBinder(CDSPositionTracker tracker) {
		this.tracker = tracker;
	}
}
