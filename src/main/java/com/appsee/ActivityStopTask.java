/*
 * Runs when an activity stops, passing the activity, a stopped flag of false and whether it is
 * changing configuration to the owning listener's owner.
 */
package com.appsee;

import android.app.Activity;

class ActivityStopTask implements Task
{
    final LifecycleListener owner;
    final Activity activity;

    @Override
    public void execute() throws Exception
    {
        owner.owner.updateActivityState(activity, false, activity.isChangingConfigurations());
    }

    ActivityStopTask(LifecycleListener listener, Activity activity)
    {
        owner = listener;
        this.activity = activity;
    }
}
