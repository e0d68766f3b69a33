/*
 * Captures a snapshot of the device and the app at construction: the Android ID, the Firebase push
 * token, whether Bluetooth is on, the manufacturer and model, and the OS release with its SDK
 * level. Every field is fixed once built except locationStatus, which stays NOT_SET until
 * setLocationStatus is called.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.IntRange;

import com.google.firebase.iid.FirebaseInstanceId;

import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;

/**
 * This class contains information about the current device.
 */
public class DeviceInformation {

    public static final int NOT_SET = -1;

    public final String deviceId;
    public final String pushToken;
    public final int deviceTypeId = 2;
    public final int bluetoothStatus;
    public int locationStatus = NOT_SET;
    public final String appVersion;
    public final String appBuild;
    public final String model;
    public final String osVersion;
    public final String packageName;

    public DeviceInformation(Context context) {
        this.deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this.pushToken = FirebaseInstanceId.getInstance().getToken();
        // Read once here, so later Bluetooth changes are not reflected; 1 means enabled, 0
        // disabled.
        this.bluetoothStatus = DeviceMetrics.isBluetoothEnabled() ? 1 : 0;

        this.appVersion = "5.7.2 (53)";
        this.appBuild = String.valueOf(5070253);

        this.model = Build.MANUFACTURER + " " + Build.MODEL;
        // For example, release 9 on SDK 28 gives "9 (28)".
        this.osVersion = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
        this.packageName = "prilatia.net.optixapp.examplespace";
    }

    /**
     * Method used to state whether the location service is currently active or not.
     *
     * @param locationStatus should be 0 for off, 1 for on.
     */
    public void setLocationStatus(@IntRange(from = 0, to = 1) int locationStatus) {
        this.locationStatus = locationStatus;
    }
}
