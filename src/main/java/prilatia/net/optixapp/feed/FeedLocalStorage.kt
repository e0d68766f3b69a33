package prilatia.net.optixapp.feed

import io.reactivex.Maybe

import prilatia.net.optixapp.feed.model.FeedItem

/**
 * Interface for a class managing the local storage of feeds.
 */
interface FeedLocalStorage {

    /**
     * Puts the given list of feed items into the storage.
     */
    fun putFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int, items: List<FeedItem>)

    /**
     * Gets the list of feed items from the storage for the given location, timestamp and limit.
     */
    fun getFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int): Maybe<List<FeedItem>>

    /**
     * Puts the given list of feed items into a different cache for the given location.
     */
    fun putCachedFeeds(locationId: Int, items: List<FeedItem>)

    /**
     * Gets the list of feed items from the cache for the given location.
     */
    fun getCachedFeeds(locationId: Int): Maybe<List<FeedItem>>

}
