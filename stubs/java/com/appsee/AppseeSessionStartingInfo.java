// Stand-in for the Appsee SDK's AppseeSessionStartingInfo: whether a session should start.
package com.appsee;

class AppseeSessionStartingInfo {
    private boolean shouldStart;

    AppseeSessionStartingInfo(boolean shouldStart) {
        this.shouldStart = shouldStart;
    }

    boolean shouldStartSession() {
        return shouldStart;
    }
}
