// Stand-in for the Appsee SDK's ReportSender: the screens a session reported, with the payloads attached to them.
package com.appsee;

import android.os.SystemClock;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

class ReportSender {
    private static ReportSender instance;
    private final List<ScreenRecord> screens = new ArrayList<ScreenRecord>();
    private final List<SignedPayload> payloads = new ArrayList<SignedPayload>();

    static synchronized ReportSender getInstance() {
        if (instance == null) instance = new ReportSender();
        return instance;
    }

    synchronized void reportScreen(String name, ScreenType kind, boolean flagged) {
        long time = CurrentSession.getInstance().getSessionDuration();
        ScreenRecord last = getLastScreen();
        if (last != null) last.setEndTime(time);
        screens.add(new ScreenRecord(name, time < 0 ? SystemClock.elapsedRealtime() : time, flagged, kind));
    }

    synchronized void attachPayload(SignedPayload payload, String checksum) {
        if (checksum != null && checksum.equals(payload.getChecksum())) payloads.add(payload);
    }

    synchronized ScreenRecord getLastScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    // the screen now shown, whose settings scope applies
    synchronized ScreenRecord getForcedScope() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).getKind() == ScreenType.SCREEN) return screens.get(i);
        }
        return null;
    }

    synchronized JSONArray takeScreens() throws Exception {
        JSONArray json = new JSONArray();
        for (ScreenRecord screen : screens) json.put(screen.toJson());
        for (SignedPayload payload : payloads) json.put(payload.toJson());
        screens.clear();
        payloads.clear();
        return json;
    }

    private ReportSender() {
    }
}
