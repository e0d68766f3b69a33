// Stand-in for the Appsee SDK's SessionTimeoutTask: ends a session that reached its time limit.
package com.appsee;

class SessionTimeoutTask implements Runnable {
    final SessionManager owner;

    SessionTimeoutTask(SessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SessionTracker.getInstance().endSession();
    }
}
