/*
 * Holds homepage groups for each location in a MemoryCache, wrapped with the time they were
 * stored. Reads pass the cached value through TimelyObject.isValid with the current time and one
 * minute. When that check fails or nothing is cached, the Maybe completes empty.
 */
package prilatia.net.optixapp.homepage.data

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

class HomepageMemoryCache(private val cache: MemoryCache, private val timeSource: TimeSource) : HomepageLocalStorage {

    companion object {
        private val FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)
        private val ONE_MINUTES = TimeUnit.MINUTES.toMillis(1)
    }

    private fun now() = timeSource.currentTimeMillis()

    data class InMemoryHomepageGroups(
            val groups: List<Group>, val timestamp: Long
    ) : MemoryCache.TimelyObject(timestamp)

    override fun getGroups(locationId: Int): Maybe<List<Group>> = cache.get<InMemoryHomepageGroups>(key(locationId))
            .filter { value -> value.isValid(now(), ONE_MINUTES) }
            .map { value -> value.groups }


    override fun putGroups(locationId: Int, groups: List<Group>) {
        // The timestamp is taken at store time, so each put restarts the age check.
        cache.put(key(locationId), InMemoryHomepageGroups(groups, now()))
    }

    /**
     * Location 7 maps to "homepage_groups_7".
     */
    private fun key(locationId: Int) = "homepage_groups_$locationId"

}
