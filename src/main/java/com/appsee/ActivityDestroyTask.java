/*
 * Deferred task that records a destroyed activity as inactive on the listener's owner, passing
 * whether it is changing configurations, then removes it from tracking.
 */
package com.appsee;

import android.app.Activity;

class ActivityDestroyTask implements Task {
    final LifecycleListener owner;
    final Activity activity;

    ActivityDestroyTask(LifecycleListener owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;

    }

    @Override
    public void execute() throws Exception {
        this.owner.owner.updateActivityState(this.activity, false, this.activity.isChangingConfigurations());
        this.owner.owner.removeActivity(this.activity);
    }

}
