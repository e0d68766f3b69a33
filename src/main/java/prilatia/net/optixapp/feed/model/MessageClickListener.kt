package prilatia.net.optixapp.feed.model

import android.view.View

/**
 * Taps on a post row. position is the row's adapter position; itemView is the tapped row, used for
 * the transition into the detail screen.
 */
interface MessageClickListener : FeedActionListener {
    fun onDetailClicked(position: Int, messageItem: MessageFeedItem, itemView: View)
    fun onUserClicked(position: Int, messageItem: MessageFeedItem)
    fun onLinkClicked(feedItem: FeedItem)
    fun onLikeClicked(position: Int, messageItem: MessageFeedItem)
    fun onDeletePostClicked(position: Int, messageItem: MessageFeedItem)
}
