// Stands in for the repackaged Nordic DFU starter: sends the device address and firmware file to the DFU service.
package com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;

public class DfuServiceInitiator {
    private final String deviceAddress;
    private String zipPath;

    public DfuServiceInitiator(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public DfuServiceInitiator setZip(String path) {
        this.zipPath = path;
        return this;
    }

    public void start(Context context, Class<? extends DfuBaseService> service, Object unused) {
        context.startService(new Intent(context, service)
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceAddress)
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", zipPath));
    }
}
