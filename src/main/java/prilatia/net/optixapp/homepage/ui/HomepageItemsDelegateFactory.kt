/*
 * Chooses the adapter delegate that renders a homepage group's items, based on the group's
 * concrete class. Actions, articles, bookable and booking groups get their items plus this
 * factory's click listener, loading groups get only their items, and footer groups get only the
 * context.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.ArticlesGroup
import prilatia.net.optixapp.homepage.model.BookableGroup
import prilatia.net.optixapp.homepage.model.BookingGroup
import prilatia.net.optixapp.homepage.model.FooterGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.utilities.invalidArg

/**
 * The listener is passed to each delegate when it is created, so reassigning it affects only
 * delegates created afterwards. GroupAdapter reads this property again on each link click.
 */
class HomepageItemsDelegateFactory(override var itemClickListener: GroupItemRecyclerView.GroupItemClickListener?) : GroupItemRecyclerView.DelegateFactory {
    override fun createAdapterDelegate(context: Context, group: Group): GroupItemRecyclerView.GroupAdapterDelegate {
        val delegate: GroupItemRecyclerView.GroupAdapterDelegate
        if (group is ActionsGroup) {
            delegate = ActionGroupItemAdapterDelegate(context, group.items, itemClickListener)
        } else if (group is ArticlesGroup) {
            delegate = ArticleGroupItemAdapterDelegate(context, group.items, itemClickListener)
        } else if (group is BookableGroup) {
            delegate = BookableGroupItemAdapterDelegate(context, group.items, itemClickListener)
        } else if (group is BookingGroup) {
            delegate = BookingGroupItemAdapterDelegate(context, group.items, itemClickListener)
        } else if (group is LoadingGroup) {
            delegate = LoadingGroupItemAdapterDelegate(context, group.items)
        } else if (group is FooterGroup) {
            delegate = FooterGroupItemAdapterDelegate(context)
        } else {
            // invalidArg cannot return normally here, because delegate would otherwise be left
            // unassigned on this branch.
            invalidArg("Unsupported group type of ${group::class.java}")
        }

        return delegate
    }
}
