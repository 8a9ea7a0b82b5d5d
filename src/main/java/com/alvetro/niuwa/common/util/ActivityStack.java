/*
 * Keeps one process-wide list of activities in the order they were pushed, shared through a lazily
 * created singleton. getMainActivity reads the first entry, containsMainActivity scans every entry
 * by class simple name, and finishAll finishes every entry and then empties the list.
 */
package com.alvetro.niuwa.common.util;

import android.app.Activity;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.module.mainentrance.MainActivity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private static ActivityStack INSTANCE;
    private List<Activity> activities = new LinkedList<Activity>();

    private ActivityStack() {
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ActivityStack getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActivityStack();
        }
        return INSTANCE;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public boolean containsMainActivity() {
        for (Activity activity : activities) {
            if ("MainActivity".equals(activity.getClass().getSimpleName())){
                return true;
            }
        }
        return false;
    }

    public MainActivity getMainActivity() {
        // The cast assumes the first pushed activity is a MainActivity; any other type at index 0
        // throws ClassCastException, and an empty list gives null.
        return !CollectionUtils.isEmpty(activities) ? (MainActivity) activities.get(0) : null;
    }

    public void finishAll() {
        try {
            // If one finish call throws, the loop stops and clear is skipped, so the list keeps
            // all its entries.
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
