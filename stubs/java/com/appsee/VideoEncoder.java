// Stand-in for the Appsee SDK's VideoEncoder: drives a FrameSink for the screen recorder.
package com.appsee;

class VideoEncoder {
    private final FrameSink sink;
    private volatile boolean busy;

    VideoEncoder(FrameSink sink) {
        this.sink = sink;
    }

    void start(Dimension size, int bitRate, int frameRate, String outputPath) throws Exception {
        sink.start(size.getWidth(), size.getHeight(), bitRate, frameRate, outputPath, AppseeLog.shouldLog(0));
    }

    void encode(CanvasBuffer frame, long presentationTimeUs) throws Exception {
        busy = true;
        try {
            sink.encodeFrame(frame, presentationTimeUs);
        } finally {
            busy = false;
        }
    }

    void finish() throws Exception {
        busy = true;
        try {
            sink.stop();
        } finally {
            busy = false;
        }
    }

    boolean isBusy() {
        return busy;
    }
}
