/*
 * Runs the application's location geocoding as a background task. doInBackground calls
 * loadGeoCoordinates, which calls geocodeLocations(false) and reports the outcome as the string
 * "success" or "error". onPostExecute then hands that string to handleResult, which is empty.
 */
package com.zalvelin.android.task;

import android.util.Log;

public class GetJobGeoCoordinatesTask extends BaseTask {

    // Raw AsyncTask callbacks delegate to the typed implementations
    @Override
    protected Object doInBackground (Object[] params) {
        return loadGeoCoordinates();
    }

    @Override
    protected void onPostExecute (Object result) {
        handleResult((String) result);
    }

    @Override
    protected void onProgressUpdate (Object[] values) {
        updateProgress((Void[]) values);
    }

    /**
     * An Exception is logged and also reported through logException. Any other Throwable, such as
     * an Error, is only written to the log. Both paths fall through to return "error".
     */
    protected synchronized String loadGeoCoordinates (String... params) {
        try {
            getApp().geocodeLocations(false);
            return "success";
        } catch (Exception e) {
            Log.e("GetJobGeoCoordinatesTask", "GetJobGeoCoordinatesTask.doInBackground " + e.getMessage());
            getApp().logException("GetJobGeoCoordinatesTask", "GetJobGeoCoordinatesTask.doInBackground", e);
        } catch (Throwable t) {
            Log.e("GetJobGeoCoordinatesTask", "GetJobGeoCoordinatesTask.doInBackground " + t.getMessage());
        }
        return "error";
    }

    protected void updateProgress (Void... values) {
    }

    protected synchronized void handleResult (String result) {
    }

    @Override
    protected synchronized void onPreExecute () {

    }


}
