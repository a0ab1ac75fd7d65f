/*
 * Event base whose source is an Activity; getSource casts EventObject's stored source back to
 * Activity.
 */
package com.torverex.base.permission;

import android.app.Activity;

import java.util.EventObject;

public abstract class ActivityEvent extends EventObject {
    public ActivityEvent(Activity activity) {
        super(activity);
    }

    @Override
    public Activity getSource() {
        return (Activity) super.getSource();
    }
}
