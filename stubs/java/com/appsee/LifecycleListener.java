// Stand-in for the Appsee SDK's LifecycleListener: passes the app's activity lifecycle to the session tracker.
package com.appsee;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class LifecycleListener implements Application.ActivityLifecycleCallbacks {
    final SessionTracker owner;
    private boolean active;

    LifecycleListener(SessionTracker owner) {
        this.owner = owner;
    }

    // true once an activity lifecycle event has come in
    boolean isActive() {
        return active;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        active = true;
        EventDispatcher.dispatch(new ActivityStarter(this, activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        active = true;
        EventDispatcher.dispatch(new ActivityStopTask(this, activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        active = true;
        EventDispatcher.dispatch(new ActivityDestroyTask(this, activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
