// Stand-in for the Appsee SDK's ActivityReportTask: an activity left the screen, as seen by the instrumentation.
package com.appsee;

import android.app.Activity;

class ActivityReportTask implements Task {
    final ActivityInstrumentation owner;
    final Activity activity;

    ActivityReportTask(ActivityInstrumentation owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void execute() {
        owner.owner.setActivityVisible(activity, false);
    }
}
