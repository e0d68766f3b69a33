// Stand-in for the Appsee SDK's SessionEndTask: tells the app's session listeners that a session ended; this app registers none.
package com.appsee;

class SessionEndTask implements Task {
    final SessionManager owner;
    final String sessionId;

    SessionEndTask(SessionManager owner, String sessionId) {
        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public void execute() {
    }
}
