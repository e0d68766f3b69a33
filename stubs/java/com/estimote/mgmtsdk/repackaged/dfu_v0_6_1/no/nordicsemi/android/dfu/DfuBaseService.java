// Stands in for the repackaged Nordic DFU service (a device's firmware upload): it accepts the start and does nothing.
package com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.content.Intent;

public class DfuBaseService extends IntentService {
    public DfuBaseService() {
        super("DfuBaseService");
    }

    @Override protected void onHandleIntent(Intent intent) {
    }
}
