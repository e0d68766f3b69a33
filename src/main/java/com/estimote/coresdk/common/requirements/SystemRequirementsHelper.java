package com.estimote.coresdk.common.requirements;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.service.BeaconService;

import java.util.List;

public class SystemRequirementsHelper {

    private static final String LOCATION_SERVICE_REQUIRED_MSG =
            "On Android M and above detecting beacons requires Location to be turned on. You should ask user to enable it. " +
                    "See SystemRequirementsHelper#isLocationServiceForBluetoothLeEnabled.";

    private static final String SERVICE_MISSING_MSG =
            "AndroidManifest.xml does not contain BeaconService declaration.";

    private static final String BLUETOOTH_PERMISSIONS_MSG =
            "AndroidManifest.xml does not contain android.permission.BLUETOOTH or android.permission.BLUETOOTH_ADMIN permissions. " +
                    "You need to have declared both permissions.";

    private static final String TARGETING_M_OR_ABOVE_PERMISSION_MSG =
            "Your app is targeting Android M (SDK 23). You need to acquire one the location permissions: ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION";

    private static final String TARGETING_NOT_M_LOCATION_PERMISSION_MSG =
            "Although your app is not targeting Android M (SDK 23) in order to scan in background you need to acquire one of the location permissions: ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION";

    /**
     * Checks if Bluetooth LE is available on the device.
     *
     * @param context Context needed to retrieve PackageManager.
     * @return True if Bluetooth LE is available on device.
     */
    public static boolean isBluetoothLeAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Checks if Bluetooth is available and enabled on the device.
     *
     * @param context Context needed to retrieve BluetoothManager.
     * @return True if Bluetooth is enabled on device.
     */
    public static boolean isBluetoothEnabled(Context context) {
        // BLE APIs start at API 18, so older devices always report Bluetooth as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth hardware.
        return adapter != null && adapter.isEnabled();
    }


    /**
     * Checks if Location Service is available and enabled on the device.
     *
     * @param context Context needed to retrieve Settings.Secure.
     * @return True if Location Service is enabled on device. Always returns true for devices with API < 23 since there
     * is no need for Location Service enabled. On devices with API >= 23 returns true if location mode is other than off.
     */
    public static boolean isLocationServiceForBluetoothLeEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                // Reads the device-wide location mode. Any mode other than off passes.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                // A missing setting is treated as Location being off.
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }

        return true;
    }

    /**
     * Checks if app has Location permission.
     *
     * @param context Context needed to retrieve permission.
     * @return True if app is granted one of the location permissions.
     */
    public static boolean hasAnyLocationPermission(Context context) {
        // Either permission is enough: fine or coarse.
        int permissionFineLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCourseLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        return permissionFineLocation == PackageManager.PERMISSION_GRANTED || permissionCourseLocation == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if ranging and monitoring for beacons could be performed on the device.
     * This method checks for Bluetooth permissions and the service declaration, and on Android 6.0 and above
     * whether Location Service is enabled.
     * <p>
     * If your app targets Android 6.0 or above, one of the Location permissions:
     * {@link Manifest.permission#ACCESS_COARSE_LOCATION ACCESS_COARSE_LOCATION} or
     * {@link Manifest.permission#ACCESS_FINE_LOCATION ACCESS_FINE_LOCATION} must be granted.
     * Otherwise, without these permissions, the check passes only if app is in foreground.
     *
     * @param context Application context.
     * @return True if ranging and monitoring can be performed.
     */
    public static boolean checkAllPermissions(Context context) {
        // Checks for manifest declarations come first and apply on every API level.
        if (!(hasBluetoothPermissions(context) && hasServiceDeclaration(context))) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!isLocationServiceForBluetoothLeEnabled(context)) {
                L.e(LOCATION_SERVICE_REQUIRED_MSG);
                return false;
            }

            if (isAppTargetingMarshmallowOrLater(context)) {
                if (!hasAnyLocationPermission(context)) {
                    L.e(TARGETING_M_OR_ABOVE_PERMISSION_MSG);
                    return false;
                }
            } else {
                // Targeting below API 23 on an API 23+ device passes if the app is in the
                // foreground or holds a location permission.
                if (!(isForegroundApp(context) || hasAnyLocationPermission(context))) {
                    return false;
                }
                L.e(TARGETING_NOT_M_LOCATION_PERMISSION_MSG);
            }
        }
        // Below API 23, only the Bluetooth permissions and the service declaration matter.
        return true;
    }

    /**
     * Gets whether you should show UI with rationale for requesting permissions, @see {@link Activity#shouldShowRequestPermissionRationale(String)}.
     *
     * @param activity Activity context.
     * @return true if you shall show UI with rationale for requesting ACCESS_COARSE_LOCATION permission.
     */
    public static boolean shouldShowCoarseLocationRequestPermissionRationale(Activity activity) {
        // The rationale API exists from API 23, so older devices always return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /* HELPER METHODS */

    private static boolean hasBluetoothPermissions(Context context) {
        int permissionBluetooth = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
        int permissionBluetoothAdmin = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);

        // Both permissions are required; either one alone fails.
        if(permissionBluetooth != PackageManager.PERMISSION_GRANTED || permissionBluetoothAdmin != PackageManager.PERMISSION_GRANTED) {
            L.e(BLUETOOTH_PERMISSIONS_MSG);
            return false;
        }
        return true;
    }

    private static boolean hasServiceDeclaration(Context context) {
        Intent serviceIntent = new Intent(context, BeaconService.class);
        // An empty result means no BeaconService entry resolves in this app's manifest.
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(serviceIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo.size() == 0) {
            L.e(SERVICE_MISSING_MSG);
            return false;
        }
        return true;
    }

    private static boolean isAppTargetingMarshmallowOrLater(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    public static boolean isForegroundApp(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            // Only the single top task is inspected.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            // An empty task list counts as not foreground.
            if (!tasks.isEmpty() && context.getPackageName().equals(tasks.get(0).topActivity.getPackageName())) {
                return true;
            }
        } catch (SecurityException ignored) {
            // Running tasks can't be read; assume the app is in foreground.
            return true;
        }
        return false;
    }
}
