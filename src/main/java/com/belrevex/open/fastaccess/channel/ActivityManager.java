package com.belrevex.open.fastaccess.channel;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open activities, so that they can all be closed at once.
 */
public class ActivityManager {

    private static final ActivityManager activityManager = new ActivityManager();
    /**
     * Guarded by the synchronized methods of this class.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getActivityManager() {
        return activityManager;
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity still held and forgets them.
     */
    public synchronized void exit() {
        // Activities already finishing are skipped. The list is cleared afterwards, so a second
        // exit() does nothing.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
