/*
 * Records the app's own views into a video file. start sizes a two-buffer FramePool to the
 * configured video size, launches a recording thread and then schedules captureFrame every
 * 1000/fps ms. Each capture draws the current windows into a pooled CanvasBuffer, scaled and
 * rotated to the video, and appends a FrameRequest to frameQueue. The recording thread drains that
 * queue, paints each request's dirty regions in a dark mask color and passes the buffer to the
 * encoder with a presentation time relative to timeOffset. stop cancels the timer, clears running
 * and polls threadDone while the thread encodes leftovers, pads the video and finishes the
 * encoder. frameQueue is guarded by its own monitor and pendingFrame by frameLock.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A single shared instance whose state is split between the capture side (timer, views, masks) and
 * the recording thread (encoder, counters, time offset).
 */
class ScreenRecorder{
	/**
	 * Both are set in start; bitrate is the configured value times 1024, so 512 becomes 524288.
	 */
	int fps,bitrate;
	/**
	 * Device screen size, read once and kept across restarts; it is the denominator of the scale
	 * in applyRotation.
	 */
	private Dimension sourceSize;
	/**
	 * Video size; it sizes the pooled buffers and the full-frame rect used when dirty tracking
	 * cannot be trusted.
	 */
	Dimension screenSize;
	private FramePool frameBuffer;
	String outputPath;
	private MainThreadScheduler frameTimer;
	/**
	 * A buffer handed out by getPendingFrame; captureViews takes it in place of a pool buffer.
	 */
	private CanvasBuffer pendingFrame;
	VideoEncoder encoder;
	Thread recordingThread;
	/**
	 * When true, captureFrame queues an undrawn pooled frame instead of drawing the views.
	 */
	private boolean forceRecord;
	/**
	 * Rethrown by start once the latch opens; finishRecording clears it.
	 */
	Exception startError;
	/**
	 * Stop waits up to 100 polls of 100 ms (10 s), or 300 polls (30 s) once the encoder reports
	 * busy.
	 */
	private static final int STOP_POLL_LIMIT=100;
	private static final int LOG_INTERVAL_MS=2000;
	private boolean drawChildren;
	/**
	 * queueFrame rejects only when the size already exceeds 10, so the queue can hold up to 11
	 * requests.
	 */
	private static final int MAX_PENDING_FRAMES=10;
	/**
	 * Filled by the capture path and emptied by the recording thread; every access synchronizes on
	 * the list itself.
	 */
	private List<FrameRequest> frameQueue;
	/**
	 * Fill color for masked and dirty regions.
	 */
	private Paint paint;
	private boolean stopping;
	private final Object frameLock=new Object();
	/**
	 * Set only at the end of finishRecording; stop treats it as the signal that the recording
	 * thread has finished cleanly.
	 */
	private boolean threadDone;
	/**
	 * Last presentation time given to the encoder; 0 means none yet and lets the next frame
	 * through unconditionally.
	 */
	private long lastFrameTime;
	private int frameCount;
	/**
	 * Read by the recording loop on another thread; clearing it ends that loop.
	 */
	private volatile boolean running=false;
	/**
	 * Timestamp of the first encoded frame; reset does not clear it, only resetTimeOffset does.
	 */
	private long timeOffset;
	private static ScreenRecorder instance;

	/**
	 * Per-phase timers: reset zeroes them and stop reports them.
	 */
	private PerfTimer captureTracer=PerfTimers.getInstance().getTimer(StringCodec.decode(""));
	private PerfTimer dirtyTracer=PerfTimers.getInstance().getTimer(PerfTimer.decode(""));
	private PerfTimer encodeTracer=PerfTimers.getInstance().getTimer(StringCodec.decode(""));
	private PerfTimer drawTracer=PerfTimers.getInstance().getTimer(PerfTimer.decode(""));
	PerfTimer bufferTracer=PerfTimers.getInstance().getTimer(StringCodec.decode(""));
	private PerfTimer viewTracer=PerfTimers.getInstance().getTimer(PerfTimer.decode(""));
	private PerfTimer findTracer=PerfTimers.getInstance().getTimer(StringCodec.decode(""));
	private PerfTimer updateTracer=PerfTimers.getInstance().getTimer(PerfTimer.decode(""));
	private PerfTimer checkTracer=PerfTimers.getInstance().getTimer(StringCodec.decode(""));
	private PerfTimer collectTracer=PerfTimers.getInstance().getTimer(PerfTimer.decode(""));
	/**
	 * Time a SurfaceView or TextureView was first seen in the current continuous run; 0 means none
	 * is present.
	 */
	private long surfaceDetectedAt=0;

