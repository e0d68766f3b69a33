/*
 * Renders skeleton rows for a loading group inside GroupItemRecyclerView. The layout is chosen
 * from how many loading items the group holds, and binding starts the pulse animation on every
 * loader view of the holder.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.LoadingItem
import prilatia.net.optixapp.widgets.pulseLoader.PulseLoaderLayout

open class LoadingGroupItemAdapterDelegate(context: Context, private val items: List<LoadingItem>): GroupItemRecyclerView.GroupAdapterDelegate() {


    private val inflater = LayoutInflater.from(context)


    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // A single item gets the large layout, and any other count gets the small one. The three
        // LoadingItems in the homepage placeholders, for example, give small rows.
        if (itemCount()==1) {
            val largeView = inflater.inflate(R.layout.list_item_homepage_large_loading, parent, false)
             holder = LargeLoadingViewHolder(largeView)
        } else {
            val smallView = inflater.inflate(R.layout.list_item_homepage_loading, parent, false)
             holder = LoadingViewHolder(smallView)
        }
        return holder
    }

    /**
     * Position and payloads are not used, so every row of the group binds the same way. Holders of
     * any other type are left untouched.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        when (viewHolder) {
            is LargeLoadingViewHolder -> {
                viewHolder.titleTextView.startRefreshing()
            }
            is LoadingViewHolder -> {
                viewHolder.titleTextView.startRefreshing()
                viewHolder.loadingTitleTextView.startRefreshing()
                viewHolder.loadingSubTitleTextView.startRefreshing()
            }
        }
    }

    /**
     * This count sets both the number of rows and, in onCreateViewHolder, which layout is used.
     */
    override fun itemCount(): Int = items.size

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView : PulseLoaderLayout = itemView.findViewById(R.id.titleLoaderView)
        val loadingTitleTextView : PulseLoaderLayout = itemView.findViewById(R.id.loadingItemTitleLoaderView)
        val loadingSubTitleTextView : PulseLoaderLayout = itemView.findViewById(R.id.loadingItemSubTitleLoaderView)
    }
    class LargeLoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView : PulseLoaderLayout = itemView.findViewById(R.id.titleLoaderView)
    }

}
