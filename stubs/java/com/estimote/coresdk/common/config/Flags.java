// Stands in for the core SDK's developer switches, each kept as a boolean in the app's shared preferences.
package com.estimote.coresdk.common.config;

import android.content.Context;

public enum Flags {
    DISABLE_BT_RECOVERY,
    ENABLE_FIRMWARE_OVERRIDE,
    FORCE_OLD_SCANNING_API;

    private static final String PREFERENCES = "com.estimote.coresdk.flags";

    public boolean isSet(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(name(), false);
    }
}
