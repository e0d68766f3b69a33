/*
 * Chooses the adapter delegate that renders a Group by matching on its runtime class and, for
 * profile groups, on its type string. The factory's click listener goes to the action, article and
 * profile delegates. Footer and loading delegates get none. Groups that match no case go to
 * invalidArg.
 */
package prilatia.net.optixapp.connect.ui

import android.content.Context
import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.ArticlesGroup
import prilatia.net.optixapp.homepage.model.FooterGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.model.ProfileGroup
import prilatia.net.optixapp.homepage.ui.ArticleGroupItemAdapterDelegate
import prilatia.net.optixapp.homepage.ui.FooterGroupItemAdapterDelegate
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.homepage.ui.LoadingGroupItemAdapterDelegate
import prilatia.net.optixapp.utilities.invalidArg

/**
 * The listener is a var, but each delegate receives the value current when it is created. A later
 * reassignment does not reach delegates already built.
 */
class ConnectAdapterDelegatesFactory(override var itemClickListener: GroupItemRecyclerView.GroupItemClickListener?) : GroupItemRecyclerView.DelegateFactory {

    override fun createAdapterDelegate(context: Context, group: Group): GroupItemRecyclerView.GroupAdapterDelegate {
        return when (group) {
            is ArticlesGroup -> ArticleGroupItemAdapterDelegate(context, group.items, itemClickListener)
            is ActionsGroup -> CallToActionItemAdapterDelegate(context, group.items, itemClickListener)
            is FooterGroup -> FooterGroupItemAdapterDelegate(context)
            is LoadingGroup -> LoadingGroupItemAdapterDelegate(context, group.items)
            is ProfileGroup -> {
                when (group.type) {
                    "profile-thumbnail" -> ProfileThumbnailsItemAdapterDelegate(context, group.items, itemClickListener)
                    "profile-card" -> ProfileCardsItemAdapterDelegate(context, group.items, itemClickListener)
                    "profile-list" -> ProfileListItemAdapterDelegate(context, group.items, itemClickListener)
                    else -> invalidArg("Unsupported group type of ${group.javaClass}")
                }
            }
            else -> invalidArg("Unsupported group type of ${group.javaClass}")
        }
    }
}
