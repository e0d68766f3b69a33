// Stand-in for the Appsee SDK's RecordingTask: the recording thread, which starts the encoder and runs the recorder's loop.
package com.appsee;

import java.util.concurrent.CountDownLatch;

class RecordingTask implements Runnable {
    final ScreenRecorder owner;
    final CountDownLatch started;

    RecordingTask(ScreenRecorder owner, CountDownLatch started) {
        this.owner = owner;
        this.started = started;
    }

    @Override
    public void run() {
        try {
            VideoEncoder encoder = new VideoEncoder(new MediaCodecEncoder());
            encoder.start(owner.screenSize, owner.bitrate, owner.fps, owner.outputPath);
            owner.encoder = encoder;
        } catch (Throwable e) {
            owner.startError = e instanceof Exception ? (Exception) e : new Exception(e);
        } finally {
            started.countDown();
        }
        if (owner.startError == null) owner.runRecordingLoop();
    }
}
