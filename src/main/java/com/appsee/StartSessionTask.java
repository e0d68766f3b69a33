/*
 * Task that logs, stops the current Session singleton, then asks the session manager to send an
 * upload bundle, passing true.
 */
package com.appsee;

class StartSessionTask implements Task {

    final SessionManager owner;

    @Override
    public void execute() {
        AppseeLog.log(1, CaptureFrame.decode(""));
        Session.getInstance().stop();
        owner.sendUploadBundle(true);
    }

    StartSessionTask(SessionManager owner) {
        this.owner = owner;
    }
}
