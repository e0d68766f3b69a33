/*
 * Drives a RecyclerView feed by handing view creation, view typing and binding to an
 * AdapterDelegatesManager that holds one delegate per feed view type, built in init by
 * AdapterDelegateFactory. The host wires click handling through the set...Listener methods, which
 * find delegates by view type or by class and attach listeners to them. Those lookups rely on the
 * init registration, which construction always completes first. List edits run through the
 * FeedAdapterModel defaults via super and are then reported to RecyclerView with matching notify
 * calls. Bound rows fade in until the first fade finishes or stopFadingAnimation is called, and
 * detached loading rows fade out.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.feed.model.ArticleClickListener
import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.BookingListClickListener
import prilatia.net.optixapp.feed.model.DateFeedItem
import prilatia.net.optixapp.feed.model.EventClickListener
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.ExploreClickListener
import prilatia.net.optixapp.feed.model.ExploreFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LoadingFeedItem
import prilatia.net.optixapp.feed.model.MessageClickListener
import prilatia.net.optixapp.feed.model.ProfileClickListener
import prilatia.net.optixapp.feed.model.ProfileFeedItem
import prilatia.net.optixapp.feed.model.VenueInfoFeedItem
import prilatia.net.optixapp.feed.model.VenueItemClickListener
import prilatia.net.optixapp.feed.model.WebsiteClickListener
import prilatia.net.optixapp.feed.model.WelcomeClickListener
import prilatia.net.optixapp.feed.model.WelcomeFeedItem

/**
 * context and userId are used only to build the delegate factory in init. The item-editing calls
 * made through super reach FeedAdapterModel, while this class adds the RecyclerView notifications.
 */
class FeedAdapter(context: Context, userId: Int, feedItems: List<FeedItem> = ArrayList()): RecyclerView.Adapter<RecyclerView.ViewHolder>(), FeedAdapterModel {

    /**
     * Holds the rows that getItemCount and getItemAt read.
     */
    override var feedItems: List<FeedItem> = feedItems

    /**
     * Once true, it stays true in this class, and every later bind skips the fade-in. It is set by
     * stopFadingAnimation and by the end of any fade-in animation.
     */
    private var stopFadeAnimation = false

    private val manager = AdapterDelegatesManager()
    /**
     * Base animation length in milliseconds, assigned in init. The fade-in waits half of it and
     * the fade-out lasts all of it.
     */
    private val DURATION: Long

