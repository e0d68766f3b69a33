package prilatia.net.optixapp.feed.model

/**
 * Dummy class
 */
class FooterFeedItem : FeedItem()
