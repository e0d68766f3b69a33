// Stand-in for the Appsee SDK's CurrentSession: the state of the recorded session and the session file it writes when finished.
package com.appsee;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.List;

class CurrentSession {
    private static CurrentSession instance;
    private boolean active;
    private boolean forceUpload;
    private String sessionId;
    private long startTime;
    private long pauseMark;
    private String locationDescription;
    private CrashReport crash;
    private JSONArray log = new JSONArray();

    static synchronized CurrentSession getInstance() {
        if (instance == null) instance = new CurrentSession();
        return instance;
    }

    synchronized void startSession() {
        sessionId = SettingsManager.getInstance().generateUuid();
        SessionIdStore.getInstance().save(sessionId);
        startTime = SystemClock.elapsedRealtime();
        log = new JSONArray();
        crash = null;
        active = true;
    }

    // ends the session, dropping what it recorded when discard is set
    synchronized void endSession(boolean discard) {
        active = false;
        if (discard) {
            InteractionRecorder.getInstance().clearEvents();
            log = new JSONArray();
        }
    }

    // ends the session and writes it to its file for upload
    void finishSession() throws Exception {
        JSONObject json = new JSONObject();
        synchronized (this) {
            json.put("id", sessionId);
            json.put("duration", getSessionDuration());
            json.put("location", locationDescription);
            json.put("log", log);
            if (crash != null) json.put("crash", crash.toJson());
            active = false;
        }
        JSONArray events = new JSONArray();
        List<EventRecord> recorded = InteractionRecorder.getInstance().takeEvents(true);
        synchronized (recorded) {
            for (EventRecord event : recorded) events.put(event.toJson());
        }
        json.put("events", events);
        json.put("screens", ReportSender.getInstance().takeScreens());
        json.put("errors", new JSONArray(ErrorReporter.takeReports()));
        try (FileOutputStream out = new FileOutputStream(FileUtils.getFile(sessionId))) {
            out.write(FileNameUtils.toBytes(json.toString()));
        }
    }

    synchronized boolean isActive() {
        return active;
    }

    // milliseconds since the session started, -1 without a session
    synchronized long getSessionDuration() {
        return sessionId == null ? -1 : SystemClock.elapsedRealtime() - startTime;
    }

    synchronized long getIdleTime() {
        return pauseMark == 0 ? 0 : SystemClock.elapsedRealtime() - pauseMark;
    }

    synchronized void markPause() {
        pauseMark = SystemClock.elapsedRealtime();
    }

    synchronized String getSessionId() {
        return sessionId;
    }

    // the id of the last session this device recorded
    String getSessionToken() {
        return SessionIdStore.getInstance().getLastSessionId();
    }

    synchronized boolean isForceUpload() {
        return forceUpload;
    }

    synchronized void setForceUpload(boolean value) {
        forceUpload = value;
    }

    synchronized void setContext(CrashReport report) {
        crash = report;
    }

    synchronized void setLocationDescription(String description) {
        locationDescription = description;
    }

    synchronized void logEvent(String name, Object properties) {
        try {
            log.put(new JSONObject().put("name", name).put("time", getSessionDuration()).putOpt("properties", properties));
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, null);
        }
    }

    void recordState(Rotation rotation) {
        logEvent(rotation.name(), null);
    }

    private CurrentSession() {
    }
}
