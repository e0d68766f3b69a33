package prilatia.net.optixapp.beacons.monitoring;

import android.content.Context;

/**
 * The app-wide set-up of the Estimote SDK, made once from the application context.
 */
public final class EstimoteConfiguration {

    private static EstimoteConfiguration instance;

    private final Context context;

    private EstimoteConfiguration(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EstimoteConfiguration getInstance(Context context) {
        if (instance == null) {
            instance = new EstimoteConfiguration(context);
        }
        return instance;
    }

    Context getContext() {
        return context;
    }
}
