// Stand-in for the Appsee SDK's FlushTask: has the session manager report the screen now shown.
package com.appsee;

class FlushTask implements Task {
    final SessionManager owner;

    FlushTask(SessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void execute() throws Exception {
        owner.flush();
    }
}
