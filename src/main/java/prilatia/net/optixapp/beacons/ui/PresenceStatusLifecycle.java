/*
 * Contract pairing a view model that loads presence, optionally bypassing its cache, with a view
 * that shows a presence or null.
 */
package prilatia.net.optixapp.beacons.ui;

import android.support.annotation.Nullable;

import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.utilities.Lifecycle;

interface PresenceStatusLifecycle {
    interface ViewModel extends Lifecycle.ViewModel {
        void getPresenceStatus(boolean invalidateCache);
    }

    interface View extends Lifecycle.View {
        void showPresenceStatus(@Nullable Presence presence);
    }
}
