package com.estimote.coresdk.common.requirements;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class SystemRequirementsChecker {

    /**
     * Callback used for checking system requirements for BLE using {@link #check(Context, Callback)}.
     * <p>
     * This is e.g. because in Android Marshmallow, BLE requires Location Services enabled and granted Location Permission.
     * If requirements are not fulfilled, passed implementation of callback can for example be used to show dialog or
     * notification requesting to do so.
     *
     * @see #checkWithDefaultDialogs(Activity)
     */
    public interface Callback {
        /**
         * Also called with an empty set when all requirements are met.
         */
        void onRequirementsMissing(EnumSet<Requirement> requirements);
    }

    public enum Requirement {
        LOCATION_PERMISSION,
        LOCATION_DISABLED,
        BLUETOOTH_DISABLED
    }

    /**
     * Checks system requirements for BLE functionality and calls proper callback methods with missing functionalities.
     *
     * @param context  Application Context.
     * @param callback Callback to be called when requirements are not satisfied.
     * @return True if all requirements are satisfied.
     */
    public static boolean check(Context context, Callback callback) {
        // Only the callback is checked. The context is used as given.
        Preconditions.checkNotNull(callback, "callback == null");

        Set<Requirement> requirements = new HashSet<>();

        if (!SystemRequirementsHelper.isBluetoothEnabled(context)) {
            requirements.add(Requirement.BLUETOOTH_DISABLED);
        }

        if (!SystemRequirementsHelper.isLocationServiceForBluetoothLeEnabled(context)) {
            requirements.add(Requirement.LOCATION_DISABLED);
        }

        // Runtime location permission exists only from API 23, so older devices never report it.
        if (!SystemRequirementsHelper.hasAnyLocationPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requirements.add(Requirement.LOCATION_PERMISSION);
        }

        // EnumSet.copyOf throws on an empty collection, hence the separate noneOf branch.
        if (requirements.isEmpty()) {
            callback.onRequirementsMissing(EnumSet.<Requirement>noneOf(Requirement.class));
        } else {
            callback.onRequirementsMissing(EnumSet.copyOf(requirements));
        }
        return requirements.isEmpty();
    }

    /**
     * Checks system requirements for BLE functionality and shows default dialogs when they are not satisfied.
     * This call is not intrusive if requirements are satisfied, so you can safely call it in your
     * {@link Activity#onCreate(android.os.Bundle)} without affecting UX.
     * Once the user declines enabling Bluetooth, that dialog is not shown again.
     *
     * @param activity Activity context.
     * @return True if all requirements are satisfied.
     */
    public static boolean checkWithDefaultDialogs(Activity activity) {
        // The default callback is a shared singleton, rebound to this activity on every call.
        return check(activity, DefaultRequirementsCheckerCallback.get().setActivity(activity));
    }
}
