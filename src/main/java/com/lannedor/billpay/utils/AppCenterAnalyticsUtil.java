/*
 * Reports screens being opened to App Center Analytics, sending the activity name as the event
 * name.
 */
package com.lannedor.billpay.utils;

import com.microsoft.appcenter.analytics.Analytics;

public class AppCenterAnalyticsUtil {

    public static void trackButtonClick(String title, String note, String name) {
    }

    public static void trackActivityOpened(String activityName) {
        Analytics.trackEvent(activityName);
    }
}
