package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.venue.Membership;

/**
 * Holds the venue's on/off features ("feature.beacons", "feature.desk"...), written from the
 * venue's membership settings. Each value is kept both in SharedPreferences and in an in-memory
 * map so that reads see a write at once.
 */
public final class Features {

    private static Features singleton;
    private final SharedPreferences prefs;

    private final Map<String, Integer> featuresMap = new HashMap<>();

    public static Features with(Context context) {
        if (singleton == null) {
            synchronized (Features.class) {
                if (singleton == null) {
                    singleton = new Features(context);
                }
            }
        }

        return singleton;
    }

    private Features(Context context) {
        this.prefs = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking.features", Context.MODE_PRIVATE);
    }

    /**
     * Throws on null. A feature counts as on only when its stored value is exactly 1.
     */
    public boolean hasFeature(String feature) {
        if (feature == null) {
            throw new IllegalArgumentException("Unknown feature");
        }
        return isFeatureEnabled(feature);
    }

    public void writeFeatures(@NonNull Membership membership) {
        SharedPreferences.Editor editor = prefs.edit();
        write(editor, "feature.beacons", membership.enableBeacons);
        write(editor, "feature.location_reporting", membership.locationServices);
        write(editor, "feature.desk", membership.deskReservations);
        write(editor, "feature.teams", membership.enableOrganizations);
        write(editor, "feature.plans", membership.enablePlans);
        write(editor, "feature.report_issues", membership.enableIssues);
        write(editor, "feature.schedule_meeting", membership.enableScheduler);
        write(editor, "feature.booking_name", membership.enableBookingNames);
        write(editor, "feature.post_to_feed", membership.enableUserPosts);
        write(editor, "feature.comment_to_post", membership.enablePostComments);
        write(editor, "feature.enable_skip_required", membership.enableSkipRequired);
        editor.apply();
    }

    /**
     * The map is updated at the same time as the editor because apply() writes to disk
     * asynchronously.
     */
    private void write(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
        featuresMap.put(key, value);
    }

    private boolean isFeatureEnabled(String featureKey) {
        if (!featuresMap.isEmpty()) {
            return featuresMap.containsKey(featureKey) && featuresMap.get(featureKey) == 1;
        }
        return prefs.getInt(featureKey, 0) == 1;
    }
}
