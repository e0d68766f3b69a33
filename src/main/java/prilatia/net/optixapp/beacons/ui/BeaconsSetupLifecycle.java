/*
 * Defines the contract between the beacon setup screen and its view model. View lists what the
 * view model can call on the activity: show floor plans, loading and errors, finish an edit, and
 * read the plan id and position from the floor plan. ViewModel holds the screen's state and
 * actions.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.List;

import prilatia.net.optixapp.beacons.floorPlan.FloorPlan;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;

interface BeaconsSetupLifecycle {

    /**
     * The location and plan-id getters return 0 when no floor plan fragment is shown.
     */
    interface View extends Lifecycle.View {
        void refreshLayout(List<FloorPlan> floorPlans);
        int getFloorPlanId();
        float getLocationX();
        float getLocationY();

        void showRefreshing(boolean refreshing, boolean isUserAction);
        void showError(int code, String message, String details);
        void finishEdit(DashboardBeacon beacon);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        void initState(Intent startingIntent);
        void getFloorPlans();
        String getBeaconName();
        /**
         * These map between metres and the seek-bar positions 0 to 5 that the activity uses.
         */
        int convertRangeToProgress(int boundaryRange);
        int convertProgressToRange(int progress);
        Workspace getWorkspaceFromId(int workspaceId);
        void setBoundaryRange(int range);
        void addBeacon(ConfigurableDevice device);
        void updateBeaconWeb(DashboardBeacon dashboardBeacon);
        /**
         * The activity treats -1 or less as no workspace chosen.
         */
        int getWorkspaceId();
        void setWorkspaceId(int id);
        int getBoundaryRange();
        void setBeaconInformation(float boundaryRange, int workspaceId);
        DashboardBeacon getBeacon();

        ConfigurableDevice getDevice();
        boolean getHasChooseFloorSpinner();

    }
}
