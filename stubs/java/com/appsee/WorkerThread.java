// Stand-in for the Appsee SDK's WorkerThread: the uploader's thread, whose handler refreshes the file queue.
package com.appsee;

import android.os.HandlerThread;

class WorkerThread extends HandlerThread {
    final FileUploader owner;
    final Object replyLock = new Object();
    Exception error;

    WorkerThread(FileUploader owner) {
        super(WorkerThread.class.getSimpleName());
        this.owner = owner;
    }
}
