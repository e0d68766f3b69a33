/*
 * Helpers for the SDK's cloud layer: access to a private "estimote" SharedPreferences file, and a
 * User-Agent string built from the app name, device name, Android release and EstimoteSDK.VERSION.
 */
package com.estimote.coresdk.cloud.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.estimote.coresdk.common.config.EstimoteSDK;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class ApiUtils {
  private static final String ENCODING = "ASCII";
  private static final CharsetEncoder encoder = Charset.forName(ENCODING).newEncoder();
  private static final String SHARED_PREFS_NAME = "estimote";

  public static SharedPreferences getSharedPreferences(Context context) {
    return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static String userAgent(Context context) {
    return String.format("%s (%s; Android %s) EstimoteAndroidSDK/%s like EstimoteSDK/4.12.0",
        getApplicationName(context), getDeviceName(), Build.VERSION.RELEASE,
        EstimoteSDK.VERSION);
  }

  private static String getApplicationName(Context context) {
    // A labelRes of 0 means the app has no label string resource; that case, or a label that
    // cannot be encoded as ASCII, falls back to the package name, so the app name part is ASCII.
    if (context.getApplicationInfo().labelRes != 0) {
      final String name = context.getString(context.getApplicationInfo().labelRes);
      if (isProperlyEncoded(name)) {
        return name;
      }
    }
    return context.getPackageName();
  }

  static boolean isProperlyEncoded(final String string) {
    return encoder.canEncode(string);
  }

  private static String getDeviceName() {
    // Avoids repeating the maker. With MANUFACTURER "M" and MODEL "X1" the result is "M X1", while
    // a MODEL "M X1" is used alone. The startsWith check is case-sensitive.
    return Build.MODEL.startsWith(Build.MANUFACTURER)
        ? Build.MODEL
        : Build.MANUFACTURER + " " + Build.MODEL;
  }
}
