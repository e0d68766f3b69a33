/*
 * Contract for view listeners that attach to a tracker and also receive rotation changes, flush
 * requests and log messages.
 */
package com.appsee;

interface EventSink extends ViewListener {

    public void attach(ViewTracker tracker) throws Exception;

    public void onConfigChanged(Rotation rotation) throws Exception;

    public void flush() throws Exception;

    public void log(String message);
}
