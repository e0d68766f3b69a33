// Stands in for the core SDK's Bluetooth stack recovery (a device): recovery finishes at once.
package com.estimote.coresdk.connection.utils;

import android.content.Context;

public class RecoveryHelper {
    public interface RecoveryListener {
        void recoveryFinished();
    }

    private final Context context;
    private final RecoveryListener listener;
    private boolean recovering;

    public RecoveryHelper(Context context, RecoveryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isRecovering() {
        return recovering;
    }

    public void startRecovery() {
        recovering = true;
        recovering = false;
        listener.recoveryFinished();
    }

    public void stopRecovery() {
        recovering = false;
    }
}
