/*
 * Process-wide registry of live activities, made on first use; every method locks the one
 * instance, so adds, removes and finish calls never interleave. Each activity is held at most
 * once. Both finish methods drop entries before finishing them, so the later removeActivity from
 * onDestroy finds nothing left to remove.
 */
package com.common.lib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The SDK's live activities; BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        // Removes the single entry; an activity not held, such as one already dropped by a finish
        // call, leaves the stack unchanged.
        activityStack.remove(activity);
    }

    /**
     * Finishes every live activity of class cls.
     */
    public synchronized void finishActivity(Class<?> cls) {
        // copy: finishing may call back into removeActivity
        List<Activity> matches = new ArrayList<>();
        for (Activity activity : activityStack) {
            // Exact class match only, so an activity of a subclass of cls is not finished.
            if (activity.getClass().equals(cls)) {
                matches.add(activity);
            }
        }
        for (Activity activity : matches) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public synchronized void finishAllActivity() {
        // Copied and cleared first, so each finish works from the copy.
        List<Activity> all = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
