// Stands in for the core SDK's observer of each completed scan cycle.
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.service.BeaconServiceMessenger;

public interface PacketObserver {
    void process(SingleScan singleScan, BeaconServiceMessenger messenger);
}
