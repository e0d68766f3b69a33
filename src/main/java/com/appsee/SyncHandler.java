/*
 * Handler on the worker's looper. For message code 1 it refreshes the owner's file queue and
 * stores any exception on the worker. It always notifies replyLock so a thread waiting for the
 * reply wakes up. Other codes are ignored.
 */
package com.appsee;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SyncHandler extends Handler {

    final WorkerThread owner;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    owner.owner.refreshFileQueue();
                } catch (Exception ex) {
                    // The exception is handed back through the worker's field instead of being
                    // thrown on the looper thread.
                    owner.error = ex;
                } finally {
                    synchronized (owner.replyLock) {
                        owner.replyLock.notify();
                    }
                }
                break;
        }
    }

    SyncHandler(WorkerThread owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }
}
