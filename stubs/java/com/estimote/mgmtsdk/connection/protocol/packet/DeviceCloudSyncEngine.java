// Stands in for the management SDK's cloud sync of a packet- or characteristic-protocol device (the cloud can't be had).
package com.estimote.mgmtsdk.connection.protocol.packet;

import android.content.Context;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;

public class DeviceCloudSyncEngine implements CloudSyncEngine {
    private final Context context;
    private final ConfigurableDevice device;
    private final InternalEstimoteCloud cloud;

    public DeviceCloudSyncEngine(Context context, ConfigurableDevice device, InternalEstimoteCloud cloud) {
        this.context = context;
        this.device = device;
        this.cloud = cloud;
    }
}
