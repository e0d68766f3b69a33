/*
 * Singleton that drives the recording session lifecycle and receives app-state, config, network
 * and view callbacks as EventSink, AppStateListener and ConfigListener. startWithKey runs
 * environment and permission checks, registers this object as listener on the session, lifecycle
 * and keyboard trackers, and dispatches SESSION_STARTED. When settings arrive, onSettingsReady
 * runs onSessionStarted, which starts the current session, optional native hooks, screen capture
 * and a timeout clock on the main looper. stopSession cancels that clock, finishes the session and
 * recorder, dispatches an end task and may start the uploader. Foreground and background changes
 * post StartSessionTask and StopSequence instead of acting inline, and the flags below are shared
 * by all these paths.
 */
package com.appsee;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.List;

class SessionManager implements EventSink, AppStateListener, ConfigListener {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static SessionManager instance;
    /**
     * Set by startWithKey once its checks pass; later startWithKey calls then only log and may
     * resume activity tracking.
     */
    private boolean sessionActive = false;
    /**
     * Cleared by onStartResult and sendUploadBundle; while it is set, stopSession skips both the
     * logcat dump and the uploader start.
     */
    boolean startPending = false;
    /**
     * When true, startWithKey skips the application-class and activity-caller checks.
     */
    private boolean skipChecks = false;
    /**
     * Main-looper handler, created on first use in onSessionStarted and used to post and remove
     * timeoutTask.
     */
    private Handler handler;
    /**
     * One instance, so the Runnable posted in onSessionStarted is the same one stopSession
     * removes.
     */
    private Runnable timeoutTask = new SessionTimeoutTask(this);
    /**
     * Guards crash handler installation and native initialization so they run at most once per
     * instance.
     */
    private boolean nativeInitialized;

    /**
     * wasActive and userKey are captured before any teardown, so the logcat decision and
     * SessionEndTask use the values from entry.
     */
    public void stopSession(boolean upload) throws Exception {
        boolean wasActive = CurrentSession.getInstance().isActive();
        String userKey = SettingsManager.getInstance().getUserKey();
        // The handler only exists once a timeout clock has been started
        if(SettingsManager.getInstance().getRetryLimit() > 0 && this.handler != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }

        // Each teardown step catches its own exception, so a failing session finish still lets the
        // recorder stop, and the finally block runs even if isRunning throws.
        try {
            if(CurrentSession.getInstance().isActive()) {
                try {
                    CurrentSession.getInstance().finishSession();
                } catch (Exception e) {
                    ErrorLogger.logErrorReport(e, CaptureFrame.decode(""));
                }
            }

            if(ScreenRecorder.getInstance().isRunning()) {
                try {
                    ScreenRecorder.getInstance().stop(true);
                } catch (Exception e) {
                    ErrorLogger.logErrorReport(e, SessionIdStore.unscramble(""));
                }
            }
        } finally {
            ScreenRecorder.getInstance().resetTimeOffset();
            // Turns off the file logging that onSessionStarted turns on for FILE storage mode.
            if(SettingsManager.getInstance().getStorageMode() == StorageMode.FILE) {
                AppseeLog.setFileLogging(false);
            }

            EventDispatcher.dispatch(new SessionEndTask(this, userKey), true);
            // No upload while a start is pending; the logcat dump only happens if a session was
            // active at entry.
            if(upload && !this.startPending) {
                if(wasActive) {
                    AppseeLog.dumpLogcat();
                }

                // The force flag is the one onStartResult sets before stopping an active session.
                FileUploader.getInstance().start(CurrentSession.getInstance().isForceUpload());
            }

        }

    }

    /**
     * Discards the session: stops Session, ends the current session with true, and if the recorder
     * is running stops it and deletes three files whose names are formatted from the user key and
     * an empty second argument.
     */
    public void deleteSessionFiles() {
        AppseeLog.log(1, CaptureFrame.decode(""));

        try {
            Session.getInstance().stop();
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, SessionIdStore.unscramble(""));
        }

        if(CurrentSession.getInstance().isActive()) {
            CurrentSession.getInstance().endSession(true);
        }

