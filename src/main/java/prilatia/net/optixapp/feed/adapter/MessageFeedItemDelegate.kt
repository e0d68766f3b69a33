/*
 * Renders message entries of a feed list: isForViewType claims positions whose item is a
 * MessageFeedItem, onCreateViewHolder inflates the basic card, and onBindViewHolder fills in
 * author, text, avatar, like, comment and pin state. Taps on the like button, card, text, avatar,
 * name, links and the popup menu are forwarded to messageClickListener. Each handler first checks
 * that the holder still has an adapter position. A full bind sets the like state without
 * animation, while a partial bind carrying LikedMessage or UnlikedMessage payloads animates the
 * change. The comment feature flag is read once and controls both comment visibility and whether
 * the detail and user clicks are wired.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.MessageClickListener
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.LikeView

open class MessageFeedItemDelegate(feed: FeedAdapterModel, val context: Context, val userId: Int) : FeedAdapterDelegate(feed) {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Converted from 40dp to pixels once and reused as the target size for every avatar load.
     */
    private val avatarImageSize = AppUtil.dpToPixel(40f)
    var messageClickListener: MessageClickListener? = null


    /**
     * Evaluated once when the delegate is built, so binding and the listener wiring in
     * ViewHolder's init both see the same value for the delegate's lifetime.
     */
    private val showComments = Features.with(context).hasFeature("feature.comment_to_post")

    override fun isForViewType(position: Int): Boolean = (itemAt(position) is MessageFeedItem)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
            ViewHolder(inflater.inflate(R.layout.feed_list_item_basic, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {

        (holder as ViewHolder).apply {
            val item = itemAt(position) as MessageFeedItem

            nameTextView.text = item.author.getDisplayName()
            timeTextView.text = item.getTimeReadable(context)
            subTitleTextView.text = item.author.getDisplaySubtitle()
            messageTextView.text = item.message
            // The overflow button, and with it the delete popup, appears only when the signed-in
            // userId matches the post's author.
            showMoreBtn.visibility = if (userId == item.author.userId) View.VISIBLE else View.GONE

            // Linkify runs again on every bind because the text was just replaced. The listener
            // reads adapterPosition at click time rather than the bound position, because the
            // holder may have moved since binding. Returning true marks the link click as handled.
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, messageTextView).setOnLinkClickListener { _, url ->
                OptixNavUtils.openChromeTab(context, url)
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    messageClickListener?.onLinkClicked(itemAt(adapterPosition))
                }
                true
            }

            // Clears the image a recycled holder showed before, so another author's avatar does
            // not stay visible while the new one loads.
            imageView.setImageResource(0)
            // A bitmap already held by the item wins; only without one is the avatar loaded from
            // its URL at avatarImageSize.
            if (item.getAvatarBitmap() != null)
                imageView.setImageBitmap(item.getAvatarBitmap())
            else
                imageView.loadAvatar(item.getAvatarUrl(), avatarImageSize, item.author.firstName, item.author.surname)

            bindLikedItem(holder, item.liked, item.likeCount, payloads)

            if (showComments) {
                commentView.visibility = View.VISIBLE
                commentTextView.visibility = View.VISIBLE
                commentTextView.text = item.commentCount.toString()
            } else {
                // INVISIBLE rather than GONE keeps the views' space, so cards are laid out the
                // same whether or not comments are enabled.
                commentView.visibility = View.INVISIBLE
                commentTextView.visibility = View.INVISIBLE
            }

            if (item.isPinned) {
                pinnedImageView.visibility = View.VISIBLE
            } else {
                pinnedImageView.visibility = View.GONE
            }
        }
    }

    /**
     * The count is clamped at zero, so a likeCount of -1 shows "0". With payloads, only the
     * animations run. If both marker types are present, like animates and then unlike. Non-empty
     * payloads with neither marker leave the like view as it was.
     */
    private fun bindLikedItem(holder: ViewHolder, liked: Int, likeCount: Int, payloads: List<Any>) {
        holder.apply {
            likeTextView.text = if (likeCount < 0) "0" else likeCount.toString()
            if (payloads.isNotEmpty()) {
                val likePayload = payloads.firstOrNull{it is LikedMessage}
                if (likePayload != null) {
                    animateToLike(holder)
                }
                val unlikePayload = payloads.firstOrNull{it is UnlikedMessage}
                if (unlikePayload != null) {
                    animateToUnLike(holder)
                }
            } else {
                // Any value other than MessageFeedItem.LIKED shows the unliked state.
                if (liked == MessageFeedItem.LIKED)
                    likeView.like(false)
                else
                    likeView.unlike(false)
            }
        }
    }

    private fun animateToLike(holder: ViewHolder) {
        holder.apply {
            likeView.like(true)
        }
    }

    private fun animateToUnLike(holder: ViewHolder) {
        holder.apply {
            likeView.unlike(true)
        }
    }

    /**
     * Payload markers for partial rebinds; bindLikedItem checks only their type, never their
     * contents.
     */
    class LikedMessage
    class UnlikedMessage

    /**
     * Declared inner so its listeners can reach the delegate's messageClickListener, itemAt,
     * showComments and context.
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CardView = itemView.findViewById<CardView>(R.id.cardView)
        val messageContentView: View = itemView.findViewById<View>(R.id.messageContent)
        val nameTextView = itemView.findTextView(R.id.nameTextView)
        val timeTextView = itemView.findTextView(R.id.timeTextView)
        val subTitleTextView = itemView.findTextView(R.id.subtitleTextView)
        val imageView: CircleImageView = itemView.findViewById<CircleImageView>(R.id.avatarImageView)
        val messageTextView = itemView.findTextView(R.id.messageTextView)
        val likeView: LikeView = itemView.findViewById<LikeView>(R.id.likeButton)
        val likeTextView = itemView.findTextView(R.id.likeNumberTextView)
        val showMoreBtn: ImageView = itemView.findViewById<ImageView>(R.id.buttonMore)
        val commentView: ImageView = itemView.findViewById<ImageView>(R.id.commentButton)
        val commentTextView = itemView.findTextView(R.id.commentNumberTextView)
        val pinnedImageView: ImageView = itemView.findViewById<ImageView>(R.id.pinnedImageView)

        /**
         * Listeners are attached once per holder, not per bind, so each one resolves its item from
         * adapterPosition when clicked. Like and overflow clicks are always wired. Detail and user
         * clicks are wired only when showComments is true.
         */
        init {
            likeView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    messageClickListener?.onLikeClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem)
                }
            }

            if (showComments) {
                cardView.setOnClickListener {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        messageClickListener?.onDetailClicked(adapterPosition,
                                itemAt(adapterPosition) as MessageFeedItem, itemView)
                    }
                }

                messageTextView.setOnClickListener {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        messageClickListener?.onDetailClicked(adapterPosition,
                                itemAt(adapterPosition) as MessageFeedItem, itemView)
                    }
                }

                imageView.setOnClickListener {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        messageClickListener?.onUserClicked(adapterPosition,
                                itemAt(adapterPosition) as MessageFeedItem)
                    }
                }

                nameTextView.setOnClickListener {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        messageClickListener?.onUserClicked(adapterPosition,
                                itemAt(adapterPosition) as MessageFeedItem)
                    }
                }
            }

            showMoreBtn.setOnClickListener {
                showPopup(it)
            }
        }

        internal fun showPopup(anchor: View) {
            // The popup is created fresh on each tap, anchored to the tapped view.
            val popup = PopupMenu(context, anchor)
            popup.inflate(R.menu.popup_menu_feed_item)
            // The handler ignores which menu entry was chosen, so any selection reports
            // onDeletePostClicked for the current position.
            popup.setOnMenuItemClickListener { _ ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    messageClickListener?.onDeletePostClicked(adapterPosition,
                            itemAt(adapterPosition) as MessageFeedItem)
                }
                true
            }
            popup.show()
        }
    }
}
