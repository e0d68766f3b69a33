// Stands in for the management SDK's cloud sync of a nearable (the cloud can't be had).
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.content.Context;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;

public class NearableCloudSyncEngine implements CloudSyncEngine {
    private final Context context;
    private final ConfigurableDevice device;

    public NearableCloudSyncEngine(Context context, ConfigurableDevice device) {
        this.context = context;
        this.device = device;
    }
}