        if(ScreenRecorder.getInstance().isRunning()) {
            try {
                ScreenRecorder.getInstance().stop(true);
                // All three paths are built before any delete, so an exception while building one
                // deletes none.
                File firstFile = FileUtils.getFile(String.format(CaptureFrame.decode(""), new Object[]{SettingsManager.getInstance().getUserKey(), ""}));
                File secondFile = FileUtils.getFile(String.format(SessionIdStore.unscramble(""), new Object[]{SettingsManager.getInstance().getUserKey(), ""}));
                File thirdFile = FileUtils.getFile(String.format(CaptureFrame.decode(""), new Object[]{SettingsManager.getInstance().getUserKey(), ""}));
                FileUtils.deleteFile(firstFile);
                FileUtils.deleteFile(secondFile);
                FileUtils.deleteFile(thirdFile);
            } catch (Exception e) {
                ErrorLogger.logErrorReport(e, SessionIdStore.unscramble(""));
            }
        }

    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized SessionManager getInstance() {
        if(instance == null) {
            instance = new SessionManager();
        }

        return instance;
    }

    /**
     * Acts only while force-record is off, so repeated calls log and record the event once.
     */
    public void enableRecording() {
        if(!ScreenRecorder.getInstance().isForceRecord()) {
            AppseeLog.log(2, CaptureFrame.decode(""));
            ScreenRecorder.getInstance().setForceRecord(true);
            CurrentSession.getInstance().logEvent(SessionIdStore.unscramble(""), null);
        }

    }

    /**
     * Does nothing when the requested state already matches EventRecorder.isEnabled. A failed
     * EventRecorder.setEnabled is only reported; the session event and dispatch below still run
     * while sessionActive is set.
     */
    public void setRecordingEnabled(boolean enabled) {
        if(enabled != this.isSessionAllowed()) {
            if(EventRecorder.setEnabled(enabled)) {
                AppseeLog.logInfo(String.format(CaptureFrame.decode(""), new Object[]{Boolean.valueOf(enabled)}));
            } else {
                ErrorLogger.logErrorReport(null, SessionIdStore.unscramble(""));
            }

            if(this.sessionActive) {
                if(enabled) {
                    CurrentSession.getInstance().logEvent(CaptureFrame.decode(""), null);
                    // sendUploadBundle also clears startPending and cancels the uploader.
                    getInstance().sendUploadBundle(false);
                } else {
                    CurrentSession.getInstance().logEvent(SessionIdStore.unscramble(""), null);
                    EventDispatcher.dispatch(SessionEvent.SESSION_STARTED);
                }
            }
        }

    }

