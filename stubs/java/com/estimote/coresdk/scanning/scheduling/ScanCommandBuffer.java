// Stands in for the core SDK's buffer of scan start/stop commands: runs only the last one given, after a delay.
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.scanning.internal.ThreadedHandler;

class ScanCommandBuffer {
    private final ThreadedHandler handler;
    private final long delayMillis;
    private int generation;

    ScanCommandBuffer(ThreadedHandler handler, long delayMillis) {
        this.handler = handler;
        this.delayMillis = delayMillis;
    }

    /** Runs {@code command} after the delay unless a newer command arrives first. */
    synchronized void submit(final Runnable command) {
        final int mine = ++generation;
        handler.post(new Runnable() {
            @Override public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                synchronized (ScanCommandBuffer.this) {
                    if (mine != generation) return;
                }
                command.run();
            }
        });
    }
}
