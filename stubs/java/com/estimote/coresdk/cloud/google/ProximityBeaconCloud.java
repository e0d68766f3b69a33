// Stands in for the core SDK's Google Proximity Beacon client (an outside service): resolving an EID fails as unavailable.
package com.estimote.coresdk.cloud.google;

import com.estimote.coresdk.cloud.google.model.Beacons;
import com.estimote.coresdk.recognition.packets.EddystoneEIDFrame;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RetrofitError;

public class ProximityBeaconCloud {
    private static final ProximityBeaconCloud INSTANCE = new ProximityBeaconCloud();

    public static ProximityBeaconCloud getInstance() {
        return INSTANCE;
    }

    public void getForObserved(EddystoneEIDFrame eidFrame, Callback<Beacons> callback) {
        callback.failure(new RetrofitError("Proximity Beacon API is not available", null, null));
    }
}
