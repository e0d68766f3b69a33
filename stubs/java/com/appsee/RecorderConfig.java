// Stand-in for the Appsee SDK's RecorderConfig: the screen recorder's settings, from SettingsManager where it holds them.
package com.appsee;

import java.util.List;

class RecorderConfig {
    private static RecorderConfig instance;

    static synchronized RecorderConfig getInstance() {
        if (instance == null) instance = new RecorderConfig();
        return instance;
    }

    // the video's width and height: half the screen's
    int getVideoWidth() {
        return DeviceInfo.getDimensionHelper().getSize(true).getWidth() / 2;
    }

    int getVideoHeight() {
        return DeviceInfo.getDimensionHelper().getSize(true).getHeight() / 2;
    }

    List<Object> getList(String target) {
        return SettingsManager.getInstance().getEventsFor(target);
    }

    int getBitrate() {
        return 256;
    }

    double getFps() {
        return 5;
    }

    String getOutputName() {
        return CurrentSession.getInstance().getSessionId();
    }

    boolean isAltFormat() {
        return false;
    }

    // whether a secure window may still be recorded
    boolean allowSecureViews() {
        return false;
    }

    boolean allowUnsupportedViews() {
        return false;
    }

    boolean allowHardwareViews() {
        return true;
    }

    boolean allowCameraViews() {
        return false;
    }

    boolean ignorePause() {
        return false;
    }

    boolean maskPerView() {
        return false;
    }

    boolean keepPreviousBounds() {
        return false;
    }

    boolean verifyDirtyViews() {
        return false;
    }

    boolean captureWebViewsIfNeeded() {
        return true;
    }

    boolean alwaysCaptureWebViews() {
        return false;
    }

    private RecorderConfig() {
    }
}
