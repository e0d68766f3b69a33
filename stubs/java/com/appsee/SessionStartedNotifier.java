// Stand-in for the Appsee SDK's SessionStartedNotifier: tells the app's session listeners that a session started; this app registers none.
package com.appsee;

class SessionStartedNotifier implements Task {
    final SessionManager owner;

    SessionStartedNotifier(SessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
    }
}
