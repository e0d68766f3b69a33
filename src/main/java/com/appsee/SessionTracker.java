package com.appsee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.PowerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SessionTracker {

    private static SessionTracker instance = null;

    /**
     * Listener for lifecycle events
     */
    private LifecycleListener activityCallbacks = null;

    /**
     * Whether the application is currently in background
     */
    private boolean inBackground = false;

    /**
     * Power manager instance used to check screen state
     */
    private PowerManager powerManager = null;

    /**
     * False once the session is to be ended after the background wait
     */
    private boolean idle = true;

    /**
     * The listener that gets the notifications about open / close
     */
    private SessionStateListener listener = null;

    /**
     * Indicates if the session is in process of ending
     */
    private boolean isEnding = false;

    /**
     * Non-null when a caller frame was found at registration; used as a fallback in hasActiveActivity
     */
    private Class<?> lastActivityClass = null;

    /**
     * Indicate per-Activity state
     */
    private HashMap<WeakReference<Activity>, Boolean> activitiesState = new HashMap<WeakReference<Activity>, Boolean>();

    /**
     * Synchronization lock for session state changes
     */
    private Object sessionStateLock = new Object();

    /**
     * Synchronization lock for application background delay waiting
     */
    private Object idleLock = new Object();

    /**
     * Synchronization lock for listener state changes
     */
    private Object listenerLock = new Object();

    /**
     * Returns if SessionTracker feature is supported by the OS
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Initializes a new instance of SessionTracker
     */
    private SessionTracker() {
        powerManager = (PowerManager) AppProvider.getApplication().getSystemService(FileUploader.decode(""));
    }

    /**
     * Ends the session if no active activities left
     */
    private void endSessionUnlessActive(boolean cancelImmediately) {
        if (!inBackground && !cancelImmediately && !hasActiveActivity()) {
            startSession(ViewReporter.xorDecode(""));
        }
    }

    /**
     * Get the singleton instance
     */
    public synchronized static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }

        return instance;
    }

    /**
     * Resumes session activity related to some sort of activity
     */
    private void resumeSession(String activityClassName, boolean fromApp) {
        if (fromApp) {
            setIdle(true);

            synchronized (idleLock) {
                idleLock.notify();
            }
        }

        if (powerManager.isScreenOn()) {
            synchronized (listenerLock) {
                if (inBackground) {
                    inBackground = false;
                    isEnding = false;

                    DebugLog.logFormatted(1, FileUploader.decode(""), activityClassName);

                    if (listener != null) {
                        listener.onForeground();
                    }
                }
            }

        }
    }

    /**
     * Updates the state of Activity
     */
    @TargetApi(Build.VERSION_CODES.N)
    final void updateActivityState(final Activity activity, final boolean newState, boolean cancelImmediately) {
        DebugLog.logFormatted(1, ViewReporter.xorDecode(""), activity.getClass().getName(), newState);
        boolean activityFound = false;

        synchronized (activitiesState) {
            List<WeakReference<Activity>> keysToRemove = new ArrayList<WeakReference<Activity>>();

            for (WeakReference<Activity> key : activitiesState.keySet()) {
                Activity iterActivity = key.get();

                if (iterActivity != null) {
                    if (iterActivity.equals(activity)) {
                        activitiesState.put(key, newState);
                        activityFound = true;
                    }
                    else if (newState) {
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !activity.isInMultiWindowMode()))
                            activitiesState.put(key, false);
                    }
                }
                else {
                    keysToRemove.add(key);
                }
            }

            for (WeakReference<Activity> key : keysToRemove) {
                activitiesState.remove(key);
            }

            if (!activityFound) {
                activitiesState.put(new WeakReference<Activity>(activity), newState);
            }
        }

        if (newState) {
            resumeSession(FileUploader.decode(""), true);
        }
        else {
            endSessionUnlessActive(cancelImmediately);
        }
    }

    /**
     * Removes the activity from active list
     */
    void removeActivity(Activity activity) {
        synchronized (activitiesState) {
            WeakReference<Activity> keyToRemove = null;

            for (WeakReference<Activity> key : activitiesState.keySet()) {
                if (activity.equals(key.get())) {
                    keyToRemove = key;
                    break;
                }
            }

            if (keyToRemove != null) {
                activitiesState.remove(keyToRemove);
            }
        }

        for (ViewTracker root : Session.getInstance().getRoots()) {
            root.clearCallbacks(activity);
        }
    }

    /**
     * Checks whether the session should be ended
     */
    private void checkEndSession() throws Exception {
        synchronized (sessionStateLock) {
            if (!idle) {
                if (Session.getInstance().isInMultiWindowMode())
                    Engine.execute(EngineCommand.END_SESSION);
                else if (CrashHandler.isCrashing())
                    DebugLog.log(1, FileUploader.decode(""));
                else
                    startSession(ViewReporter.xorDecode(""));
            }
        }
    }

    /**
     * Called when application goes to background for whatever reason
     */
    private void startSession(String activityClassName) {
        if (!inBackground && CurrentSession.getInstance().isActive()) {
            AppseeSessionEndingInfo endingInfo = new AppseeSessionEndingInfo(SettingsManager.getInstance().getUserKey(), true);
            Engine.runTask(new SessionEndingNotifier(this, endingInfo), false);

            if (!endingInfo.shouldEndSession()) {
                isEnding = true;

                DebugLog.log(1, FileUploader.decode(""));
                return;
            }
        }

        synchronized (listenerLock) {
            if (!inBackground) {
                inBackground = true;
                isEnding = false;

                synchronized (idleLock) {
                    idleLock.notify();
                }

                synchronized (activitiesState) {
                    activitiesState.clear();
                }

                DebugLog.logFormatted(1, ViewReporter.xorDecode(""), activityClassName);

                if (listener != null)
                    listener.onBackground();
            }
        }
    }

    /**
     * Checks whether there are any activities with 'active' state
     */
    private boolean hasActiveActivity() {
        boolean hasActive = false;

        synchronized (activitiesState) {
            for (WeakReference<Activity> key : activitiesState.keySet()) {
                if (key.get() != null)
                    hasActive = hasActive | activitiesState.get(key);
            }
        }

        // Treat the app as active when the lifecycle listener is inactive and a caller frame was found
        if (!hasActive && !SettingsManager.getInstance().isMultiProcess() && lastActivityClass != null && !activityCallbacks.isActive()) {
            hasActive = true;
            DebugLog.log(2, ViewReporter.xorDecode(""));
        }

        return hasActive;
    }

    /**
     * Sets current idle state
     */
    private void setIdle(boolean newState) {
        synchronized (sessionStateLock) {
            idle = newState;
        }
    }

    /**
     * Sets the notification target
     */
    public void setListener(SessionStateListener value) {
        listener = value;
    }

    /**
     * Called when any end-session situation occurrs
     */
    final void endSession() {
        if (inBackground) {
            DebugLog.log(1, FileUploader.decode(""));
        }
        else {
            setIdle(false);
            Engine.execute(EngineCommand.END_SESSION);
        }
    }

    public void onScreenState(int screenState) {
    }

    /**
     * Wakes the thread waiting for the background timeout
     */
    public void wakeWaiter() {
        synchronized (idleLock) {
            idleLock.notify();
        }
    }

    /**
     * Checks the screen power state, call this in activity backgrounding procedure
     */
    public void onActivityPaused() {
        checkScreen();
        endSessionUnlessActive(false);
    }

    /**
     * Checks the screen and backgrounds the application if needed
     */
    public void checkScreen() {
        if (!powerManager.isScreenOn())
            startSession(ViewReporter.xorDecode(""));
    }

    public void onActivityResumed(String activityName) {
        resumeSession(activityName, false);
    }

    public void waitForSessionEnd() throws Exception {
        if (inBackground) {
            DebugLog.log(1, ViewReporter.xorDecode(""));
        }
        else {
            synchronized (idleLock) {
                idleLock.wait(SettingsManager.getInstance().getPauseTimeout());
            }

            if (ViewReporter.getInstance().isIgnored()) {
                DebugLog.log(1, FileUploader.decode(""));
                Engine.execute(EngineCommand.END_SESSION);
            }
            else {
                checkEndSession();
            }
        }
    }

    /**
     * Ensures lifecycle events are correctly registered
     */
    @TargetApi(14)
    public void registerLifecycle() {
        if (isSupported()) {
            if (activityCallbacks == null) {
                activityCallbacks = new LifecycleListener(this);

                AppProvider.getApplication().registerActivityLifecycleCallbacks(activityCallbacks);

                try {
                    if (Engine.isRunning()) {
                        StackTraceElement caller = ReflectionHelper.getActivityCaller();
                        if (caller != null)
                            lastActivityClass = caller.getClass();
                    }
                } catch (Exception e) {
                    ErrorLogger.logErrorReport(e, FileUploader.decode(""));
                }
            }
        }
    }

    /**
     * Removes the activity of the given tracker from the active list
     */
    static void removeTrackedActivity(SessionTracker tracker, Activity activity) {
        tracker.removeActivity(activity);
    }

    /**
     * Check if we're currently in background
     */
    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Sets the visibility state of an Activity
     */
    public void setActivityVisible(Activity activity, boolean newState) {
        updateActivityState(activity, newState, false);
    }

    public boolean isEnding() {
        return isEnding;
    }

    public ActivityInstrumentation newCallbackHelper() {
        return new ActivityInstrumentation(this);
    }
}
