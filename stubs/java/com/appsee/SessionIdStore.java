// Stand-in for the Appsee SDK's SessionIdStore: keeps the last session's id across launches.
package com.appsee;

import android.content.Context;
import android.content.SharedPreferences;

final class SessionIdStore {
    private static SessionIdStore instance;
    private SharedPreferences preferences;
    private String lastSessionId;

    static synchronized SessionIdStore getInstance() {
        if (instance == null) instance = new SessionIdStore();
        return instance;
    }

    // its string literals arrive blanked, so nothing is decoded
    static String unscramble(String str) {
        return str;
    }

    synchronized void load() {
        preferences = AppProvider.getApplication().getSharedPreferences(SessionIdStore.class.getName(), Context.MODE_PRIVATE);
        lastSessionId = preferences.getString("last", null);
    }

    synchronized void save(String sessionId) {
        lastSessionId = sessionId;
        if (preferences != null) preferences.edit().putString("last", sessionId).apply();
    }

    synchronized String getLastSessionId() {
        return lastSessionId;
    }

    private SessionIdStore() {
    }
}
