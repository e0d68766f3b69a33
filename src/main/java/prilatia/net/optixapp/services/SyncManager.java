/*
 * Static entry points for server syncs. syncAllNow triggers each sync service in turn when a user
 * is logged in, the narrower methods trigger one service each, and scheduleDailySync registers the
 * periodic SyncJob, which in turn calls syncAllNow. cancelDailySync removes all jobs this app has
 * scheduled.
 */
package prilatia.net.optixapp.services;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.WorkspacesFilterSyncService;
import prilatia.net.optixapp.venue.WorkspacesSyncService;

import timber.log.Timber;

/**
 * Used as a central communication hub for all services used to sync with the server
 */
public class SyncManager {

    // 12 hours
    private static final int INTERVAL_HALF_A_DAY = (int) TimeUnit.HOURS.toMillis(12);

    /**
     * Private so the class is used only through its static methods.
     */
    private SyncManager() {
    }

    public static void scheduleDailySync(final Context context) {
        scheduleDailyWhenWifiAndCharging(context);
    }

    public static void syncAllNow(final Context context) {
        // When logged out nothing is started.
        if (APIAuthService.isLoggedIn(context)) {
            ConnectService.sync(context);
            InvoiceService.sync(context);
            PlansService.sync(context);
            DeviceSettingsService.sync(context);
            WorkspacesSyncService.sync(context);
            ActiveOnBoardingCheckService.start(context);
            UnverifiedPaymentService.sync(context);
            WorkspacesFilterSyncService.sync(context);
        }
    }

    public static void syncWorkspaces(final Context context) {
        WorkspacesSyncService.sync(context);
    }

    public static void syncWorkspacesFilters(final Context context) {
        WorkspacesFilterSyncService.sync(context);
    }

    public static void syncDeviceSettings(final Context context) {
        DeviceSettingsService.sync(context);
    }

    /**
     * Returns true only when no location is selected (-1) and a workspace sync was started; with a
     * selected location it does nothing and returns false.
     */
    public static boolean maybeSyncLocations(final Context context) {
        boolean shouldSync = false;
        int selectedLocationId = PersistenceUtil.getSelectedVenueLocationId(context);
        if (-1 == selectedLocationId) {
            WorkspacesSyncService.Companion.sync(context);
            shouldSync = true;
        }
        return shouldSync;
    }

    @SuppressLint("MissingPermission")
    private static void scheduleDailyWhenWifiAndCharging(final Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling first leaves a single SyncJob with these settings however often this is
        // called.
        js.cancel(SyncJob.JOB_ID);
        // Runs every 12 hours (43,200,000 ms), only while charging and on an unmetered network,
        // and stays scheduled across device reboots.
        JobInfo jobInfo = new JobInfo.Builder(SyncJob.JOB_ID, new ComponentName(context, SyncJob.class))
                .setPeriodic(INTERVAL_HALF_A_DAY)
                .setPersisted(true)
                .setRequiresCharging(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .build();
        js.schedule(jobInfo);
        Timber.tag("optix.jobs-scheduler").d("New daily job scheduled - " + SyncJob.TAG);
    }

    public static void cancelDailySync(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels every job of the app, including pending one-off PlansService runs, not just
        // SyncJob.
        js.cancelAll();
    }
}