    init {
        // Register one delegate per feed view type
        val factory = AdapterDelegateFactory(context, userId, this)
        // Fourteen delegates are registered, so each listener setter below can find its delegate.
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_VENUE_INFO))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_IMAGE))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_EVENT))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_ARTICLE))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_WEBSITE))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_MESSAGE))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_WELCOME))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_PROFILE))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_EXPLORE))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_BOOKINGS))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_DATE))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_FOOTER))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_LOADING))
        manager.addDelegate(factory.create(FeedAdapterModel.ITEM_TYPE_POST_TO_FEED))
        DURATION = 400L
    }

    fun setMessageListener(listener: MessageClickListener) {
        // Walks every registered delegate and sets the listener on each MessageFeedItemDelegate
        // instead of looking one up by view type. If none is registered, the call does nothing.
        manager.getDelegates()
                .filter { (_, adapterDelegate) -> adapterDelegate is MessageFeedItemDelegate }
                .forEach { (_, adapterDelegate) -> (adapterDelegate as MessageFeedItemDelegate).messageClickListener = listener}
    }

    fun setEventListener(func: (item: EventFeedItem) -> Unit) {
        // The cast throws ClassCastException if the delegate registered for the event type is not
        // an EventFeedItemDelegate. The lambda is wrapped in an EventClickListener object because
        // the delegate's field takes that interface.
        val delegate = manager.getDelegateOrThrow(FeedAdapterModel.ITEM_TYPE_EVENT) as EventFeedItemDelegate
        delegate.clickListener = (object : EventClickListener {
            override fun onEventClicked(eventItem: EventFeedItem) {
                func(eventItem)
            }
        })
    }

    fun setWebsiteListener(listener: WebsiteClickListener) {
        // Same class-based walk as setMessageListener: every WebsiteFeedItemDelegate gets the
        // listener.
        manager.getDelegates()
                .filter { (_, adapterDelegate) -> adapterDelegate is WebsiteFeedItemDelegate }
                .forEach { (_, adapterDelegate) -> (adapterDelegate as WebsiteFeedItemDelegate).clickListener = listener}
    }

    fun setArticleListener(func: (item: ArticleFeedItem) -> Unit) {
        val delegate = manager.getDelegateOrThrow(FeedAdapterModel.ITEM_TYPE_ARTICLE) as ArticleFeedItemDelegate
        delegate.clickListener = (object : ArticleClickListener {
            override fun onArticleClicked(articleItem: ArticleFeedItem) {
                func(articleItem)
            }
        })
    }

    fun setVenueSwitchListener(listener: VenueItemClickListener) {
        // The listener is passed straight through, with no wrapping.
        val delegate = manager.getDelegateOrThrow(FeedAdapterModel.ITEM_TYPE_VENUE_INFO) as VenueInfoDelegate
        delegate.clickListener = listener
    }

    fun setWelcomeListener(func: (item: WelcomeFeedItem) -> Unit) {
        val delegate = manager.getDelegateOrThrow(FeedAdapterModel.ITEM_TYPE_WELCOME) as WelcomeFeedItemDelegate
        delegate.clickListener = (object : WelcomeClickListener {
            override fun onWelcomeClicked(welcomeFeedItem: WelcomeFeedItem) {
                func(welcomeFeedItem)
            }
        })
    }

    fun setProfileListener(func: (item: ProfileFeedItem) -> Unit) {
        val delegate = manager.getDelegateOrThrow(FeedAdapterModel.ITEM_TYPE_PROFILE) as ProfileFeedItemDelegate
        delegate.clickListener = (object : ProfileClickListener {
            override fun onProfileClicked(profileFeedItem: ProfileFeedItem) {
                func(profileFeedItem)
            }
        })
    }

    fun setExploreListener(func: (item: ExploreFeedItem) -> Unit) {
        val delegate = manager.getDelegateOrThrow(FeedAdapterModel.ITEM_TYPE_EXPLORE) as ExploreFeedItemDelegate
        delegate.clickListener = (object : ExploreClickListener {
            override fun onExploreClicked(exploreFeedItem: ExploreFeedItem) {
                func(exploreFeedItem)
            }
        })
    }

    fun setBookingListListener(func: (item: BookingInfo) -> Unit) {
        // The listener goes on the delegate's nested bookingListAdapter, not on the delegate
        // itself, so it receives BookingInfo values from that inner list rather than feed items.
        val delegate = manager.getDelegateOrThrow(FeedAdapterModel.ITEM_TYPE_BOOKINGS) as BookingFeedItemDelegate
        delegate.bookingListAdapter.clickListener = (object : BookingListClickListener {
            override fun onBookingListClicked(bookingInfo: BookingInfo) {
                func(bookingInfo)
            }
        })
    }

    fun setOnCreatePostClickListener(listener: View.OnClickListener) {
        val delegate = manager.getDelegateOrThrow(FeedAdapterModel.ITEM_TYPE_POST_TO_FEED) as CreatePostFeedItemDelegate
        delegate.clickListener = listener
    }

    override fun clearItems() {
        super.clearItems()
        // The whole list is redrawn after the model clears, since no positions survive.
        notifyDataSetChanged()
    }

    fun setItems(newItems: List<FeedItem>, oldItems: List<FeedItem>, useDefaultAnimation: Boolean) {
        // With the flag off, this falls back to the one-argument setItems and oldItems is ignored.
        if (useDefaultAnimation) {
            super.setItems(newItems)

            // A shrinking or same-size list gets a full refresh. A growing one is reported as
            // changes over the old count plus insertions for the added rows.
            if (newItems.size <= oldItems.size) {
                notifyDataSetChanged()
            } else {
                // Example: old size 3 and new size 5 give changed range (0, 3), then inserted
                // range (3, 2). oldItems must be the list shown before this call, or these counts
                // won't match what RecyclerView holds.
                notifyItemRangeChanged(0, oldItems.size)
                notifyItemRangeInserted(oldItems.size, newItems.size - oldItems.size)
            }
        } else {
            setItems(newItems)
        }
    }

    override fun setItems(newItems: List<FeedItem>) {
        super.setItems(newItems)
        notifyDataSetChanged()
    }

    override fun addItem(newItem: FeedItem) {
        super.addItem((newItem))
        // Reports the insertion at index 1, not at 0 or the end. The rows on screen stay in step
        // only while the model's addItem puts the new item at index 1.
        notifyItemInserted(1)
    }

    override fun addItems(newItems: List<FeedItem>) {
        // The count is read before super.addItems grows the list, which makes it the first new
        // index: 4 rows plus 3 new ones gives inserted range (4, 3).
        val itemCount = itemCount
        super.addItems(newItems)
        notifyItemRangeInserted(itemCount, newItems.size)
    }

    override fun removeLastItem() {
        super.removeLastItem()
        // Read after removal, itemCount equals the removed index: 6 rows become 5, and row 5 is
        // reported gone.
        notifyItemRemoved(itemCount)
    }

    override fun removeFirstItem() {
        super.removeFirstItem()
        notifyItemRemoved(0)
    }

    override fun removeItemAt(position: Int) {
        // getItemAt returns null off either end, so at position 0 or the last index the else
        // branch runs.
        val previous = getItemAt(position - 1)
        val next = getItemAt(position + 1)
        // An item between two date headers would leave its header empty, so the header before it
        // is removed too. Example: with headers at 2 and 4 and the item at 3, the first call
        // removes the header at 2, the item shifts to 2, the second call removes it, and range (2,
        // 2) is reported.
        if (previous is DateFeedItem && next is DateFeedItem) {
            super.removeItemAt(position - 1)
            super.removeItemAt(position - 1)
            notifyItemRangeRemoved(position - 1, 2)
        }
        else {
            super.removeItemAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Forwards an empty payload list, so both bind paths go through the same manager call and
        // the same fade-in.
        manager.onBindViewHolder(holder, position, emptyList())
        setFadeInAnimation(holder.itemView, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        manager.onBindViewHolder(holder, position, payloads)
        setFadeInAnimation(holder.itemView, position)
    }

    fun getItemAt(position: Int): FeedItem? {
        val size = feedItems.size
        // Bounds-checked read: negative or too-large positions give null instead of an exception.
        return if (position < 0 || size <= position) null else feedItems[position]
    }

    /**
     * A first item of another type is rethrown as IllegalStateException, so callers rely on the
     * venue info row sitting at index 0.
     */
    fun getVenueInfoItem() = try {
        getItemAt(0) as VenueInfoFeedItem
    } catch (e: ClassCastException) {
        throw IllegalStateException("VenueInfo item is not the first element of the recycler view. Check order of elements.")
    }

    override fun getItemCount(): Int {
        return feedItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return manager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // Typing and holder creation go through the same manager, so the type returned here is the
        // one RecyclerView later hands to onCreateViewHolder.
        return manager.getItemViewType(position)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Only loading rows get an effect here; holders of other types pass through
        // setFadeOutAnimation unchanged.
        setFadeOutAnimation(holder)
    }

    fun stopFadingAnimation() {
        stopFadeAnimation = true;
    }

    private fun setFadeInAnimation(view: View?, position: Int) {
        val feedItem = getItemAt(position)
        // Skips loading rows, the venue info row, invisible date rows and a null view, and skips
        // every row once the flag is set.
        if (stopFadeAnimation || feedItem is LoadingFeedItem || feedItem is VenueInfoFeedItem || (feedItem is DateFeedItem && feedItem.isInvisibleFeed()) || view == null) {
            return
        }
        val anim = AlphaAnimation(0.0f, 1.0f)
        // With DURATION at 400, the view stays transparent for 200 ms and reaches full opacity at
        // 600 ms.
        anim.startOffset = DURATION / 2
        anim.duration = DURATION
        view.startAnimation(anim)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The first finished fade turns fade-in off for the whole adapter, so only the
                // rows bound before then animate.
                stopFadeAnimation = true
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    private fun setFadeOutAnimation(holder: RecyclerView.ViewHolder?) {
        // Matches only holders whose view type is the loading constant, that is, holders created
        // for loading rows.
        if (holder != null && holder.itemViewType == FeedAdapterModel.ITEM_TYPE_LOADING) {
            val anim = AlphaAnimation(1.0f, 0.0f)
            // Fades from opaque to transparent over the full 400 ms, with no start delay.
            anim.duration = DURATION
            val itemView = holder.itemView
            itemView?.startAnimation(anim)
        }
    }
}
