// Stand-in for the Appsee SDK's SessionEndingNotifier: asks the app's session listeners whether to end; this app registers none, so the answer stands.
package com.appsee;

class SessionEndingNotifier implements Task {
    final SessionTracker owner;
    final AppseeSessionEndingInfo info;

    SessionEndingNotifier(SessionTracker owner, AppseeSessionEndingInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void execute() {
    }
}
