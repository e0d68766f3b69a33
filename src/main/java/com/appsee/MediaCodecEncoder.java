/*
 * Encodes frames into an MPEG-4 file through a MediaCodec encoder that is fed from an input
 * Surface. start stores the size and rates, resets the counters and timestamp map, and configures
 * and starts the codec. encodeFrame draws each CanvasBuffer bitmap onto the surface, records the
 * caller's timestamp under the next frame index, then drains whatever encoded output is ready.
 * stop signals end of stream, drains until the end-of-stream buffer arrives, and releases the
 * codec, muxer and surface. Output samples are paired with timestamps purely by order: the Nth
 * non-empty sample gets the timestamp of the Nth drawn frame.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

// implements video encoding
@TargetApi(18)
class MediaCodecEncoder implements FrameSink {

    /**
     * All real setup happens in start, which must run before encodeFrame because the surface and
     * bufferInfo are created there.
     */
    public MediaCodecEncoder() {            
    }

    /**
     * Set by start; when true, every frame and every dequeue result is logged.
     */
    private boolean debug;

    /**
     * frameTimer spans the whole of encodeFrame, drawTimer only the canvas drawing, and
     * encodeTimer only the drain; stop logs all three.
     */
    private TimerStats frameTimer = ComponentFactory.getInstance().createTimer(FramePool.decodeString(""));        
    private TimerStats drawTimer = ComponentFactory.getInstance().createTimer(TimerStats.decode(""));
    private TimerStats encodeTimer = ComponentFactory.getInstance().createTimer(FramePool.decodeString(""));    

    private Surface surface;
    private int height;
    private int width;
    private Rect surfaceRect;        
    private int bitRate;
    private int frameRate;
    private String outputPath;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Indexed by the value dequeueOutputBuffer returns; replaced whenever the codec reports
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] outputBuffers;                    
    /**
     * Track index returned by addTrack, passed to every writeSampleData call on the current muxer.
     */
    private int videoTrack;
    private MediaMuxer muxer;
    /**
     * Counts non-empty output samples, while frameCount counts frames drawn; the two indices meet
     * in the timestamps map.
     */
    private long nextFrameIndex;
    private MediaFormat format;
    private MediaCodec codec;        
    private long frameCount;
    
    // maps frame indices to presentation timestamps
    private HashMap<Long, Long> timestamps = new HashMap<Long, Long>();

    // creates/recreates the muxer
    private void rollMuxer() throws Exception {                
        
        // A muxer already running is stopped and released before a new one is opened on the same
        // outputPath.
        if (muxer != null) {
            Logger.log(2, FramePool.decodeString(""));
            muxer.stop();                        
            muxer.release();                   
            muxer = null;                                    
        }                        
        
        Logger.logFormatted(1, TimerStats.decode(""), outputPath, codec.getOutputFormat().toString());                                                

        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);                                                
        // The track takes the codec's current output format, so this only works once the encoder
        // has produced one; MediaMuxer requires addTrack before start.
        videoTrack = muxer.addTrack(codec.getOutputFormat());                        
        muxer.start();                        
    }

    // configures the encoding format, input surface, etc.
    @TargetApi(21)
    private void configureCodec() throws Exception {
        
        this.format = MediaFormat.createVideoFormat("", width, height);
        this.format.setInteger(FramePool.decodeString(""), MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        this.format.setInteger(TimerStats.decode(""), bitRate);
        this.format.setInteger(FramePool.decodeString(""), frameRate);
        this.format.setInteger(TimerStats.decode(""), 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The value is an integer computed with the division first, e.g. frameRate 10 gives
            // 100000 * 2 = 200000 and frameRate 3 gives 333333 * 2 = 666666.
            this.format.setInteger(FramePool.decodeString(""), 1000000 / frameRate * 2);
        }

        
        codec = MediaCodec.createEncoderByType("");
        if (codec == null) throw new Exception(TimerStats.decode(""));        

        // On Lollipop and later, and only when isAutoTrack is false, the codec is reset before it
        // is configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SettingsManager.getInstance().isAutoTrack()) codec.reset();
                                        
        // MediaCodec requires createInputSurface to be called after configure and before start;
        // getOutputBuffers is only valid once the codec is started.
        codec.configure(this.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.surface = codec.createInputSurface();
        codec.start();

        outputBuffers = codec.getOutputBuffers();                                
    }

    // drains the encoder output buffers
    private void drainEncoder(boolean endOfStream) throws Exception {
                
        // A timeout of 0 makes each dequeue a non-blocking poll.
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        if (debug) Logger.logFormatted(1, FramePool.decodeString(""), outputBufferIndex);

        while (true) {
            // Without end of stream, the drain stops as soon as no output is ready; with end of
            // stream it keeps polling until the end-of-stream buffer arrives.
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {                                
                    break;
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {                                            
                // A format change opens a fresh muxer whose track uses the new format.
                rollMuxer();
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (outputBufferIndex >= 0) {
                // A duplicate lets position and limit be changed without touching the codec's own
                // buffer.
                ByteBuffer encodedData = outputBuffers[outputBufferIndex].duplicate();

                if (encodedData.position() != bufferInfo.offset) {
                    Logger.log(1, TimerStats.decode(""));
                    ((Buffer) encodedData).position(bufferInfo.offset);
                    ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);                                                    
                }

                // Codec config data gets size 0, so it is never written as a sample and never
                // consumes a frame index.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if (debug) Logger.log(1, FramePool.decodeString(""));
                    bufferInfo.size = 0;
                }

                // The end-of-stream buffer is zeroed too; its flag still ends the loop further
                // down.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {  
                    if (debug) Logger.log(1, TimerStats.decode(""));
                    bufferInfo.size = 0;
                }                    

                if (bufferInfo.size != 0) {

                    // Sample data that arrives before any format change opens the muxer here.
                    if (muxer == null) {
                        Logger.log(1, FramePool.decodeString(""));
                        rollMuxer();
                    }                                                                                

                    // Post-increment: the third non-empty sample gets index 2, matching the
                    // timestamp stored for the third frame drawn.
                    long frameIndex = nextFrameIndex++;

                    if (timestamps.containsKey(frameIndex)) {

                        long timeStamp = timestamps.get(frameIndex);                                               
                        if (debug) Logger.logFormatted(1, TimerStats.decode(""), timeStamp);

                        // The codec's own presentation time is replaced with the timestamp the
                        // caller passed to encodeFrame.
                        bufferInfo.presentationTimeUs = timeStamp;                                            
                        muxer.writeSampleData(videoTrack, encodedData, bufferInfo);                                        

                        // free-up the map space
                        timestamps.remove(frameIndex);

                    } else {
                        // A sample with no stored timestamp is dropped; its index is logged.
                        Logger.logFormatted(1, FramePool.decodeString(""), nextFrameIndex - 1);
                    }
                }

                // Every dequeued buffer is returned to the codec, written or not; false means it
                // is not rendered.
                codec.releaseOutputBuffer(outputBufferIndex, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
            // The next poll feeds the checks at the top of the loop.
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (debug) Logger.logFormatted(1, TimerStats.decode(""), outputBufferIndex);
        }
    }

    /**
     * Clearing the map and both counters makes a restarted encoder pair its first sample with its
     * first frame again.
     */
    @Override
    // starts the encoder
    public void start(int width, int height, int bitRate, int frameRate, String outputPath, boolean debug) throws Exception {                                
        
        Logger.log(1, TimerStats.decode(""));

        this.width = width;
        this.height = height;
        this.surfaceRect = new Rect(0, 0, this.width, this.height);
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.outputPath = outputPath;
        this.debug = debug;

        bufferInfo = new MediaCodec.BufferInfo();

        // reset values
        timestamps.clear();
        nextFrameIndex = 0;
        frameCount = 0;

        configureCodec();                                    
    }

    @Override
    @TargetApi(21)
    // stops the encoder
    public void stop() throws Exception {                                
                
        // The timing statistics are logged before any resources are torn down.
        drawTimer.log();
        encodeTimer.log();
        frameTimer.log();

        if (codec != null) {
            Logger.log(1, FramePool.decodeString(""));
            // Once input has ended, drainEncoder(true) loops until the end-of-stream buffer, so
            // all pending output reaches the muxer.
            codec.signalEndOfInputStream();
            drainEncoder(true);
            // Timestamps still left here belong to drawn frames that never got a matching output
            // sample.
            Logger.logFormatted(1, TimerStats.decode(""), timestamps.size());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SettingsManager.getInstance().isAutoTrack()) codec.reset();                                    

            codec.stop();
            codec.release();                    
        }

        // The muxer exists only if a format change or a data sample ever arrived.
        if (muxer != null) {
            muxer.stop();
            muxer.release();
        }

        if (surface != null) {                    
            surface.release();
        }

        // The references are cleared so that a later start builds fresh codec, surface and buffer
        // objects.
        this.outputBuffers = null;
        this.codec = null;
        this.format = null;
        this.surface = null;
        this.muxer = null;                
        this.bufferInfo = null;
    }

    @Override
    // encodes a new frame
    public void encodeFrame(CanvasBuffer frame, long timeStampUs) throws Exception {
        
        frameTimer.start();
        if (debug) Logger.log(1, FramePool.decodeString(""));

        // For an invalid surface the method returns before anything is drawn, so no timestamp is
        // stored and frameCount stays unchanged.
        if (!surface.isValid()) return;

        Canvas canvas = null;

        try {

            canvas = surface.lockCanvas(surfaceRect);                

            if (debug) Logger.log(1, TimerStats.decode(""));

            drawTimer.start();
            // The surface is filled with black first, so any area the bitmap does not cover shows
            // black.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(frame.getBitmap(), 0, 0, null);
            drawTimer.stop();                                            

        } finally {
            
            // create link: frame index <-> its timestamp
            timestamps.put(frameCount++, timeStampUs);
            // Because both the timestamp entry and the post sit in finally, a frame whose drawing
            // throws still consumes an index and releases the canvas.
            surface.unlockCanvasAndPost(canvas);                
        }

        if (debug) Logger.log(1, FramePool.decodeString(""));

        encodeTimer.start();
        // Draining without waiting after each frame collects whatever output the codec has ready.
        drainEncoder(false);
        encodeTimer.stop();      
        frameTimer.stop();
    }

    @Override
    public boolean supportsPreview() {
        // This sink offers no preview.
        return false;
    }           
}
