// Stands in for the core SDK's channel from the beacon service (a device) to its clients: there are no clients to tell.
package com.estimote.coresdk.service;

import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import java.util.List;

public class BeaconServiceMessenger {
    public void invokeTelemetryCallbacks(List<EstimoteTelemetry> telemetries) {
    }
}
