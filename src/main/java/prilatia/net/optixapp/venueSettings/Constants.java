/*
 * Holds app-wide values: the base URL for API calls, the Stripe publishable key and the time-snap
 * step.
 */
package prilatia.net.optixapp.venueSettings;

public final class Constants {

    public static final String API_PATH = "https://app.example/api/";

    public static final String STRIPE_PUBLIC_KEY =  "YOUR_STRIPE_PUBLISHABLE_KEY";

    /**
     * Smallest time-snap interval.
     */
    public static final int TIME_SNAP_INTERVAL = 15;
}
