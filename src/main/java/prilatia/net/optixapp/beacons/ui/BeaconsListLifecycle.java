package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

interface BeaconsListLifecycle {

    int FILTER_ALL = 1;
    int FILTER_IN_RANGE = 2;

    /**
     * This annotation has source retention, so values are checked by lint only, never at runtime.
     */
    @IntDef({
            FILTER_ALL,
            FILTER_IN_RANGE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Filter {}

    interface ViewModel extends Lifecycle.ViewModel {

        /**
         * Starts load Beacons with desired parameters
         * @param forceRefresh even if cache of loaded beacons still in date we want to make a refresh cache from server
         */
        void loadBeacons(@Filter int filter, boolean forceRefresh);

        /**
         * A null query turns searching off.
         */
        void searchBeacons(@Nullable String query);

        boolean startWithForceRefresh(Intent intent);

    }

    interface View extends Lifecycle.View {

        void showBeacons(@NonNull List<BeaconsListItem> beacons);

        void showRefreshing(boolean enable);

        void showMissingPermissions(@NonNull String... permissions);

        void showEnableBluetoothWarning(boolean showMessage);

        void showPresenceFeatureMissing();

    }

}