    /**
     * Failures are only reported, so onSessionStarted carries on if this write fails.
     */
    private void saveSessionId() {
        try {
            FileUtils.writeFile(String.format(CaptureFrame.decode(""), new Object[]{SettingsManager.getInstance().getUserKey()}), AppIconLoader.getAppIcon());
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, SessionIdStore.unscramble(""));
        }

    }

    /**
     * Counterpart of enableRecording; acts only while force-record is on.
     */
    public void pauseSession() {
        if(ScreenRecorder.getInstance().isForceRecord()) {
            AppseeLog.log(2, CaptureFrame.decode(""));
            ScreenRecorder.getInstance().setForceRecord(false);
            CurrentSession.getInstance().logEvent(SessionIdStore.unscramble(""), null);
        }

    }

    /**
     * Logs an event and dispatches SESSION_ENDED without calling stopSession itself.
     */
    public void cancelSession() {
        AppseeLog.log(1, SessionIdStore.unscramble(""));
        CurrentSession.getInstance().logEvent(CaptureFrame.decode(""), null);
        EventDispatcher.dispatch(SessionEvent.SESSION_ENDED);
    }

    /**
     * Stopping is posted as a StopSequence instead of running inside this callback.
     */
    @Override
    public void onAppBackgrounded() {
        EventDispatcher.post(new StopSequence(this));
    }

    public void setSkipChecks(boolean skip) {
        this.skipChecks = skip;
    }

    /**
     * With a session active, marks it for forced upload, attaches the report and stops it; if only
     * the recorder is still stopping, stops without those marks. startPending is cleared and the
     * uploader cancelled before stopSession, so stopSession can start an upload when isHeartbeat
     * is true.
     */
    public void onStartResult(CrashReport report) throws Exception {
        if(CurrentSession.getInstance().isActive()) {
            ScreenRecorder.getInstance().clearStopping();
            AppseeLog.log(2, CaptureFrame.decode(""));
            CurrentSession.getInstance().setForceUpload(true);
            CurrentSession.getInstance().setContext(report);
            this.startPending = false;
            FileUploader.getInstance().cancel();
            this.stopSession(SettingsManager.getInstance().isHeartbeat());
        } else if(ScreenRecorder.getInstance().isStopping()) {
            this.startPending = false;
            FileUploader.getInstance().cancel();
            this.stopSession(SettingsManager.getInstance().isHeartbeat());
        }

    }

    @Override
    public void onFlagUpdated(boolean enabled) {
        // Example: session duration 10000 with the last network event at 8800 gives a gap of 1200,
        // inside the window, so its label changes; an event at 8700 gives 1300 and stays as it is.
        EventRecord networkEvent = InteractionRecorder.getInstance().findLastEvent(EventType.NETWORK);
        // Only relabel a network event recorded within the last 1250 ms
        if(networkEvent != null && CurrentSession.getInstance().getSessionDuration() - networkEvent.getTime() <= 1250L) {
            AppseeLog.logFormatted(1, SessionIdStore.unscramble(""), new Object[]{Boolean.valueOf(enabled)});
            // The label follows the new flag value.
            networkEvent.setLabel(enabled?CaptureFrame.decode(""):SessionIdStore.unscramble(""));
        }

    }

    /**
     * Activity hooks are always installed; view hooks only while a session is active.
     */
    @Override
    public void attach(ViewTracker tracker) throws Exception {
        tracker.hookActivity();
        if(CurrentSession.getInstance().isActive()) {
            tracker.installHooks();
        }

    }

    @Override
    public void flush() throws Exception {
        if(CurrentSession.getInstance().isActive()) {
            ViewReporter.getInstance().checkAndReport();
        }

    }

    @Override
    public void onNetworkState(boolean connected, boolean primary) {
        if(connected) {
            InteractionRecorder.getInstance().addEvent(EventType.NETWORK, primary?CaptureFrame.decode(""):SessionIdStore.unscramble(""), null, null);
        } else {
            InteractionRecorder.getInstance().addEvent(EventType.NETWORK_OFFLINE, null, null, null);
        }

    }

    /**
     * Passes false where stopSession and deleteSessionFiles pass true, and leaves the current
     * session untouched.
     */
    public void stopCapture() throws Exception {
        if(ScreenRecorder.getInstance().isRunning()) {
            ScreenRecorder.getInstance().stop(false);
        }

    }

    @Override
    public void log(String screen) {
        // Screen names go through the throttled path of the interaction recorder.
        InteractionRecorder.getInstance().recordThrottledEvent(screen);
    }

    @Override
    public void onViewsFound(ViewTracker tracker, List<View> views) {
        // Touch delegates are installed on every view the tracker reports.
        tracker.installTouchDelegates(views);
    }

    @Override
    public void onConfigChanged(Rotation rotation) throws Exception {
        // Each configuration change is recorded as session state with its rotation.
        CurrentSession.getInstance().recordState(rotation);
    }

    @Override
    public void onAppForegrounded() {
        // Posted as a StartSessionTask, mirroring onAppBackgrounded.
        EventDispatcher.post(new StartSessionTask(this));
    }

    public boolean isSessionActive() {
        return this.sessionActive;
    }

    /**
     * Checks run in order, and the first that fails logs at level 3 and returns without setting
     * sessionActive: SDK below 8 (which also turns off network logging and sync), a call from the
     * application class, no activity caller, failed application init, then a missing service or
     * permission.
     */
    public void startWithKey(String apiKey) throws Exception {
        if(this.sessionActive) {
            AppseeLog.log(2, SessionIdStore.unscramble(""));
            // Already started: tracking is resumed by hand when the tracker is unsupported and no
            // other instrumentation is present.
            if(!SessionTracker.isSupported() && !AppProvider.hasForeignInstrumentation()) {
                SessionTracker.getInstance().onActivityResumed(CaptureFrame.decode(""));
            }

        } else if(Build.VERSION.SDK_INT < 8) {
            AppseeLog.log(3, SessionIdStore.unscramble(""));
            SettingsManager.getInstance().setNetworkLogging(false);
            SettingsManager.getInstance().setSyncEnabled(false);
        } else if(!this.skipChecks && ReflectionHelper.isApplicationClass()) {
            AppseeLog.log(3, CaptureFrame.decode(""));
        } else if(!this.skipChecks && ReflectionHelper.getActivityCaller() == null) {
            AppseeLog.log(3, SessionIdStore.unscramble(""));
        } else if(!AppProvider.initApplication()) {
            AppseeLog.log(3, CaptureFrame.decode(""));
        } else if(this.hasRequiredPermissions()) {
            // Set before the instrumentation check below, so a start declined there is not retried
            // by a later call.
            this.sessionActive = true;
            FileUtils.cleanupPending();
            if(!SessionTracker.isSupported() && AppProvider.hasForeignInstrumentation()) {
                AppseeLog.log(3, SessionIdStore.unscramble(""));
            } else {
                // Listeners and lifecycle registration are set up before Session.start and the
                // SESSION_STARTED dispatch, so callbacks from starting can reach this object.
                SettingsManager.getInstance().setServerUrl(apiKey);
                Session.getInstance().setListener(this);
                SessionTracker.getInstance().setListener(this);
                KeyboardMonitor.getInstance().setListener(this);
                SessionTracker.getInstance().registerLifecycle();
                Session.getInstance().start();
                SessionIdStore.getInstance().load();
                EventDispatcher.dispatch(SessionEvent.SESSION_STARTED);
            }

        }
    }

    /**
     * Continues only when no session is active and isSessionAllowed is false. The info object
     * starts as true, and its shouldStartSession value read after the SessionStartCheck dispatch
     * decides whether to go on.
     */
    public void startSession() throws Exception {
        if(CurrentSession.getInstance().isActive()) {
            AppseeLog.log(2, SessionIdStore.unscramble(""));
        } else if(this.isSessionAllowed()) {
            AppseeLog.log(1, CaptureFrame.decode(""));
        } else {
            AppseeSessionStartingInfo info = new AppseeSessionStartingInfo(true);
            EventDispatcher.dispatch(new SessionStartCheck(this, info), false);

            if(!info.shouldStartSession()) {
                AppseeLog.log(1, SessionIdStore.unscramble(""));
            } else {
                AppseeLog.log(2, CaptureFrame.decode(""));
                CurrentSession.getInstance().markPause();
                FileUtils.cleanupFiles();
                EventRecorder.prepare();
                // An invalid stored token starts a fresh recording; a valid one resumes the
                // existing recording.
                if(!FileNameUtils.isValidToken(CurrentSession.getInstance().getSessionToken())) {
                    EventRecorder.startFreshRecording();
                } else {
                    EventRecorder.resumeRecording();
                }

                // Network logging is turned off here; onSessionStarted reads the same setting to
                // decide whether to start the screen recorder.
                SettingsManager.getInstance().setNetworkLogging(false);
                SettingsManager.getInstance().setSyncEnabled(false);
                CurrentSession.getInstance().endSession(false);
                ScreenRecorder.getInstance().reset();
                FileUploader.getInstance().syncSettings();
            }
        }
    }

    /**
     * In FILE storage mode file logging is turned on at level 0 when the LOGGING feature is
     * enabled, else at 1, and stopSession turns it off again. The first two branches below delete
     * the session files and stop there, the second when FileUtils.isOverLimit reports the retry
     * limit exceeded; only the last branch records.
     */
    public void onSessionStarted() throws Exception {
        if(SettingsManager.getInstance().getStorageMode() == StorageMode.FILE) {
            AppseeLog.setLevel(SettingsManager.getInstance().getEnabledFeatures().contains(Feature.LOGGING)?0:1);
            AppseeLog.setFileLogging(true);
        }

        AppseeLog.logFormatted(2, SessionIdStore.unscramble(""), new Object[]{SettingsManager.getInstance().getUserKey(), Long.valueOf(CurrentSession.getInstance().getIdleTime())});
        if(!SettingsManager.getInstance().isTrackingDisabled()) {
            this.deleteSessionFiles();
        } else if(FileUtils.isOverLimit(SettingsManager.getInstance().getMaxRetries())) {
            AppseeLog.logForced(2, CaptureFrame.decode(""));
            this.deleteSessionFiles();
        } else {
            if(SettingsManager.getInstance().isDeviceLocation()) {
                // Native side is bootstrapped only once per process
                if(!this.nativeInitialized) {
                    AppseeLog.log(1, SessionIdStore.unscramble(""));
                    CrashHandler.install();
                    AppseeNativeExtensions.initialize();
                    this.nativeInitialized = true;
                }

                // Runs on every session start, after the one-time initialization.
                AppseeNativeExtensions.update();
            }

            ViewReporter.getInstance().reportActive();
            CurrentSession.getInstance().startSession();
            if(SettingsManager.getInstance().isSendPerSession()) {
                this.saveSessionId();
            }

            if(SettingsManager.getInstance().isCacheEnabled()) {
                ColorBarsEncoder.getInstance().start();
            }

            if(SettingsManager.getInstance().isNetworkLogging()) {
                try {
                    ScreenRecorder.getInstance().start();
                    if(SettingsManager.getInstance().isSessionReplay()) {
                        ;
                    }

                    // Example: a retry limit of 30 gives 30000 ms before timeoutTask runs on the
                    // main looper; stopSession removes it first if it is still pending.
                    if(SettingsManager.getInstance().getRetryLimit() > 0) {
                        int timeoutMillis = SettingsManager.getInstance().getRetryLimit() * 1000;
                        AppseeLog.logFormatted(1, CaptureFrame.decode(""), new Object[]{Integer.valueOf(timeoutMillis)});
                        if(this.handler == null) {
                            this.handler = new Handler(Looper.getMainLooper());
                        }

                        this.handler.postDelayed(this.timeoutTask, timeoutMillis);
                    }
                } catch (Exception e) {
                    ErrorLogger.logErrorReport(e, SessionIdStore.unscramble(""));
                    SettingsManager.getInstance().setNetworkLogging(false);
                }
            }

            // Startup logs and the started notifier run whether or not capture started.
            this.scheduleStartupLogs();
            EventDispatcher.dispatch(new SessionStartedNotifier(this), true);
        }
    }

    /**
     * Exceptions from onSessionStarted are reported here, not passed to the caller.
     */
    public void onSettingsReady() {
        try {
            this.onSessionStarted();
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, null);
        }
    }

    public void onSettingsUnavailable() {
        // Without the server's settings a session is recorded with the defaults only in offline mode
        if(SettingsManager.getInstance().isOfflineMode()) {
            // Offline mode reuses the settings-ready path with no settings from the server.
            this.onSettingsReady();
        }
    }

    /**
     * Dispatches a FlushTask for this manager between two log messages.
     */
    private void scheduleStartupLogs() {
        AppseeLog.log(1, CaptureFrame.decode(""));
        EventDispatcher.dispatch(new FlushTask(this));
        AppseeLog.log(1, SessionIdStore.unscramble(""));
    }

    /**
     * True only when the background uploader service is declared in the package and both
     * permission checks return 0, which is PackageManager.PERMISSION_GRANTED. A missing service
     * returns false at once, and each failed check logs its own message.
     */
    private boolean hasRequiredPermissions() {
        boolean allowed = false;
        Context context = AppProvider.getApplication();

        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, AppseeBackgroundUploader.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppseeLog.log(3, CaptureFrame.decode(""));
            return allowed;
        }

        if(context.checkCallingOrSelfPermission(SessionIdStore.unscramble("")) != 0) {
            AppseeLog.log(3, CaptureFrame.decode(""));
        } else if(context.checkCallingOrSelfPermission(SessionIdStore.unscramble("")) != 0) {
            AppseeLog.log(3, CaptureFrame.decode(""));
        } else {
            allowed = true;
        }

        return allowed;
    }

    /**
     * Clears startPending and cancels the uploader before dispatching UPLOAD_BUNDLE with a Bundle
     * holding uploadFlag.
     */
    public void sendUploadBundle(boolean uploadFlag) {
        this.startPending = false;
        Bundle bundle = new Bundle();
        bundle.putBoolean("", uploadFlag);
        FileUploader.getInstance().cancel();
        EventDispatcher.dispatch(SessionEvent.UPLOAD_BUNDLE, bundle);
    }

    /**
     * setRecordingEnabled and startSession both compare against this EventRecorder flag.
     */
    public boolean isSessionAllowed() {
        return EventRecorder.isEnabled();
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SessionManager() {
    }
}