	/**
	 * Scratch map reused by collectDirtyRegions.
	 */
	private final HashMap<View, Rect> dirtyRegions=new HashMap<View, Rect>();
	private long lastLogTime;
	/**
	 * Reused for each region in drawRegions to avoid allocating per rect.
	 */
	private final Rect scratchRect=new Rect();
	/**
	 * Strong references to the views of one capture, filled and cleared within captureFrame.
	 */
	private final List<View> capturedViews=new ArrayList<>();

	private ScreenRecorder(){
		frameQueue=new ArrayList<FrameRequest>();
		paint=new Paint();
		paint.setColor(Color.rgb(25,25,25));
	}

	/**
	 * Lazily created; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized ScreenRecorder getInstance(){
		if(instance==null)instance=new ScreenRecorder();
		return instance;
	}

	/**
	 * Starts video capture on a dedicated recording thread. Throws if the recording thread failed to start.
	 */
	public void start() throws Exception{
		// A thread left over from a previous start that stop has not yet cleared is treated as an
		// error.
		if(recordingThread!=null)throw new Exception(PerfTimer.decode(""));
		if(running){
			ErrorReporter.warn(StringCodec.decode(""));
			return;
		}

		// Computed only on the first start.
		if(sourceSize==null)sourceSize=DeviceInfo.getDimensionHelper().getSize(true);

		screenSize=new Dimension(RecorderConfig.getInstance().getVideoWidth(),RecorderConfig.getInstance().getVideoHeight());
		bitrate=RecorderConfig.getInstance().getBitrate()*1024;

		// Truncated to int; it must be at least 1 because 1000/fps is used as the timer period and
		// frame interval.
		fps=(int)RecorderConfig.getInstance().getFps();
		// reset clears running and counters and releases the pool before it is resized below.
		reset();
		resetTimeOffset();

		// Two buffers at video size: one can be drawn while the other is encoded.
		if(frameBuffer==null)
			frameBuffer=new FramePool(2,screenSize.getWidth(),screenSize.getHeight());
		else
			frameBuffer.resize(2,screenSize.getWidth(),screenSize.getHeight());

		// Drops requests left from an earlier session.
		synchronized(frameQueue){
			frameQueue.clear();
		}

		outputPath=FileHelper.getOutputFile(String.format(PerfTimer.decode(""),RecorderConfig.getInstance().getOutputName(),RecorderConfig.getInstance().isAltFormat()?"":"")).getAbsolutePath();
		AppLogger.logf(1,StringCodec.decode(""),outputPath);

		// start blocks until the latch handed to RecordingTask is counted down; startError is
		// checked only after that.
		final CountDownLatch latch=new CountDownLatch(1);

		recordingThread=new Thread(new RecordingTask(this,latch),PerfTimer.decode(""));
		// Set before the thread starts so runRecordingLoop's while(running) does not exit at once.
		running=true;
		threadDone=false;
		recordingThread.start();
		latch.await();

		if(startError!=null)throw startError;

		// For example fps 10 gives a 100 ms period.
		frameTimer=new MainThreadScheduler(new CaptureTask(this),1000/fps);
		frameTimer.schedule();
		// Queues one undrawn pooled frame right away, before the first timer tick.
		queueCurrentFrame();
	}

	/**
	 * Stops the frame timer and resets counters, tracers and the frame pool.<br>
	 */
	public void reset(){
		// Clearing running here also ends the recording loop if it is still active.
		running=false;
		lastFrameTime=0;
		frameCount=0;
		drawChildren=true;

		// Cancels the timer but keeps the reference.
		if(frameTimer!=null)frameTimer.cancel();
		captureTracer.reset();
		dirtyTracer.reset();
		encodeTracer.reset();
		drawTracer.reset();
		bufferTracer.reset();
		viewTracer.reset();
		findTracer.reset();
		updateTracer.reset();
		checkTracer.reset();
		collectTracer.reset();

		// Releasing the pool also drops any pendingFrame taken from it.
		if(frameBuffer!=null){
			frameBuffer.release();
			takePendingFrame();
		}
	}

