/*
 * Stores integer feature flags for the signed-in venue (membership settings and per-field profile
 * options) in a private SharedPreferences file, and answers on/off checks against them, where only
 * the value 1 counts as on. The shared instance comes from with(), and both writeSpecialities
 * overloads go through write(), which fills the editor and an in-memory map at once. hasSpeciality
 * reads the map first, then the preferences, so a flag written earlier in this process is seen at
 * once, and one from an earlier run is read from disk.
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.dataModels.ProfileField;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.venue.Membership;

public final class Specialities {

    public static final String REQUIRE_AUTO_PAYMENTS = "require_auto_payments";
    public static final String SOCIAL_LOGIN_ENABLED = "social_login_enabled";

    public static final String PAYMENT_METHODS_DISABLED = "speciality.payment_methods_disabled";
    public static final String PAYMENT_METHODS_REQUIRED = "speciality.payment_methods_required";
    public static final String MEMBER_PLAN_REQUIRED = "speciality.require_member_plan";
    public static final String REQUEST_MEMBERSHIP = "speciality.request_membership";
    public static final String SUBSCRIPTION_OPEN_MEMBERSHIP = "speciality.subscription_open_membership";
    public static final String ENABLE_CANCEL_CHECKINS = "speciality.enable_checkins_cancel";

    private static Specialities singleton;
    private final SharedPreferences prefs;

    private final Map<String, Integer> specialitiesMap = new HashMap<>();

    /**
     * The first caller's context builds the instance. Later calls return that instance and ignore
     * their context argument.
     */
    public static Specialities with(Context context) {
        if (singleton == null) {
            synchronized (Specialities.class) {
                if (singleton == null) {
                    singleton = new Specialities(context);
                }
            }
        }

        return singleton;
    }

    private Specialities(Context context) {
        this.prefs = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking.speciality", Context.MODE_PRIVATE);
    }

    /**
     * Only null is rejected. A non-null key that was never written reads as 0 and returns false,
     * so a misspelt key is treated as a disabled flag.
     */
    public boolean hasSpeciality(String speciality) {
        if(speciality == null) {
            throw new IllegalArgumentException("Unknown speciality");
        }
        return isSpecialityEnabled(speciality);
    }

    /**
     * Each profile field gets four keys under its field name, so a field named "email" writes
     * "profile.email.is_editable", "profile.email.is_required", "profile.email.display_profile"
     * and "profile.email.display_onboarding".
     */
    public void writeSpecialities(ProfileOptions profileOptions) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < profileOptions.getProfileFields().size(); i++) {
            ProfileField profileField = profileOptions.getProfileFields().get(i);
            final String field = "profile." + profileField.getField();
            write(editor, field + ".is_editable", profileField.isEditable());
            write(editor, field + ".is_required", profileField.isRequired());
            write(editor, field + ".display_profile", profileField.getDisplayProfile());
            write(editor, field + ".display_onboarding", profileField.getDisplayOnboarding());
        }
        // apply() saves to disk in the background. Reads still see the new values at once because
        // write() has already put them in the map.
        editor.apply();
    }

    /**
     * Writes all eight membership flags in one edit. Each int is stored exactly as the membership
     * object holds it.
     */
    public void writeSpecialities(@NonNull Membership specs) {
        SharedPreferences.Editor editor = prefs.edit();
        write(editor, PAYMENT_METHODS_DISABLED, specs.disablePayments);
        write(editor, PAYMENT_METHODS_REQUIRED, specs.requirePaymentMethod);
        write(editor, REQUIRE_AUTO_PAYMENTS, specs.requireAutopayments);
        write(editor, SOCIAL_LOGIN_ENABLED, specs.socialLogin);
        write(editor, REQUEST_MEMBERSHIP, specs.requestMembership);
        write(editor, MEMBER_PLAN_REQUIRED, specs.requireMemberPlan);
        write(editor, SUBSCRIPTION_OPEN_MEMBERSHIP, specs.enableMemberSubscribe);
        write(editor, ENABLE_CANCEL_CHECKINS, specs.enableCheckinsCancel);
        editor.apply();
    }

    /**
     * Updating the map and the editor together keeps the map in step with what will reach disk.
     * This lets isSpecialityEnabled trust the map over prefs for any key written in this process.
     */
    private void write(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
        specialitiesMap.put(key, value);
    }

    private boolean isSpecialityEnabled(String specialityKey) {
        // A key written in this process is read from the map. Any other key falls back to
        // prefs, where an absent key reads as 0.
        if (specialitiesMap.containsKey(specialityKey)) {
            return specialitiesMap.get(specialityKey) == 1;
        }
        return prefs.getInt(specialityKey, 0) == 1;
    }
}
