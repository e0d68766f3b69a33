/*
 * Task that, when executed, tells the listener's owner to mark the given activity as visible by
 * passing it with true.
 */
package com.appsee;

import android.app.Activity;

class ActivityStarter implements Task {
    final LifecycleListener listener;

    final Activity activity;

    @Override
    public void execute() throws Exception {
        this.listener.owner.setActivityVisible(this.activity, true);
    }

    ActivityStarter(LifecycleListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }
}
