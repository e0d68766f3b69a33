/*
 * Holds the keys for analytics event params; FeedItemEventTracker puts FEED_ITEM_TYPE in its feed
 * events.
 */
package prilatia.net.optixapp.utilities.analytics

class Params {

    companion object {
        const val SPACE_TYPE = "space_type"
        const val REPORTED_ISSUE_TYPE = "report_issue_type"
        const val REPORTED_ISSUE_ITEM_ID = "reported_issue_item_id"

        const val FEED_ITEM_TYPE = "feed_item_type"
    }
}
