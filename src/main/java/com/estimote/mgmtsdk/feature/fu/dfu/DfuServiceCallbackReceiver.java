/*
 * Turns result codes sent by the DFU service into calls on Callback. Because it extends
 * ResultReceiver, each result is delivered on the Handler given to the constructor.
 */
package com.estimote.mgmtsdk.feature.fu.dfu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class DfuServiceCallbackReceiver extends ResultReceiver {

    private Callback callback;

    public interface Callback {
        void onProgress(int progress);

        void onError(String message);

        void onFinished();

        void onAuthNeeded();
    }

    public DfuServiceCallbackReceiver(Handler handler, Callback callback) {
        super(handler);
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Code 1 means finished, 0 carries a progress percentage, -1 carries an error type and 2
        // is an authorization request; other codes are ignored. Only codes 0 and -1 read
        // resultData, so those results need a non-null bundle.
        switch (resultCode) {
            case 1:
                callback.onFinished();
                break;
            case 0:
                callback.onProgress(resultData.getInt("com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.EXTRA_DATA"));
                break;
            case -1:
                callback.onError("Error code: " + resultData.getInt("com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE"));
                break;
            case 2:
                callback.onAuthNeeded();
                break;
        }
    }
}