	/**
	 * Collects the current root views and, unless capture is blocked, draws them into a frame and queues it for encoding.
	 */
	final void captureFrame() throws Exception{
		// Nothing is captured unless the session is active and the app is in the foreground, or
		// the config ignores pauses.
		if(CurrentSession.getInstance().isActive()){
			if(RecorderConfig.getInstance().ignorePause()||!SessionTracker.getInstance().isInBackground()){
				findTracer.start();
				WindowTracker.getInstance().update();
				findTracer.stop();
				updateTracer.start();
				DeviceInfo.getDimensionHelper().refresh();
				updateTracer.stop();
				List<WeakReference<View>> viewRefs;
				try{
					collectTracer.start();
					Object rootViews[]=WindowTracker.getInstance().getRootViews();
					// While a video surface has been present for under 750 ms, the tick is skipped
					// and nothing is queued.
					if(hasVideoSurface(rootViews)){
						AppLogger.log(1,StringCodec.decode(""));
						return;
					}
					viewRefs=ViewUtils.collectWindowViews(rootViews);
				}finally{
					collectTracer.stop();
				}
				// Weak references are resolved into strong ones for the rest of this capture;
				// cleared references are dropped.
				capturedViews.clear();
				if(viewRefs!=null&&!viewRefs.isEmpty())
					for(WeakReference<View> ref:viewRefs){
						View view=ref.get();
						if(view!=null)capturedViews.add(view);
					}

				try{
					boolean blocked;
					try{
						checkTracer.start();
						blocked=hasBlockedViews(capturedViews);
					}finally{
						checkTracer.stop();
					}
					// A blocked view skips the frame entirely; the finally below still clears the
					// lists.
					if(blocked)return;
					boolean suspended=ViewMasker.getInstance().isIgnoredScreen();
					// These cases queue an undrawn frame; the logged reason is chosen last-wins,
					// so empty beats suspended, which beats the default.
					if(forceRecord||suspended||capturedViews.isEmpty()){
						String message=PerfTimer.decode("");
						if(suspended)message=StringCodec.decode("");
						if(capturedViews.isEmpty())message=PerfTimer.decode("");
						AppLogger.logf(1,StringCodec.decode(""),message);
						queueCurrentFrame();
						return;
					}

					captureViews(capturedViews);
				}finally{
					capturedViews.clear();
					ViewMasker.getInstance().clearRects();
				}
			}else AppLogger.log(1,PerfTimer.decode(""));
		}
	}

	/**
	 * Draws the given views into a frame and queues it for encoding.
	 */
	private void captureViews(List<View> viewList) throws Exception{
		// Empty input queues nothing.
		if(viewList==null||viewList.isEmpty())return;
		captureTracer.start();
		viewTracer.start();
		// Receives the field capturedViews, which is the same list captureFrame passes in as
		// viewList.
		ViewMasker.getInstance().updateMaskedViews(capturedViews);
		viewTracer.stop();

		FrameRequest request=new FrameRequest();
		request.setTimestamp(DeviceInfo.getElapsedRealtime());
		request.setRotation(DeviceInfo.getDimensionHelper().getRotation());

		boolean usePool=true;
		// A pending frame is used as is: with usePool false the loop below draws nothing, so its
		// existing content is queued.
		CanvasBuffer reuseFrame=takePendingFrame();
		if(reuseFrame!=null){
			usePool=false;
			request.setFrame(reuseFrame);
		}else
			//Take unused frame from pool
			request.setFrame(frameBuffer.obtain());

		// An exhausted pool drops the frame.
		if(request.getFrame()==null)return;
		// If the buffer is busy, the request is queued without drawing.
		if(!request.getFrame().tryLock()){
			AppLogger.log(1,PerfTimer.decode(""));
			queueFrame(request,viewList);
			return;
		}
		// Views hidden by hideOverlays for this draw; the finally makes them visible again.
		List<View> toggledViews=new ArrayList<View>();
		boolean needsFrame=true;
		try{
			Canvas canvas=request.getFrame().getCanvas();
			for(final View anchor:viewList){
				hideOverlays(anchor,toggledViews);
				if(false){
					if(drawChildren){
						drawTracer.start();
						drawSiblings(request,canvas,null);
						drawTracer.stop();
					}
					usePool=true;
					continue;
				}
				// With maskPerView, each anchor's dirty regions are collected and painted right
				// after it is drawn, unlocked because tryLock above already holds the buffer.
				if(usePool){
					drawView(request,canvas,anchor);
					if(RecorderConfig.getInstance().maskPerView()){
						collectDirtyRegions(viewList,anchor,request);
						drawRegions(request,false);
					}
				}
			}

		}catch(Exception e){
			if(request.getFrame()!=null)frameBuffer.recycle(request.getFrame());
			ErrorReporter.reportError(e,StringCodec.decode(""));
			needsFrame=false;
		}finally{
			request.getFrame().unlock();
			for(View toggledView:toggledViews)toggledView.setVisibility(View.VISIBLE);
		}

		// Frames that drew cleanly are queued; queueFrame collects the dirty regions when masking
		// is not per view.
		if(needsFrame)queueFrame(request,viewList);
		captureTracer.stop();
	}

