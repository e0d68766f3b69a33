// Stand-in for the Appsee SDK's StartRecordingTask: an activity resumed, as seen by the instrumentation.
package com.appsee;

import android.app.Activity;

class StartRecordingTask implements Task {
    final ActivityInstrumentation owner;
    final Activity activity;

    StartRecordingTask(ActivityInstrumentation owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void execute() {
        owner.owner.setActivityVisible(activity, true);
    }
}
