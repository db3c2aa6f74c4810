/*
 * Holds the fully qualified class name of each screen as a string constant, plus the package they
 * share, so callers can name a destination screen by a string; AlertMenuItemListener, for
 * instance, passes alertActivityName to the application's goToActivity. Each value is read from a
 * class literal when this class is initialized, so renaming or moving an activity updates its
 * string with no edit here.
 */
package com.zalvelin.android;

public class ActivityNames {
    /**
     * Read from the splash activity, so it matches the other activities' package only while they
     * stay in that package.
     */
    public static final String packageName = CDSSplashActivity.class.getPackage().getName();
    public static final String cdsSplashActivityName = CDSSplashActivity.class.getName();
    public static final String loginActivityName = LoginActivity.class.getName();
    public static final String mainActivityName = MainActivity.class.getName();
    public static final String newJobActivityName = NewJobActivity.class.getName();
    public static final String chatActivityName = ChatActivity.class.getName();
    public static final String alertActivityName = AlertActivity.class.getName();
    public static final String currentJobActivityName = CurrentJobActivity.class.getName();
    public static final String historyTabActivityName = HistoryTabActivity.class.getName();
    public static final String jobDetailActivityName = JobDetailActivity.class.getName();
    public static final String historyAcceptedActivityName = HistoryAcceptedActivity.class.getName();
    public static final String historyRejectedActivityName = HistoryRejectedActivity.class.getName();
    public static final String historyTimeoutActivityName = HistoryTimeoutActivity.class.getName();
    public static final String historyRecallActivityName = HistoryRecallActivity.class.getName();
    public static final String flightScheduleActivityName = FlightScheduleActivity.class.getName();
    public static final String barChartActivityName = BarChartActivity.class.getName();
    public static final String zonesActivityName = ZonesActivity.class.getName();
}
