/*
 * Instrumentation subclass that hooks activity lifecycle callbacks. Resume, pause, stop and
 * destroy each queue a task on the event dispatcher before calling super, so the framework's real
 * callback still runs. Destroy also removes the activity from the owning tracker directly, on the
 * calling thread.
 */
package com.appsee;

import android.app.Activity;
import android.app.Instrumentation;

class ActivityInstrumentation extends Instrumentation {
    final SessionTracker owner;

    @Override
    public void callActivityOnResume(Activity activity) {
        EventDispatcher.dispatch(new StartRecordingTask(this, activity));
        super.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        EventDispatcher.dispatch(new ActivityPauseTask(this));
        super.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        reportActivity(activity);
        owner.removeActivity(activity);
        super.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        reportActivity(activity);
        super.callActivityOnStop(activity);
    }

    /**
     * Stop and destroy both queue this report task.
     */
    private void reportActivity(Activity activity) {
        EventDispatcher.dispatch(new ActivityReportTask(this, activity));
    }

    ActivityInstrumentation(SessionTracker owner) {
        this.owner = owner;
    }
}
