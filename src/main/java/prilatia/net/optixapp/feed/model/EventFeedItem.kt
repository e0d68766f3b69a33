/*
 * Event post in the feed. It takes all of its data through MessageFeedItem and adds only a
 * formatted time range. The start and end of that range come from the first attachment.
 */
package prilatia.net.optixapp.feed.model

import android.content.Context

import prilatia.net.optixapp.utilities.AppUtil

class EventFeedItem(postId: Int,
                    message: String,
                    created: Long,
                    attachments: List<FeedAttachment>,
                    author: Person,
                    liked: Int,
                    likeCount: Int,
                    commentCount: Int,
                    pinned: Int) : MessageFeedItem(postId,
                                                   message,
                                                   created,
                                                   attachments,
                                                   author,
                                                   liked,
                                                   likeCount,
                                                   commentCount,
                                                   pinned) {

    /**
     * getOrNull(0) makes both dates null when there are no attachments, so AppUtil gets nulls
     * instead of this throwing; only the first attachment is read.
     */
    fun getEventTimeString(context: Context): String = AppUtil.dateStringStartTimeToEndTime(context,
                                                                                    attachments.getOrNull(0)?.getStartDate(),
                                                                                    attachments.getOrNull(0)?.getEndDate())
}
