/*
 * Keeps feed pages in a MemoryCache under string keys built from the location, the page's starting
 * timestamp and its size, each stored with the time it was put. Page reads are filtered by a
 * five-minute age limit, while the per-location cached feed is returned at any age.
 */
package prilatia.net.optixapp.feed

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

class FeedMemoryCache(private val cache: MemoryCache, private val timeSource: TimeSource) : FeedLocalStorage {

    companion object {
        private val FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)
    }

    private fun now() = timeSource.currentTimeMillis()

    /**
     * Wraps a list with the store time that MemoryCache.TimelyObject uses for isValid.
     */
    data class InMemoryFeeds(
            val items: List<FeedItem>, val timestamp: Long
    ) : MemoryCache.TimelyObject(timestamp)

    override fun putFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int, items: List<FeedItem>) {
        cache.put(pageKey(locationId, lastItemTimestamp, limit), InMemoryFeeds(items, now()))
    }

    /**
     * A page is returned only for five minutes after it was stored. Otherwise the Maybe completes
     * empty.
     */
    override fun getFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int): Maybe<List<FeedItem>> =
            cache.get<InMemoryFeeds>(pageKey(locationId, lastItemTimestamp, limit))
                    .filter { value -> value.isValid(now(), FIVE_MINUTES) }
                    .map { value -> value.items }

    override fun putCachedFeeds(locationId: Int, items: List<FeedItem>) {
        // There is one slot per location, so each put replaces the previous cached feed.
        cache.put(cachedKey(locationId), InMemoryFeeds(items, now()))
    }

    override fun getCachedFeeds(locationId: Int): Maybe<List<FeedItem>> =
            cache.get<InMemoryFeeds>(cachedKey(locationId))
                    .map { value -> value.items }

    /**
     * For example location 42, first page of 10 gives "feeds_42_first_10".
     */
    private fun pageKey(locationId: Int, lastItemTimestamp: Long?, limit: Int) =
            "feeds_${locationId}_${lastItemTimestamp ?: "first"}_$limit"

    /**
     * The prefix differs from page keys, so "cached_feeds_42" can't clash with
     * "feeds_42_first_10".
     */
    private fun cachedKey(locationId: Int) = "cached_feeds_$locationId"
}
