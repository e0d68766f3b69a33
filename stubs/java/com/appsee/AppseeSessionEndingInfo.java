// Stand-in for the Appsee SDK's AppseeSessionEndingInfo: whether the session of this id should end.
package com.appsee;

class AppseeSessionEndingInfo {
    private final String sessionId;
    private boolean shouldEnd;

    AppseeSessionEndingInfo(String sessionId, boolean shouldEnd) {
        this.sessionId = sessionId;
        this.shouldEnd = shouldEnd;
    }

    boolean shouldEndSession() {
        return shouldEnd;
    }
}
