// Stands in for the core SDK's background beacon service (a device): declared in the manifest, it binds to nothing.
package com.estimote.coresdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BeaconService extends Service {
    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
