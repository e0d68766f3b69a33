/*
 * A JobIntentService that refreshes the desk and room workspace filters in the background. sync
 * queues the work under JOB_ID 1011. onHandleWork injects the repositories first, then waits on
 * the first result of each filter request with the flag set to true, desks first. Any throwable is
 * logged and swallowed, so a desk failure also skips the room refresh.
 */
package prilatia.net.optixapp.venue

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository

import timber.log.Timber

class WorkspacesFilterSyncService : JobIntentService() {

    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var venueRepository: VenueRepository

    override fun onHandleWork(intent: Intent) {
        PrilatiaApplication.appComponent(this).inject(this)
        try {
            venueRepository.getWorkspaceFilters(Workspace.BOOKING_TYPE_DESK, true).blockingFirst()
            venueRepository.getWorkspaceFilters(Workspace.BOOKING_TYPE_ROOM, true).blockingFirst()
        } catch (t: Throwable) {
            // log the error only
            Timber.e(t)
        }
    }

    companion object {
        private val JOB_ID = 1011

        @JvmStatic
        fun sync(context: Context) {
            JobIntentService.enqueueWork(context, WorkspacesFilterSyncService::class.java, JOB_ID, Intent(context, WorkspacesFilterSyncService::class.java))
        }
    }
}