	/**
	 * Draws the visible siblings of the given View into the request canvas.
	 */
	private void drawSiblings(FrameRequest request,Canvas canvas,View anchor){
		// Skips null or detached anchors, the anchor itself, hidden children and children 2 px or
		// smaller in either direction.
		if(anchor==null)return;
		ViewParent parent=anchor.getParent();
		if(parent==null)return;
		if(!(parent instanceof ViewGroup))return;
		ViewGroup group=(ViewGroup)parent;
		for(int i=0;i<group.getChildCount();i++){
			View child=group.getChildAt(i);
			if(child==null||!child.isShown()||child.equals(anchor))continue;
			if(child.getWidth()<=2||child.getHeight()<=2)continue;
			drawView(request,canvas,child);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean hasVideoSurface(Object rootViews[]) throws Exception{
		// TextureView is checked only on API 14 and later.
		if(rootViews==null||rootViews.length==0)return false;
		boolean found=false;
		for(Object rootViw:rootViews){
			View root=(View)rootViw;
			if(ViewUtils.hasDescendantOfType(root,SurfaceView.class)||(Build.VERSION.SDK_INT>=14&&ViewUtils.hasDescendantOfType(root,TextureView.class))){
				found=true;
				break;
			}
		}

		// Returns true only within 750 ms of first detection: a surface seen at t=1000 skips ticks
		// until t=1749, and capture resumes at 1750 even if it is still there. The timer restarts
		// when a tick finds no surface.
		if(found){
			if(surfaceDetectedAt==0)
				surfaceDetectedAt=DeviceInfo.getElapsedRealtime();
			int nosurfaceThreshold=750;
			if(DeviceInfo.getElapsedRealtime()-surfaceDetectedAt<nosurfaceThreshold)return true;
		}else surfaceDetectedAt=0;

		return false;
	}

	/**
	 * Runs four config-gated ViewUtils lookups in order, then a type-name list; the first match
	 * logs its reason and blocks the frame.
	 */
	private boolean hasBlockedViews(List<View> captured){
		String logTag=PerfTimer.decode("");

		if(!RecorderConfig.getInstance().allowSecureViews()){
			View explicitSecure=ViewUtils.findFirstByFinder(captured);
			if(explicitSecure!=null){
				AppLogger.logf(1,logTag,String.format(StringCodec.decode(""),ViewUtils.describeView(explicitSecure)));
				return true;
			}
		}

		if(!RecorderConfig.getInstance().allowUnsupportedViews()){
			View unsupported=ViewUtils.findFirstByCenterFinder(captured);
			if(unsupported!=null){
				AppLogger.logf(1,logTag,String.format(PerfTimer.decode(""),String.format(StringCodec.decode(""),ViewUtils.describeView(unsupported))));
				return true;
			}
		}

		if(!RecorderConfig.getInstance().allowHardwareViews()){
			View hardware=ViewUtils.findFirstByTopFinder(captured);
			if(hardware!=null){
				AppLogger.logf(1,logTag,String.format(PerfTimer.decode(""),String.format(StringCodec.decode(""),ViewUtils.describeView(hardware))));
				return true;
			}
		}

		if(!RecorderConfig.getInstance().allowCameraViews()){
			View camera=ViewUtils.findFirstByNearestFinder(captured);
			if(camera!=null){
				AppLogger.logf(1,logTag,String.format(PerfTimer.decode(""),String.format(StringCodec.decode(""),ViewUtils.describeView(camera))));
				return true;
			}
		}

		// With no configured type names, only the four lookups above can block.
		List<Object> blockedNames=RecorderConfig.getInstance().getList("");
		if(blockedNames==null||blockedNames.isEmpty())return false;

		for(View view:captured){
			View blockedView=null;
			if(!blockedNames.isEmpty()){
				List<View> foundBlocked=ViewUtils.collectViewsOfTypes(view,blockedNames);
				if(foundBlocked!=null&&!foundBlocked.isEmpty())
					blockedView=foundBlocked.get(0);
			}
			if(blockedView!=null){
				AppLogger.logf(1,logTag,String.format(PerfTimer.decode(""),String.format(StringCodec.decode(""),blockedView.getClass().getName())));
				return true;
			}
		}

		return false;
	}

	/**
	 * Renders the view, or the largest visible WebView inside it when enabled, into the request canvas.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void drawView(FrameRequest request,Canvas canvas,View anchor){
		Picture webPicture=null;
		// The saved canvas state is restored in finally, so the scale, rotation and translation do
		// not leak to the next view.
		int saved=canvas.save();
		try{
			List<View> nested;
			// WebViews are searched only on API 21 and later, and only if either WebView option is
			// on.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&(RecorderConfig.getInstance().captureWebViewsIfNeeded()||RecorderConfig.getInstance().alwaysCaptureWebViews()))
				nested=ViewUtils.findAllOfType(anchor,WebView.class);
			else nested=null;

			if(nested!=null&&!nested.isEmpty()){
				// Picks the largest shown WebView by area: 400x300 (120000) beats 200x200 (40000).
				View largest=null;int largestSize=-1;
				for(View n:nested){
					if(!n.isShown())continue;
					if(largest==null||n.getWidth()*n.getHeight()>largestSize){
						largest=n;
						largestSize=n.getWidth()*n.getHeight();
					}
				}
				// That WebView replaces the anchor when captured always, or when the large-WebView
				// check passes; its captured Picture is drawn instead of the view.
				if(largest!=null&&(RecorderConfig.getInstance().alwaysCaptureWebViews()||(RecorderConfig.getInstance().captureWebViewsIfNeeded()&&ViewUtils.isLargeWebView((WebView)largest)))){
					anchor=largest;
					webPicture=((WebView)largest).capturePicture();
				}
			}

			// The anchor's screen rect positions it on the scaled and rotated canvas.
			Rect bounds=ViewUtils.getScreenRect(anchor);
			applyRotation(bounds,request.getRotation(),canvas);

			if(webPicture!=null)webPicture.draw(canvas);
			else anchor.draw(canvas);
		}finally{
			canvas.restoreToCount(saved);
		}
	}

	/**
	 * Stops capture and waits for the recording thread to finish. If it does not finish in time it is interrupted and the output is deleted.
	 * @param shouldReset Whether to also reset the time offset
	 */
	public void stop(final boolean shouldReset) throws Exception{
		// Timers are reported only if recording was running; the teardown in finally runs either
		// way.
		try{
			if(!running)
				ErrorReporter.warn(PerfTimer.decode(""));
			else{
				captureTracer.report();
				dirtyTracer.report();
				encodeTracer.report();
				bufferTracer.report();
				viewTracer.report();
				findTracer.report();
				updateTracer.report();
				checkTracer.report();
				collectTracer.report();
				drawTracer.report();
			}
		}finally{

			int stopPollCount=STOP_POLL_LIMIT;
			int pollIndex=0;
			if(frameTimer!=null){
				frameTimer.cancel();
				frameTimer=null;
			}
			stopping=true;
			running=false;
			AppLogger.log(1,StringCodec.decode(""));

			// Sleeps in 100 ms steps until finishRecording sets threadDone; a busy encoder raises
			// the limit to 300 steps.
			while(!threadDone&&pollIndex<stopPollCount){
				String pollMsg=PerfTimer.decode("");
				pollIndex++;AppLogger.log(1,pollMsg);

				Thread.sleep(100);

				if(encoder!=null&&encoder.isBusy())stopPollCount=300;
			}

			// reset runs only after the thread is done or the wait has timed out.
			clearStopping();
			reset();
			if(shouldReset)resetTimeOffset();

			// On timeout the thread is interrupted, which makes drainFrames skip finishing, and
			// the partial output is deleted; otherwise the output is renamed.
			if(pollIndex>=stopPollCount){
				if(recordingThread!=null)recordingThread.interrupt();
				else ErrorReporter.reportError(null,StringCodec.decode(""));
				deleteOutput();
				ErrorReporter.reportTrace(new Exception(),PerfTimer.decode(""));
			}else
				FileHelper.move(outputPath,outputPath.replace("",""));
			// Cleared so start can be called again.
			recordingThread=null;

		}
	}

	public boolean isRunning(){
		return running;
	}

	public void setDrawChildren(boolean drawChildren){
		this.drawChildren=drawChildren;
	}

	/**
	 * Clears the encoder state after the recording thread finished and marks the thread as done.
	 */
	private void finishRecording(){
		// Drops the encoder and resets state; threadDone is set last, so stop sees it only after
		// this cleanup.
		encoder=null;
		startError=null;
		AppLogger.log(1,StringCodec.decode(""));
		reset();
		threadDone=true;
	}

	/**
	 * Runs after the loop exits: encodes one more pooled frame, then pads until more than fps*2
	 * frames exist, then finishes the encoder.
	 */
	private void drainFrames() throws Exception{
		FrameRequest pendingEncode=createFrameRequest();

		// Converts lastFrameTime back to timestamp units and adds one frame interval:
		// lastFrameTime 5000000, timeOffset 1000 and fps 10 give 6100.
		long lastPresentationTime=lastFrameTime/1000+timeOffset+1000/fps;
		if(pendingEncode!=null){
			pendingEncode.setTimestamp(lastPresentationTime);
			encodeFrame(pendingEncode);
		}

		// Keep encoding frames until more than two seconds' worth have been written
		while(frameCount<=fps*2){
			if(Thread.currentThread().isInterrupted())return;

			FrameRequest bufferFrame=createFrameRequest();
			if(bufferFrame!=null){
				lastPresentationTime+=1000/fps;
				bufferFrame.setTimestamp(lastPresentationTime);
				AppLogger.logf(1,PerfTimer.decode(""),bufferFrame.getTimestamp());
				encodeFrame(bufferFrame);
			}else{
				AppLogger.log(2,StringCodec.decode(""));
				// An empty pool is refilled, and the loop tries again.
				frameBuffer.refill();
			}
		}
		// An interrupt from stop's timeout skips finishing, so threadDone stays false.
		if(!Thread.currentThread().isInterrupted()){
			try{
				encoder.finish();
			}catch(Exception e){
				ErrorReporter.reportError(e,PerfTimer.decode(""));
				deleteOutput();
			}
			if(!Thread.currentThread().isInterrupted())
				finishRecording();
		}
	}

	/**
	 * Stamped with the current time and rotation; returns null when the pool has no free buffer.
	 */
	private FrameRequest createFrameRequest() throws Exception{
		FrameRequest request=new FrameRequest();
		request.setTimestamp(DeviceInfo.getElapsedRealtime());
		request.setRotation(DeviceInfo.getDimensionHelper().getRotation());
		request.setFrame(frameBuffer.obtain());
		return request.getFrame()==null?null:request;
	}

	/**
	 * Logs memory usage at most every 2000 ms; any exception is ignored.
	 */
	private void logPeriodicStats(){
		try{
			long now=DeviceInfo.getElapsedRealtime();
			if(now-lastLogTime>LOG_INTERVAL_MS){
				if(AppLogger.isEnabled(0))
					AppLogger.logf(0,StringCodec.decode(""),DeviceInfo.getMemoryUsagePercent());
				lastLogTime=now;
			}
		}catch(Exception ex){
		}
	}

	/**
	 * Paints dirty regions under the buffer lock, encodes, and always returns the buffer to the
	 * pool.
	 */
	private void encodeFrame(FrameRequest bufferFrame){
		dirtyTracer.start();
		drawDirtyRegions(bufferFrame);
		dirtyTracer.stop();

		encodeTracer.start();
		// The first encoded frame defines time zero.
		if(timeOffset==0)timeOffset=bufferFrame.getTimestamp();
		// Timestamp 1250 with offset 1000 gives 250 * 1000 = 250000.
		long presentationTime=(bufferFrame.getTimestamp()-timeOffset)*1000;
		CanvasBuffer bufferedFrame=bufferFrame.getFrame();

		// prevent non-monotonic jumps
		if(presentationTime>lastFrameTime||lastFrameTime==0)
			try{
				encoder.encode(bufferedFrame,presentationTime);
				frameCount++;
				lastFrameTime=presentationTime;
			}catch(Exception ex){
				ErrorReporter.reportError(ex,PerfTimer.decode(""));
			}

		bufferFrame.setFrame((CanvasBuffer)null);
		frameBuffer.recycle(bufferedFrame);
		encodeTracer.stop();
	}

	/**
	 * The lock is held only to remove the head, so captures can keep queueing while a frame
	 * encodes.
	 */
	private void encodeQueuedFrames(){
		while(true){
			FrameRequest queuedFrame=null;
			synchronized(frameQueue){
				if(frameQueue.isEmpty())return;
				queuedFrame=frameQueue.remove(0);
			}
			encodeFrame(queuedFrame);
		}
	}

	/**
	 * Maps a screen rect onto the video canvas: it scales source to video size first, then for 90,
	 * 180 or 270 degrees rotates about the rect's centre and translates so the rect's origin lands
	 * correctly; at 0 it only translates to the rect's top-left.
	 */
	private void applyRotation(Rect region,Rotation rotation,Canvas canvas){
		int rotationAngle;
		switch(rotation){
			case ROTATION_90:
				rotationAngle=90;
				break;
			case ROTATION_270:
				rotationAngle=270;
				break;
			case ROTATION_180:
				rotationAngle=180;
				break;
			default:
				rotationAngle=0;
		}

		// For example a 1080x1920 source into a 540x960 video scales by 0.5 on both axes.
		canvas.scale((float)screenSize.getWidth()/sourceSize.getWidth(),(float)screenSize.getHeight()/sourceSize.getHeight());
		if(rotationAngle>0){
			canvas.rotate(rotationAngle,region.width()/2.0f,region.height()/2.0f);

			if(rotationAngle==90){
				float translate=(region.width()-region.height())/2.0f;
				canvas.translate(translate,translate);
				canvas.translate(region.left,region.bottom-sourceSize.getWidth());
			}
			if(rotationAngle==270){
				float translate=(region.width()-region.height())/-2.0f;
				canvas.translate(translate,translate);
				canvas.translate(region.right-sourceSize.getHeight(),region.top);
			}
			if(rotationAngle==180)
				canvas.translate(region.right-sourceSize.getWidth(),region.bottom-sourceSize.getHeight());
		}else
			canvas.translate(region.left,region.top);
	}

	/**
	 * Fills the request's dirty regions with the mask color, locking its frame first.
	 */
	private void drawDirtyRegions(FrameRequest request){
		drawRegions(request,true);
	}

	/**
	 * lockBitmap is true on the recording thread and false from captureViews, where tryLock
	 * already holds the buffer.
	 */
	private void drawRegions(FrameRequest request,boolean lockBitmap){
		if(request.getDirtyRects()==null||request.getDirtyRects().isEmpty())return;

		CanvasBuffer target=request.getFrame();
		if(target==null)return;

		if(lockBitmap)try{
			target.lock();
		}catch(Exception e){
			ErrorReporter.reportError(e,StringCodec.decode(""));
			return;
		}
		try{
			Canvas canvas=target.getCanvas();
			for(Rect region:request.getDirtyRects()){
				int saved=canvas.save();
				try{
					Rotation rotation=request.getRotation();
					applyRotation(region,rotation,canvas);
					// The rect is drawn at the origin because applyRotation has already moved the
					// canvas to the region.
					scratchRect.set(0,0,region.width(),region.height());
					canvas.drawRect(scratchRect,paint);
				}
				finally{
					canvas.restoreToCount(saved);
				}
			}
			// Cleared after painting so the regions are not painted again at encode time.
			request.getDirtyRects().clear();
		}finally{
			if(lockBitmap)target.unlock();
		}
	}

	/**
	 * Enqueues a render request for the recording thread.
	 */
	private void queueFrame(FrameRequest request,List<View> viewList) throws Exception{
		if(request==null)return;

		// Without per-view masking, dirty regions for all anchors are collected at once
		// (targetView null).
		if(!RecorderConfig.getInstance().maskPerView())collectDirtyRegions(viewList,null,request);
		synchronized(frameQueue){
			// When full, the request is dropped with a warning.
			if(frameQueue.size()>MAX_PENDING_FRAMES){
				ErrorReporter.warn(StringCodec.decode(""));
				return;
			}
			frameQueue.add(request);
		}
	}

	/**
	 * Recording thread loop: encodes queued frames at the configured rate until stopped, then drains the remaining frames.<br>
	 */
	final void runRecordingLoop(){
		// Each pass is paced to one frame interval: at fps 10, a pass that takes 30 ms sleeps 70
		// ms.
		try{
			while(running){
				long start=DeviceInfo.getElapsedRealtime();
				logPeriodicStats();
				encodeQueuedFrames();
				long duration=DeviceInfo.getElapsedRealtime()-start;
				long waitTime=1000/fps-duration;
				if(waitTime>0)Thread.sleep(waitTime);
			}
			// Encodes whatever was queued before running was cleared.
			encodeQueuedFrames();

			AppLogger.log(1,PerfTimer.decode(""));

			drainFrames();
		}catch(Exception e){
			ErrorReporter.reportError(e,StringCodec.decode(""));
		}
	}

	/**
	 * Deletes the current output file.<br>
	 */
	final void deleteOutput(){
		AppLogger.log(2,PerfTimer.decode(""));
		FileHelper.delete(new File(outputPath));
	}

	public boolean isForceRecord(){
		return forceRecord;
	}

	public long getTimeOffset(){
		return timeOffset;
	}

	public void setForceRecord(boolean forceRecordCtrl){
		forceRecord=forceRecordCtrl;
	}

	/**
	 * Only shown views of the configured types are hidden, and they are recorded so captureViews
	 * can restore exactly those.
	 */
	private void hideOverlays(View anchor,List<View> toggledViews){
		List<Object> ignoredNames=RecorderConfig.getInstance().getList("");
		if(ignoredNames==null||ignoredNames.isEmpty())return;

		List<View> overlays=ViewUtils.collectViewsOfTypes(anchor,ignoredNames);
		for(View v:overlays){
			if(!v.isShown())continue;
			v.setVisibility(View.INVISIBLE);
			toggledViews.add(v);
		}
	}

	public void resetTimeOffset(){
		timeOffset=0;
	}

	public CanvasBuffer takePendingFrame(){
		synchronized(frameLock){
			CanvasBuffer f=pendingFrame;
			pendingFrame=null;
			return f;
		}
	}

	/**
	 * Obtains a pool buffer only when none is pending, so repeated calls return the same buffer; a
	 * failing obtain yields null.
	 */
	public CanvasBuffer getPendingFrame(){
		synchronized(frameLock){
			if(pendingFrame==null)
				try{
					pendingFrame=frameBuffer.obtain();
				}catch(Exception e){
					pendingFrame=null;
				}
			else AppLogger.logf(1,StringCodec.decode(""));
			return pendingFrame;
		}
	}

	public boolean isStopping(){
		return stopping;
	}

	/**
	 * The frame is not drawn; if the pool is empty the request is null and queueFrame ignores it.
	 */
	private void queueCurrentFrame() throws Exception{
		FrameRequest request=createFrameRequest();
		queueFrame(request,null);
	}

	public void clearStopping(){
		stopping=false;
	}

	/**
	 * Builds a map from masked view to the rect to paint over, limited to targetView's entries
	 * unless it is null.
	 */
	private void collectDirtyRegions(List<View> viewList,View targetView,FrameRequest request) throws Exception{
		dirtyRegions.clear();
		try{
			HashMap<View, HashMap<WeakReference<View>,Rect>> changes=ViewMasker.getInstance().getRectMap();

			//Stash all dirty areas for each view.
			for(Map.Entry<View, HashMap<WeakReference<View>,Rect>> changeset:changes.entrySet()){
				if(targetView==null||targetView.equals(changeset.getKey()))
					for(Map.Entry<WeakReference<View>,Rect> change:changeset.getValue().entrySet()){
						View view=change.getKey()!=null?change.getKey().get():null;
						Rect previousLayout=change.getValue();
						Rect currentLayout=ViewUtils.getScreenRect(view);
						// An unchanged rect, a cleared reference or keepPreviousBounds keeps the
						// old rect; otherwise both are covered: old (0,0,100,50) and new
						// (20,10,120,60) give (0,0,120,60).
						if(view==null||currentLayout.equals(previousLayout)||RecorderConfig.getInstance().keepPreviousBounds())
							dirtyRegions.put(view,change.getValue());
						else
							dirtyRegions.put(view,new Rect(Math.min(previousLayout.left,currentLayout.left),Math.min(previousLayout.top,currentLayout.top),Math.max(previousLayout.right,currentLayout.right),Math.max(previousLayout.bottom,currentLayout.bottom)));
					}
			}

			// Refreshes the masks and compares: a masked view missing from the map adds a
			// full-screen rect under the null key.
			if(RecorderConfig.getInstance().verifyDirtyViews()){
				ViewMasker.getInstance().updateMaskedViews(viewList);
				HashSet<View> seenViews = new HashSet<>();

				for(Map.Entry<View,HashMap<WeakReference<View>,Rect>> changeset:ViewMasker.getInstance().getRectMap().entrySet())
					if(targetView==null||targetView.equals(changeset.getKey()))
						for(Map.Entry<WeakReference<View>,Rect> change:changeset.getValue().entrySet()){
							View view=change.getKey()!=null?change.getKey().get():null;
							if(view!=null){
								seenViews.add(view);
								if(!dirtyRegions.containsKey(view)){
									dirtyRegions.put(null,new Rect(0,0,screenSize.getWidth(),screenSize.getHeight()));
									break;
								}
							}
						}

				// A map entry whose view was not seen again, including a null key, also forces a
				// full-screen rect.
				for(Map.Entry<View,Rect> dirty : dirtyRegions.entrySet())
					if(!seenViews.contains(dirty.getKey())){
						dirtyRegions.put(null,new Rect(0,0,screenSize.getWidth(),screenSize.getHeight()));
						break;
					}
			}

			request.setDirtyRegions(dirtyRegions);
		}finally{
			dirtyRegions.clear();
		}
	}
}
