// Stand-in for the Appsee SDK's FrameSink: where recorded frames are encoded to.
package com.appsee;

interface FrameSink {
    void start(int width, int height, int bitRate, int frameRate, String outputPath, boolean debug) throws Exception;

    void stop() throws Exception;

    void encodeFrame(CanvasBuffer frame, long timeStampUs) throws Exception;

    boolean supportsPreview();
}
