// Stands in for the management SDK's over-the-air beacon update (a device): it fails, no device answers.
package com.estimote.mgmtsdk.feature.fu.ota;

import android.content.Context;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.utils.MacAddress;

public class BeaconOta {
    public interface Callback {
        void onSuccess();

        void onProgress(float progress, String message);

        void onFailure(EstimoteException e);
    }

    private final Context context;
    private final MacAddress macAddress;
    private final Callback callback;

    public BeaconOta(Context context, MacAddress macAddress, Callback callback) {
        this.context = context;
        this.macAddress = macAddress;
        this.callback = callback;
    }

    public void start() {
        // Fails at once without contacting the beacon, unlike the SDK, which runs the over-the-air
        // update.
        callback.onFailure(new EstimoteException("Bluetooth connections to devices are not available"));
    }
}
