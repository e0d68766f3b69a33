// Stands in for the management SDK's firmware download from the Estimote Cloud (an outside service): it fails as unavailable.
package com.estimote.mgmtsdk.feature.fu.dfu;

import android.content.Context;
import com.estimote.coresdk.common.exception.EstimoteException;
import java.io.File;

public class FirmwareDownloadManager {
    public interface FirmwareDownloadManagerCallback {
        void onSuccess(File bootloaderFile, File appFile);

        void onFailure(EstimoteException e);
    }

    private final Context context;
    private final String firmwareUrl;
    private final FirmwareDownloadManagerCallback callback;

    public FirmwareDownloadManager(Context context, String firmwareUrl, FirmwareDownloadManagerCallback callback) {
        this.context = context;
        this.firmwareUrl = firmwareUrl;
        this.callback = callback;
    }

    public void start() {
        callback.onFailure(new EstimoteException("Firmware downloads are not available"));
    }
}
