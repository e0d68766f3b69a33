/*
 * Static helpers that read device state at the moment of the call: the Android ID, Bluetooth
 * adapter state, location and Bluetooth permissions, the Wi-Fi SSID, connectivity, battery charge,
 * the Firebase push token and whether notifications are allowed. Nothing is cached, so each call
 * asks the system services again. Several methods turn a missing service or an unreadable value
 * into a neutral result such as null, false, -1 or "" instead of throwing.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import prilatia.net.optixapp.beacons.utils.BeaconsLog;

/**
 * Reads the state of the device that presence reporting depends on: identity, permissions,
 * Bluetooth, Wi-Fi, connectivity, battery and push notifications.
 */
public final class DeviceMetrics {

    /** What WifiManager reports when the SSID can't be read. */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private DeviceMetrics() {
    }

    /**
     * Reads the Android ID from secure settings; the annotation silences the lint warning about
     * hardware identifiers.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** False also when the device has no Bluetooth adapter. */
    public static boolean isBluetoothEnabled() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothPermissionGranted(Context context) {
        // Both the basic and the admin Bluetooth permission must be held.
        return isGranted(context, Manifest.permission.BLUETOOTH)
                && isGranted(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    public static boolean hasFineLocationPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasAnyLocationPermissionGranted(Context context) {
        // Either fine or coarse location is enough here, whereas checkAllLocationPermission needs
        // both.
        return hasFineLocationPermissionGranted(context)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkAllLocationPermission(Context context) {
        return hasFineLocationPermissionGranted(context)
                && isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The SSID of the connected Wi-Fi network without its quotes, or null when there is none. */
    public static String getWifiSSID(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        final WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        final String ssid = info.getSSID();
        // A quoted name such as "\"Office\"" becomes Office. The length check stops a lone quote
        // character, which both starts and ends with a quote, from reaching substring(1, 0), which
        // would throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isValidWifiNetwork(String ssid) {
        // The unknown-SSID marker has no quotes, so getWifiSSID returns it unchanged and this
        // equality check rejects it.
        return ssid != null && !ssid.trim().isEmpty() && !UNKNOWN_SSID.equals(ssid);
    }

    public static boolean isDeviceOnline(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Battery charge in percent (0-100), or -1 when the battery state is unknown. */
    public static float getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery intent only returns the last
        // broadcast; it sets up no listening for updates.
        final Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1f;
        }
        final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1f;
        }
        // Scales the raw level to percent: level 45 with scale 50 gives 90.0.
        return level * 100f / scale;
    }

    /**
     * The Firebase push token, or "" while Firebase has none: the presence report sends it as a
     * form field, which can't be null.
     */
    public static String getPushToken() {
        try {
            final String token = FirebaseInstanceId.getInstance().getToken();
            return token == null ? "" : token;
        } catch (IllegalStateException e) {
            // An IllegalStateException from Firebase is logged as a warning and also yields "".
            BeaconsLog.w("Push token unavailable: " + e.getMessage());
            return "";
        }
    }

    public static boolean isPushNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private static boolean isGranted(Context context, String permission) {
        // A permission counts only when the check returns PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
