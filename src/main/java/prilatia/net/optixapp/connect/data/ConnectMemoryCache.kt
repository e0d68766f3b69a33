package prilatia.net.optixapp.connect.data

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

/**
 * In-memory store of the Community tab groups, one entry per location.
 */
class ConnectMemoryCache(private val cache: MemoryCache, private val timeSource: TimeSource) {

    companion object {
        private val FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)
    }

    private fun now() = timeSource.currentTimeMillis()

    data class InMemoryConnectGroups(
            val groups: List<Group>, val timestamp: Long
    ) : MemoryCache.TimelyObject(timestamp)

    /**
     * Completes empty when nothing is stored for the location or the entry is older than five minutes.
     */
    fun getConnectGroups(locationId: Int): Maybe<List<Group>> = cache.get<InMemoryConnectGroups>(key(locationId))
            .filter { value -> value.isValid(now(), FIVE_MINUTES) }
            .map { value -> value.groups }

    fun insertConnectGroups(locationId: Int, groups: List<Group>) {
        cache.put(key(locationId), InMemoryConnectGroups(groups, now()))
    }

    private fun key(locationId: Int) = "connect_groups_$locationId"
}
