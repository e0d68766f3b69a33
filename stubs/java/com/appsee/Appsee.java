// Stand-in for the Appsee SDK's public Appsee class: starts the SDK's session classes. Its servers are an outside service: serverHost points at this machine, where nothing answers.
package com.appsee;

public class Appsee {
    /** host[:port] of the SDK's servers; -Dappsee.serverHost overrides it. */
    public static String serverHost = System.getProperty("appsee.serverHost", "127.0.0.1:9");
    public static String sdkVersion = "stand-in";

    public static void start(String apiKey) {
        try {
            SessionManager.getInstance().startWithKey(apiKey);
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, null);
        }
    }

    public static void setUserId(String userId) {
        EventRecorder.setUserId(userId);
    }

    public static void setLocationDescription(String description) {
        CurrentSession.getInstance().setLocationDescription(description);
    }

    public static void markViewAsSensitiveById(int viewId) {
        ViewMasker.getInstance().maskViewId(viewId);
    }

    private Appsee() {
    }
}
