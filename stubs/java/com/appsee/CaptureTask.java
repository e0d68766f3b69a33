// Stand-in for the Appsee SDK's CaptureTask: the screen recorder's periodic frame capture.
package com.appsee;

class CaptureTask implements Task {
    final ScreenRecorder owner;

    CaptureTask(ScreenRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void execute() throws Exception {
        owner.captureFrame();
    }
}
