package prilatia.net.optixapp.teams

import io.reactivex.Flowable
import prilatia.net.optixapp.teams.model.Organization

/**
 * Local store of the signed-in member's teams. A read completes empty when nothing usable is held.
 */
interface TeamsLocalDataStore {

    fun getUserOrganizations(onlyAdmin: Boolean): Flowable<List<Organization>>

    fun saveUserOrganizations(onlyAdmin: Boolean, organizations: List<Organization>)

    fun invalidate()
}
