/*
 * Tracks the app's open activities and custom services in two stacks, each created on its first
 * push, so they can be finished on demand. Finishing calls finish() on the object first and then
 * removes it from its stack. getTopActivity only peeks, so finishActivitiesUntil keeps finishing
 * whatever is on top until an activity of the given class is on top.
 */
package com.privino.cake;

import android.app.Activity;

import com.fenvatix.app.baseStruct.MyService;

import java.util.Stack;

class ActivityStack {
    private Stack<Activity> activities;
    private Stack<MyService> services;

    ActivityStack() {
    }

    /**
     * Removal goes by equals and drops only the first match, so an activity pushed twice stays in
     * the stack once.
     */
    void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            if (activities != null) {
                if (activities.contains(activity)) {
                    activities.remove(activity);
                }

                activity = getTopActivity();
                if (activity == null) {
                }
            }
        }
    }

    void finishService(MyService service) {
        if (service != null) {
            service.finish();
            if (services != null) {
                services.remove(service);
            }
        }
    }

    Activity getTopActivity() {
        return activities == null ? null : (activities.empty() ? null : activities.peek());
    }

    void pushActivity(Activity activity) {
        if (activity != null) {
            if (activities == null) {
                activities = new Stack<Activity>();
            }

            activities.add(activity);
        }
    }

    void pushService(MyService service) {
        if (service != null) {
            if (services == null) {
                services = new Stack<MyService>();
            }

            services.add(service);
        }
    }

    void finishActivitiesUntil(Class<?> cls) {
        Activity activity;
        // The match is on the exact class, so a subclass does not stop the loop; if no activity
        // matches, every tracked activity is finished and the stack ends empty.
        while ((activity = getTopActivity()) != null && !activity.getClass().equals(cls)) {
            finishActivity(activity);
        }
    }
}
