// Stand-in for the Appsee SDK's StopSequence: ends the session and uploads it.
package com.appsee;

class StopSequence implements Task {
    final SessionManager owner;

    StopSequence(SessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void execute() throws Exception {
        owner.stopSession(true);
    }
}
