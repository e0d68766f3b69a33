package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose

/**
 *  If new subclasses extend [FeedItem] they MUST wrap parsing logic on [FeedItemDeserializer] class
 *  so that we can notify in case of corrupted feed item on API payload
 */
open class FeedItem(
        @Expose
        val created: Long = -1
)
