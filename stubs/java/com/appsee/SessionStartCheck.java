// Stand-in for the Appsee SDK's SessionStartCheck: asks the app's session listeners whether to start; this app registers none, so the answer stands.
package com.appsee;

class SessionStartCheck implements Task {
    final SessionManager owner;
    final AppseeSessionStartingInfo info;

    SessionStartCheck(SessionManager owner, AppseeSessionStartingInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void execute() {
    }
}
