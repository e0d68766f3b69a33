/*
 * Contract between the beacon edit screen and its view model. The ViewModel holds the beacon,
 * distance and workspace state, sets up from the starting intent, and performs deletion and
 * workspace lookup. The View exposes the screen updates the view model can request: location,
 * progress, errors and finishing with a result.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;

import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.utilities.Lifecycle;

interface BeaconsEditLifecycle {
    interface ViewModel extends Lifecycle.ViewModel {
        void initState(Intent intent);

        void deleteBeacon(final int beaconId);

        DashboardBeacon getDashboardBeacon();

        void setDashboardBeacon(DashboardBeacon dashboardBeacon);

        double getDistance();

        int getWorkspaceId();

        void setWorkspaceId(int workspaceId);

        void getWorkspaceFromId(final int workspaceIdToRead);
    }

    interface View extends Lifecycle.View {
        void updateLocationLayout(String title, String thumbUrl);

        void showRefreshing(boolean active, boolean forced);

        void finishActivity();

        void setIntent();

        void showError(int apiCode, String errDescription, String errInfo);
    }
}
