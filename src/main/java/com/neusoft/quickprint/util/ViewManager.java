/*
 * Tracks open activities in one process-wide list so screens can be closed by class or all
 * together.
 */
package com.neusoft.quickprint.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of open screens. BaseActivity and BasePreferenceActivity join it on create and leave it
 * on destroy.
 */
public class ViewManager {
    private static ViewManager instance = new ViewManager();
    /**
     * An activity added twice appears twice, and removeActivity drops one occurrence.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    public static ViewManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every open screen of the given class. Each one leaves the list in its onDestroy.
     */
    public void removeClass(Class<?> cls) {
        // Loops over a copy, so the list can change while screens finish without disturbing the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            // Matches the exact class only; subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open screen.
     */
    public void removeAllClass() {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
    }
}
