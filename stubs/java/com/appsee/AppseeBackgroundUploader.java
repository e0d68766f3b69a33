// Stand-in for the Appsee SDK's AppseeBackgroundUploader: the service the app's manifest must declare before the SDK starts.
package com.appsee;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppseeBackgroundUploader extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
