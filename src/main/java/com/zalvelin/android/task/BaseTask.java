/*
 * Base of the app's AsyncTasks, giving each task the application singleton through
 * AbstractCDSActivity.
 */
package com.zalvelin.android.task;

import android.os.AsyncTask;

import com.zalvelin.android.AbstractCDSActivity;
import com.zalvelin.android.CDSApplication;

public abstract class BaseTask extends AsyncTask {

	public CDSApplication getApp() {
		return AbstractCDSActivity.getCdsAppStatic();
	}
}
