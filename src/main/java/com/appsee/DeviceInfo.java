/*
 * Gathers device, build, display, locale, package and network facts, mostly through static getters
 * backed by static fields that are filled lazily. Display measurement runs from measureUntilStable
 * through measureWithOrientation into measureDisplay, which gives the area from DisplayMetrics,
 * and measureRealSize, which gives the full size; both swap width and height when the orientation
 * is landscape. Density, package info, manufacturer, OS release and locale string are read on
 * first use and then cached. isLargeTablet and hasUnequalDimensions each cache one answer built
 * from the shared DisplayMetricsCache. Most getters need the application context from AppProvider
 * to be available before they are called.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {

    /**
     * Shared cache handed out by getDimensionHelper; isLargeTablet and hasUnequalDimensions take
     * their sizes from it.
     */
    private static final DisplayMetricsCache dimensionHelper = new DisplayMetricsCache();
    /**
     * Set before largeTablet is computed, so isLargeTablet runs its measurement at most once; both
     * fields are only touched inside that synchronized method.
     */
    private static boolean largeTabletChecked;
    private static boolean largeTablet;
    /**
     * Each of these caches stays null until its getter first runs. versionCode has no sentinel of
     * its own and is filled together with versionName by loadPackageInfo.
     */
    private static String manufacturer;
    private static String releaseVersion;
    private static String packageName;
    private static String versionName;
    private static int versionCode;
    private static String localeString;


    /**
     * Scratch objects reused by every measurement call, so each caller copies values out of them
     * right after filling them.
     */
    private static final Point realSize = new Point();
    private static final DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Same one-shot pattern as largeTabletChecked, guarded by the lock of hasUnequalDimensions.
     */
    private static boolean dimensionsChecked;
    private static boolean dimensionsDiffer;

    /**
     * Below API 14 this returns true without querying ViewConfiguration, because that query only
     * exists from 14 on.
     */
    @TargetApi(14)
    public static boolean hasPermanentMenuKey() {
        if (android.os.Build.VERSION.SDK_INT >= 14)
            return ViewConfiguration.get(AppProvider.getApplication()).hasPermanentMenuKey();
        else
            return true;
    }

    /**
     * The first call loads package info and can throw NameNotFoundException; later calls return
     * the cached name.
     */
    public static String getVersionName() throws PackageManager.NameNotFoundException {
        loadPackageInfo();
        return versionName;
    }

    /**
     * Mobile subtypes of the GPRS, EDGE, CDMA, 1xRTT and iDEN kind return false, while UMTS, EVDO,
     * HSPA-family, eHRPD and LTE return true.
     */
    private static boolean isFastNetworkSubtype(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            default:
                // Subtypes added in later API levels are only recognised when the running SDK is
                // at least that level.
                if (android.os.Build.VERSION.SDK_INT >= 8 && subtype == TelephonyManager.NETWORK_TYPE_IDEN)
                    return false;
                else if (android.os.Build.VERSION.SDK_INT >= 9 && subtype == TelephonyManager.NETWORK_TYPE_EVDO_B)
                    return true;
                else if (android.os.Build.VERSION.SDK_INT >= 11 && subtype == TelephonyManager.NETWORK_TYPE_EHRPD)
                    return true;
                else if (android.os.Build.VERSION.SDK_INT >= 11 && subtype == TelephonyManager.NETWORK_TYPE_LTE)
                    return true;
                else if (android.os.Build.VERSION.SDK_INT >= 13 && subtype == TelephonyManager.NETWORK_TYPE_HSPAP)
                    return true;
                // Any subtype not matched above, including NETWORK_TYPE_UNKNOWN, counts as not
                // fast.
                return false;
        }
    }


    /**
     * Fills size with the width and height from DisplayMetrics. On API 11 and 12 it subtracts a
     * dimension resource, trying a second lookup if the first is missing or zero. It then swaps
     * the axes when isLandscape, so metrics of 1280x800 in landscape are stored as width 800,
     * height 1280.
     */
    private static void measureDisplay(Dimension size, Display display, boolean isLandscape) {
        display.getMetrics(metrics);
        size.setWidthHeight(metrics.widthPixels, metrics.heightPixels);

        if (android.os.Build.VERSION.SDK_INT == 11 || android.os.Build.VERSION.SDK_INT == 12) {
            Resources resources = AppProvider.getApplication().getResources();
            int statusBarHeight = 0;
            int resourceId = resources.getIdentifier(XorDecoder.xorDecode(""), StringDecoder.decode(""), XorDecoder.xorDecode(""));
            // getIdentifier returns 0 when nothing matches, and the height is only subtracted when
            // the resolved size is positive. For example, 1280 minus 48 leaves 1232.
            if (resourceId > 0 && resources.getDimensionPixelSize(resourceId) > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
                size.setHeight(size.getHeight() - statusBarHeight);
            } else {
                resourceId = resources.getIdentifier(StringDecoder.decode(""), XorDecoder.xorDecode(""), StringDecoder.decode(""));
                if (resourceId > 0 && resources.getDimensionPixelSize(resourceId) > 0) {
                    statusBarHeight = resources.getDimensionPixelSize(resourceId);
                    size.setHeight(size.getHeight() - statusBarHeight);
                }
            }
        }

        if (isLandscape) {
            size.setWidthHeight(size.getHeight(), size.getWidth());
        }
    }

    /**
     * Gives the share of the currently allocated heap that is in use, not the share of the maximum
     * heap. With total 64 MB and free 16 MB it returns (1 - 0.25) * 100 = 75.0. It returns -1 only
     * when the calculation throws.
     */
    public static float getMemoryUsagePercent() {
        float memoryUsagePercent = -1.0f;
        try {
            Runtime runtime = Runtime.getRuntime();
            memoryUsagePercent = (1.0f - (float) runtime.freeMemory() / runtime.totalMemory()) * 100.0f;
        } catch (Exception ignored) {
        }
        return memoryUsagePercent;
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * A density of 0 marks these as not yet loaded; ensureDensityLoaded fills both fields
     * together.
     */
    private static float density = 0;
    private static int densityDpi = 0;

    public static float getDensity() {
        ensureDensityLoaded();
        return density;
    }

    /**
     * At density 2.0, a value of 10 dp becomes 20 px.
     */
    public static float dpToPx(float value) {
        ensureDensityLoaded();
        return density * value;
    }

    public static int getDensityDpi() { ensureDensityLoaded(); return densityDpi; }

    /**
     * At density 2.0, 1200 px becomes 600 dp.
     */
    public static float pxToDp(float value) {
        ensureDensityLoaded();
        return value / density;
    }

    public static DisplayMetricsCache getDimensionHelper() {
        return dimensionHelper;
    }


    /**
     * Builds a JSON object of Build fields and adds the fields gated by SDK level only on matching
     * platforms. The JSONException in the signature never escapes, because the body catches
     * everything.
     */
    @TargetApi(23)
    public static JSONObject getBuildInfo() throws JSONException {
        JSONObject data = new JSONObject();

        // If any put throws, filling stops there and the fields added so far are still returned.
        try {
            data.put(StringDecoder.decode(""), android.os.Build.VERSION.CODENAME);
            if (android.os.Build.VERSION.SDK_INT >= 23)
            {
                data.put(XorDecoder.xorDecode(""), android.os.Build.VERSION.SECURITY_PATCH);
                data.put(StringDecoder.decode(""), android.os.Build.VERSION.BASE_OS);
                data.put(XorDecoder.xorDecode(""), android.os.Build.VERSION.PREVIEW_SDK_INT);
            }
            data.put(StringDecoder.decode(""), android.os.Build.BOARD);
            data.put(XorDecoder.xorDecode(""), android.os.Build.BOOTLOADER);
            data.put(StringDecoder.decode(""), android.os.Build.BRAND);
            data.put(XorDecoder.xorDecode(""), android.os.Build.CPU_ABI);
            data.put(StringDecoder.decode(""), android.os.Build.CPU_ABI2);
            data.put(XorDecoder.xorDecode(""), android.os.Build.DEVICE);
            data.put(StringDecoder.decode(""), android.os.Build.DISPLAY);
            data.put(XorDecoder.xorDecode(""), android.os.Build.FINGERPRINT);
            data.put(StringDecoder.decode(""), android.os.Build.HOST);
            data.put(XorDecoder.xorDecode(""), android.os.Build.HARDWARE);
            data.put(StringDecoder.decode(""), android.os.Build.ID);
            data.put(XorDecoder.xorDecode(""), android.os.Build.PRODUCT);
            // From API 14 the radio version is taken from getRadioVersion(), and before that from
            // the RADIO field.
            data.put(StringDecoder.decode(""), android.os.Build.VERSION.SDK_INT >= 14 ? android.os.Build.getRadioVersion() : android.os.Build.RADIO);
            data.put(XorDecoder.xorDecode(""), android.os.Build.TAGS);
            data.put(StringDecoder.decode(""), android.os.Build.TIME);
            data.put(XorDecoder.xorDecode(""), android.os.Build.TYPE);
            data.put(StringDecoder.decode(""), android.os.Build.USER);

            data.put(XorDecoder.xorDecode(""), StringDecoder.decode(""));
            if (android.os.Build.VERSION.SDK_INT >= 9)
                data.put(XorDecoder.xorDecode(""), android.os.Build.SERIAL);
            // SUPPORTED_ABIS is copied element by element into a JSONArray so it is stored as a
            // JSON list.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                JSONArray supportedAbis = new JSONArray();
                for (String abi : android.os.Build.SUPPORTED_ABIS)
                    supportedAbis.put(abi);
                data.put(StringDecoder.decode(""), supportedAbis);
            }
        } catch (Exception ignored) {
        }

        return data;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getIncrementalVersion() {
        return android.os.Build.VERSION.INCREMENTAL;
    }

    /**
     * Reads MANUFACTURER once and returns the cached string afterwards.
     */
    public static String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = android.os.Build.MANUFACTURER;
        }

        return manufacturer;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static float getFontScale() {
        return AppProvider.getApplication().getResources().getConfiguration().fontScale;
    }

    /**
     * The device counts as a large tablet only when both measured sides are at least 600 dp. At
     * density 2.0, 1200x1600 px gives 600x800 dp, which is a tablet. At density 3.0, 1080x1920 px
     * gives 360x640 dp, which is a phone.
     */
    public static synchronized boolean isLargeTablet() {
        if (!largeTabletChecked) {
            largeTabletChecked = true;
            Dimension dimensions = getDimensionHelper().getSize(true);

            largeTablet = (pxToDp(dimensions.getWidth()) >= 600.0f &&
                    pxToDp(dimensions.getHeight()) >= 600.0f);
        }

        return largeTablet;
    }

    /**
     * Combines the rotation with whether the current width exceeds the height, because the same
     * rotation means different orientations depending on the natural shape of the device.
     * ROTATION_90 with 800x1280 gives REVERSE_PORTRAIT, and with 1280x800 it gives LANDSCAPE.
     * Unknown rotation values stay UNDEFINED.
     */
    static Rotation getScreenOrientation(Display display) {
        boolean isLandscape = false;
        if (display.getWidth() > display.getHeight()) {
            isLandscape = true;
        }

        Rotation orientation = Rotation.UNDEFINED;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                orientation = Rotation.PORTRAIT;
                if (isLandscape) {
                    orientation = Rotation.LANDSCAPE;
                }
                break;
            case Surface.ROTATION_90:
                orientation = Rotation.LANDSCAPE;
                if (!isLandscape) {
                    orientation = Rotation.REVERSE_PORTRAIT;
                }
                break;
            case Surface.ROTATION_180:
                orientation = Rotation.REVERSE_PORTRAIT;
                if (isLandscape) {
                    orientation = Rotation.REVERSE_LANDSCAPE;
                }
                break;
            case Surface.ROTATION_270:
                orientation = Rotation.REVERSE_LANDSCAPE;
                if (!isLandscape) {
                    orientation = Rotation.PORTRAIT;
                }
                break;
        }

        return orientation;
    }

    /**
     * When isCacheAll is set, it prefers the window manager of the focused root's window, and any
     * exception there is logged before falling through. In every other case it uses the
     * application's window service.
     */
    private static WindowManager getDisplayManagerSafely() {
        WindowManager result = null;

        if (SettingsManager.getInstance().isCacheAll()) {
            try {
                ViewTracker currentActivityRootView = Session.getInstance().getFocusedRoot();

                if (currentActivityRootView != null && currentActivityRootView.getWindow() != null) {
                    result = currentActivityRootView.getWindow().getWindowManager();
                }
            } catch (Exception e) {
                ErrorLogger.logErrorReport(e, StringDecoder.decode(""));
            }
        }

        // Fall back to the application's window manager
        if (result == null) {
            result = (WindowManager) AppProvider.getApplication().getSystemService(XorDecoder.xorDecode(""));
        }
        return result;
    }

    /**
     * Default display of whichever window manager getDisplayManagerSafely picked.
     */
    static Display getDisplay() {
        return getDisplayManagerSafely().getDefaultDisplay();
    }

    /**
     * retVal must hold at least two non-null Dimensions. Index 0 receives the DisplayMetrics size
     * and index 1 receives the real size, both in the same axis order.
     */
    private static void measureWithOrientation(Dimension[] retVal, Display display, Rotation orientation) {
        boolean isLandscape = isLandscape(orientation);
        measureDisplay(retVal[0], display, isLandscape);
        measureRealSize(retVal[1], display, isLandscape);
    }

    /**
     * On API 17 and above it uses getRealSize. On API 12 to 16 it reads width and height through
     * reflection by method name. Below that it uses the legacy getWidth and getHeight. The
     * landscape swap then matches measureDisplay.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void measureRealSize(Dimension retVal, Display display, boolean isLandscape) {
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(realSize);
            retVal.setWidthHeight(realSize.x, realSize.y);
        } else if (android.os.Build.VERSION.SDK_INT >= 13) {
            try {
                int width = (Integer) Display.class.getMethod(XorDecoder.xorDecode("")).invoke(display);
                int height = (Integer) Display.class.getMethod(StringDecoder.decode("")).invoke(display);

                retVal.setWidthHeight(width, height);
            } catch (Exception e) {
                // If reflection fails, the size is set to 0x0 rather than leaving earlier values
                // in retVal.
                retVal.setWidthHeight(0, 0);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 12) {
            try {
                int width = (Integer) Display.class.getMethod(XorDecoder.xorDecode("")).invoke(display);
                int height = (Integer) Display.class.getMethod(StringDecoder.decode("")).invoke(display);

                retVal.setWidthHeight(width, height);
            } catch (Exception e) {
                retVal.setWidthHeight(0, 0);
            }
        } else {
            retVal.setWidthHeight(display.getWidth(), display.getHeight());
        }

        if (isLandscape) {
            retVal.setWidthHeight(retVal.getHeight(), retVal.getWidth());
        }
    }

    private static boolean isLandscape(Rotation orientation) {
        return (orientation == Rotation.LANDSCAPE || orientation == Rotation.REVERSE_LANDSCAPE);
    }

    // Re-measures up to three times while either measured ratio is above 1
    static void measureUntilStable(Dimension[] dimensions, Display display, Rotation orientation) {
        // Between attempts it sleeps 100 ms, so a caller can block for about 300 ms. An interrupt
        // is swallowed and measurement continues, and the last result is kept even if a ratio is
        // still above 1.
        int spinCount = 3;
        measureWithOrientation(dimensions, display, orientation);

        while (spinCount > 0 && (dimensions[0].getRatio() > 1.0 || dimensions[1].getRatio() > 1.0)) {
            AppseeLog.log(1, XorDecoder.xorDecode(""));
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }

            measureWithOrientation(dimensions, display, orientation);
            spinCount--;
        }
    }

    /**
     * Returns UNDETERMINED when the permission is not granted. A null active network gives
     * NOT_CONNECTED. Wi-Fi, WiMAX, Bluetooth and, above API 13, Ethernet map to WIFI, and the
     * three mobile types map to MOBILE. Any other type stays UNDETERMINED.
     */
    public static RecordMode getNetworkType() {
        Context context = AppProvider.getApplication();
        RecordMode networkType = RecordMode.UNDETERMINED;

        if (context.checkCallingOrSelfPermission(StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
            networkType = RecordMode.UNDETERMINED;
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(XorDecoder.xorDecode(""));
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();

            if (activeNetInfo == null) {
                networkType = RecordMode.NOT_CONNECTED;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || activeNetInfo.getType() == ConnectivityManager.TYPE_WIMAX
                    || activeNetInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH
                    || (android.os.Build.VERSION.SDK_INT > 13 && activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {

                networkType = RecordMode.WIFI;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN
                    || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {

                networkType = RecordMode.MOBILE;
            }

            // This overrides the mapping above, so a known network type that is not connected
            // still reports NOT_CONNECTED.
            if (activeNetInfo != null && !activeNetInfo.isConnected())
                networkType = RecordMode.NOT_CONNECTED;
        }

        return networkType;
    }

    /**
     * The release string is cached, and the SDK level is logged only on the first call.
     */
    public static String getOsVersion() {
        if (releaseVersion == null) {
            releaseVersion = android.os.Build.VERSION.RELEASE;
            AppseeLog.logFormatted(1, XorDecoder.xorDecode(""), Integer.valueOf(android.os.Build.VERSION.SDK_INT));
        }

        return releaseVersion;
    }

    enum DeviceType {
        PHONE, TABLET
    }

    /**
     * Goes through isLargeTablet, so it shares that method's cached, one-time decision.
     */
    public static DeviceType getDeviceType() {
        return isLargeTablet() ? DeviceType.TABLET : DeviceType.PHONE;
    }

    public static String getCountry() {
        return AppProvider.getApplication().getResources().getConfiguration().locale.getCountry();
    }

    public static String getTimeZone() {
        return java.util.TimeZone.getDefault().getID();
    }

    /**
     * Returns null when the telephony service is unavailable.
     */
    public static String getCarrier() {
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) AppProvider.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }

    /**
     * A name that FileNameUtils.isEmpty rejects is stored as "", so the cache is non-null after
     * the first call and the lookup is not repeated.
     */
    public static String getPackageName() {
        if (packageName == null) {
            packageName = AppProvider.getApplication().getPackageName();
            if (FileNameUtils.isEmpty(packageName))
                packageName = "";
        }

        return packageName;
    }

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        loadPackageInfo();
        return versionCode;
    }

    /**
     * Formatted once from language and country, so a locale change after the first call is not
     * reflected.
     */
    public static String getLocaleString() {
        if (localeString == null) {
            Locale locale = AppProvider.getApplication().getResources().getConfiguration().locale;
            localeString = String.format(XorDecoder.xorDecode(""), locale.getLanguage(), locale.getCountry());
        }

        return localeString;
    }

    /**
     * Runs only while versionName is null, and an empty name is normalised to "". After one
     * successful load, the version getters no longer touch PackageManager. A null PackageInfo is
     * turned into NameNotFoundException.
     */
    private static void loadPackageInfo() throws PackageManager.NameNotFoundException {
        if (versionName == null) {
            Context appContext = AppProvider.getApplication();
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (pInfo != null) {
                versionName = pInfo.versionName;
                versionCode = pInfo.versionCode;
                if (FileNameUtils.isEmpty(versionName))
                    versionName = "";
            } else {
                throw new PackageManager.NameNotFoundException(StringDecoder.decode(""));
            }
        }
    }

    /**
     * True when the two sizes from getSizes(true) are not equal. The comparison is made once, and
     * its result is returned on every later call.
     */
    public static synchronized boolean hasUnequalDimensions() {
        if (!dimensionsChecked) {
            dimensionsChecked = true;
            Dimension[] size = getDimensionHelper().getSizes(true);

            dimensionsDiffer = !size[0].equals(size[1]);
        }

        return dimensionsDiffer;
    }

    /**
     * Reads both density fields from the application's DisplayMetrics the first time density is
     * still 0.
     */
    private static void ensureDensityLoaded() {
        if (density == 0) {
            density = AppProvider.getApplication().getResources().getDisplayMetrics().density;
            densityDpi= AppProvider.getApplication().getResources().getDisplayMetrics().densityDpi;
        }
    }

    /**
     * Reads a Settings.Secure string through the application's content resolver, using a key
     * produced by the decoder.
     */
    static String getAndroidId() {
        return Settings.Secure.getString(AppProvider.getApplication().getContentResolver(), StringDecoder.decode(""));
    }

    /**
     * A DeviceIdCollector writes into the builder through EventDispatcher, and the method returns
     * whatever text the builder holds once dispatch returns.
     */
    public static String dumpDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        EventDispatcher.dispatch(new DeviceIdCollector(sb));
        return sb.toString();
    }
}
