/*
 * A JobIntentService that refreshes the venue and, when a location is selected, its workspaces.
 * sync queues the work under JOB_ID 1002. onHandleWork injects the repositories, then waits on
 * getVenue(true) before it reads the selected location, so the venue loads first. Any error stops
 * the job silently, with nothing logged.
 */
package prilatia.net.optixapp.venue

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Optional

class WorkspacesSyncService : JobIntentService() {

    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var venueRepository: VenueRepository

    override fun onHandleWork(intent: Intent) {
        PrilatiaApplication.appComponent(this).inject(this)
        try {
            venueRepository.getVenue(true).blockingFirst()
            if(Optional.of(venueRepository.getSelectedVenueLocation().blockingGet()).isPresent)
                venueRepository.getWorkspaces(true).blockingFirst()
        } catch (t: Throwable) {
            // errors are ignored
        }
    }

    companion object {
        private val JOB_ID = 1002

        @JvmStatic
        fun sync(context: Context) {
            JobIntentService.enqueueWork(context, WorkspacesSyncService::class.java, JOB_ID, Intent(context, WorkspacesSyncService::class.java))
        }
    }
}
