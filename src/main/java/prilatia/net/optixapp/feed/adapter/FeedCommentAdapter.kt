/*
 * Shows feed comments in a RecyclerView, with the author's name, time, linkified message and
 * avatar on each row. Tapping the name or avatar opens that author's profile. Rows written by the
 * signed-in user get a popup menu, and its delete entry is reported through clickListener by
 * position. The add and remove methods never mutate comments in place: each builds a new list,
 * assigns it and then sends the matching notification.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.model.CommentItemClickListener
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.Person
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.utilities.OptixNavUtils

/**
 * When no user is passed, the authenticated user from APIAuthService is used, and a null user
 * means no row shows the menu.
 */
class FeedCommentAdapter(val context: Context, var comments: List<FeedComment> = emptyList(), val user: User? = APIAuthService.getAuthenticatedUser(context)): RecyclerView.Adapter<FeedCommentAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val avatarImageSize = context.dpToPx(40F).toInt()
    var clickListener: CommentItemClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = comments[position]
        holder.nameTextView.text = item.user?.getDisplayName()
        holder.nameTextView.setOnClickListener {
            openUserProfile(item.userId, item.user)
        }

        holder.timeTextView.text = item.getTimeReadable(context)
        holder.messageTextView.text = item.message
        // Web URLs are linkified again on every bind, and taps open a Chrome tab; returning true
        // marks the click as handled.
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.messageTextView)
                .setOnLinkClickListener { _, url ->
                    OptixNavUtils.openChromeTab(context, url)
                    true
                }

        // Clearing the image first stops a recycled holder from showing the previous row's avatar
        // while the new one loads.
        holder.avatarImageView.setImageResource(0)
        holder.avatarImageView.loadAvatar(item.avatarImageUrl(), avatarImageSize,
                item.user?.firstName, item.user?.surname, item.user?.getDisplayName() ?: "")

        holder.avatarImageView.setOnClickListener {
            openUserProfile(item.userId, item.user)
        }

        // If user is null, user?.userId is null and never equals the Int id, so the else branch
        // runs.
        when (item.userId) {
            user?.userId -> {
                holder.moreButton.visibility = View.VISIBLE
                val mPopupMenu = PopupMenu(context, holder.moreButton)

                val menuInflater = mPopupMenu.menuInflater
                menuInflater?.inflate(R.menu.popup_menu_feed_comment_item, mPopupMenu.menu)

                holder.moreButton.setOnClickListener {
                    mPopupMenu.show()
                }

                mPopupMenu.setOnMenuItemClickListener {
                    // A row that was removed or not yet laid out has no position, so the tap is
                    // consumed without reporting any index.
                    if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnMenuItemClickListener true
                    // The delete entry is matched by its title text, not by its menu item id.
                    if (it.title == context.getString(R.string.FeedDetail_comment_item_delete)) {
                        clickListener?.onCommentItemDeleted(holder.adapterPosition)
                    }
                    true
                }

            }
            else -> {
                // INVISIBLE keeps the button's space, and the empty listener replaces any popup
                // listener left on a recycled holder.
                holder.moreButton.visibility = View.INVISIBLE
                holder.moreButton.setOnClickListener {

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            = ViewHolder(inflater.inflate(R.layout.feed_list_item_comment, parent, false))

    override fun getItemCount() = comments.size

    /**
     * Prepends the new comments: with 3 existing and 2 new, the list is the 2 new followed by the
     * 3 old, and positions 0 to 1 are reported as inserted.
     */
    fun addLatestItems(newComments: List<FeedComment>) {
        val tempList = ArrayList<FeedComment>()
        tempList.addAll(newComments)
        tempList.addAll(this.comments)
        comments = tempList
        notifyItemRangeInserted(0, newComments.size)
    }

    /**
     * Appends the new comments: with 3 existing and 2 new, the list holds 5 and the insertion
     * starts at 5 - 2 = 3.
     */
    fun addOldItems(newComments: List<FeedComment>) {
        val tempList = ArrayList<FeedComment>()
        tempList.addAll(this.comments)
        tempList.addAll(newComments)
        comments = tempList
        notifyItemRangeInserted(comments.size - newComments.size, newComments.size)
    }

    /**
     * Copies the list before removing so the old list is left untouched, then rebinds every row.
     */
    fun removeItem(position: Int) {
        val tempList = ArrayList<FeedComment>()
        tempList.addAll(this.comments)
        tempList.removeAt(position)
        comments = tempList
        notifyDataSetChanged()
    }

    /**
     * Builds a minimal User for the profile screen, and a null person gives empty names and
     * memberId 0.
     */
    private fun openUserProfile(userId: Int, person: Person?){
        val user = User(userId)
        user.firstname = person?.firstName ?: ""
        user.lastname = person?.surname ?: ""
        user.memberId = person?.memberId ?: 0
        OptixNavUtils.Connect.showMemberProfile(context, user)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        val avatarImageView = itemView.findImageView(R.id.avatarImageView)
        val nameTextView = itemView.findTextView(R.id.nameTextView)
        val timeTextView = itemView.findTextView(R.id.timeTextView)
        val messageTextView = itemView.findTextView(R.id.messageTextView)
        val moreButton: ImageButton = itemView.findViewById(R.id.moreButton)

    }
}
