// Stands in for the core SDK's public Estimote Cloud client (an outside service): every request fails as unavailable.
package com.estimote.coresdk.cloud.api;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.MacAddress;

public class EstimoteCloud {
    private static final EstimoteCloud INSTANCE = new EstimoteCloud();

    public static EstimoteCloud getInstance() {
        return INSTANCE;
    }

    public void fetchBeaconDetails(MacAddress macAddress, CloudCallback<BeaconInfo> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }
}
