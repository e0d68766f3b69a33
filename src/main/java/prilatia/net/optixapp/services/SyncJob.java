/*
 * Periodic job that only calls SyncManager.syncAllNow; returning false tells the scheduler the
 * work is finished once that call returns.
 */
package prilatia.net.optixapp.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import timber.log.Timber;

public class SyncJob extends JobService {

    public static final String TAG = "device-setting-sync-job";
    public static final int JOB_ID = 1;

    public SyncJob() {
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Timber.tag("optix.jobs-scheduler").d("App sync triggered!");
        SyncManager.syncAllNow(this);
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters job) {
        return false;
    }
}
