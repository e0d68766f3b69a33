// Stand-in for the Appsee SDK's EventRecorder: the user id, the opt-out switch and the custom events sent with the device info.
package com.appsee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class EventRecorder {
    private static boolean enabled;
    private static String userId;
    private static JSONArray events = new JSONArray();
    private static boolean settingsReceived;

    static synchronized boolean isEnabled() {
        return enabled;
    }

    static synchronized boolean setEnabled(boolean value) {
        enabled = value;
        return true;
    }

    static synchronized String getUserId() {
        return userId;
    }

    static synchronized void setUserId(String value) {
        userId = value;
    }

    static synchronized void reportEvent(Map<String, Object> data) throws JSONException {
        events.put(new JSONObject(data));
    }

    // the events still to be sent, or null when there are none
    static synchronized JSONArray getEvents() {
        return events.length() == 0 ? null : events;
    }

    static synchronized void prepare() {
        settingsReceived = false;
    }

    static synchronized void startFreshRecording() {
        events = new JSONArray();
    }

    static synchronized void resumeRecording() {
        settingsReceived = false;
    }

    static synchronized void reload() {
        settingsReceived = true;
    }

    static synchronized void onSettingsReceived() {
        settingsReceived = true;
    }

    // the events reached the server: drop them
    static synchronized void flush() {
        if (settingsReceived) events = new JSONArray();
    }

    // the events did not reach the server: they stay for the next attempt
    static synchronized void onSettingsError() {
        settingsReceived = false;
    }

    private EventRecorder() {
    }
}
