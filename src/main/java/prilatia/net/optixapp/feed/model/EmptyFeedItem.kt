/*
 * Item with no data of its own.
 */
package prilatia.net.optixapp.feed.model

class EmptyFeedItem: FeedItem()
