package prilatia.net.optixapp.feed.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * An AdapterDelegatesManager contains a specific [FeedAdapterDelegate]s that manages a certain viewType.
 *
 * @see FeedAdapterDelegate
 */
class AdapterDelegatesManager {
    /**
     * Keyed by viewType. mutableMapOf keeps insertion order, and lookups by position depend on
     * that order.
     */
    private val delegates = mutableMapOf<Int, FeedAdapterDelegate>()

    /**
     * Adds a delegate to this AdapterDelegatesManager. The delegate internally will use the
     * supplied delegateId as its viewType.
     *
     * @param pair pair containing the delegateId and the delegate to be added
     */
    fun addDelegate(pair: Pair<Int, FeedAdapterDelegate>) {
        // A second delegate for the same viewType throws instead of silently replacing the first.
        if (delegates.containsKey(pair.first)) {
            throw IllegalArgumentException(
                    "This delegate is already registered for the view type ${pair.first}")
        }
        delegates.put(pair.first, pair.second)
    }

    /**
     * Removes one [FeedAdapterDelegate] that is already registered from
     * the list of adapters.
     *
     * @param delegate
     * The instance of the [FeedAdapterDelegate] to be removed.
     *
     * @return `true` if a value was removed or `false` if the specified
     * [FeedAdapterDelegate] was not removed from the list of adapters.
     */
    fun removeDelegate(delegate: FeedAdapterDelegate): Boolean =
            if (delegates.containsValue(delegate)) delegates.values.remove(delegate) else false

    /**
     * Finds first [FeedAdapterDelegate] that manages the item at this position and returns the viewType
     * [Int] associated with it.
     *
     * @return the viewType of the [FeedAdapterDelegate]
     */
    fun getItemViewType(position: Int): Int {
        // The first match in insertion order wins, so when several delegates accept the same item,
        // the order of addDelegate calls decides which one is used.
        delegates.forEach { if (it.value.isForViewType(position)) return it.key }
        throw IllegalArgumentException("No delegate matches item at position $position " +
                "in data source.")
    }

    fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
            getDelegateOrThrow(viewType).onCreateViewHolder(parent)

    fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payload: List<Any>) {
        // A null holder is ignored. The delegate is found by the holder's itemViewType, which is
        // the key returned from getItemViewType when the holder was created.
        holder?.let {
            val delegate = getDelegateOrThrow(it.itemViewType)
            delegate.onBindViewHolder(it, position, payload)
        }
    }

    /**
     * Returns a copy, so callers cannot add or remove registrations through it.
     */
    fun getDelegates(): Map<Int, FeedAdapterDelegate> = delegates.toMap()

    /**
     * Gets a specific [FeedAdapterDelegate] that manages a given viewType (which is the delegateId).
     *
     * @param viewType the view type the adapter is associated
     * @return the found [FeedAdapterDelegate],
     * @throws IllegalArgumentException if no delegate is associated with the given viewType.
     */
    fun getDelegateOrThrow(viewType: Int): FeedAdapterDelegate =
            delegates[viewType] ?: throw IllegalArgumentException(
                    "No delegate matches item type of $viewType")
}
