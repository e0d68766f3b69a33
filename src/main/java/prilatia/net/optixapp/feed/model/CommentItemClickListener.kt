/*
 * Reports a deleted comment by its adapter position, not by the item.
 */
package prilatia.net.optixapp.feed.model

interface CommentItemClickListener: FeedActionListener {
    fun onCommentItemDeleted(position: Int)
}
