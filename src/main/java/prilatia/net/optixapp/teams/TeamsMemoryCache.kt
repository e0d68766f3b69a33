/*
 * Stores the team lists in the shared MemoryCache, one entry for each onlyAdmin flag, under the
 * keys "teams_admin" and "teams_all". Each saved list is stamped with the time from timeSource. A
 * read drops an entry that fails isValid against ONE_MINUTE and completes empty instead.
 * Invalidation removes both keys whichever list changed.
 */
package prilatia.net.optixapp.teams

import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.TimeSource

/**
 * Keeps the member's teams in memory; cached entries are valid for one minute.
 */
class TeamsMemoryCache(
    private val memory: MemoryCache,
    private val timeSource: TimeSource
) : TeamsLocalDataStore {

    companion object {
        private val ONE_MINUTE = TimeUnit.MINUTES.toMillis(1)
    }

    data class InMemoryOrganizations(val list: List<Organization>, val timestamp: Long)
        : MemoryCache.TimelyObject(timestamp)

    /**
     * A missing or stale entry gives a Flowable that emits nothing, which lets TeamRepository's
     * concat fall through to the network.
     */
    override fun getUserOrganizations(onlyAdmin: Boolean): Flowable<List<Organization>> =
            memory.get<InMemoryOrganizations>(key(onlyAdmin))
                    .filter { it.isValid(now, ONE_MINUTE) }
                    .map { it.list }
                    .toFlowable()

    override fun saveUserOrganizations(onlyAdmin: Boolean, organizations: List<Organization>) =
            memory.put(key(onlyAdmin), InMemoryOrganizations(organizations, now))

    /**
     * Drops both the full and the admin-only list.
     */
    override fun invalidate() {
        memory.remove(key(true))
        memory.remove(key(false))
    }

    private fun key(onlyAdmin: Boolean) = if (onlyAdmin) "teams_admin" else "teams_all"

    private val now get() = timeSource.currentTimeMillis()
}
