/*
 * Shows the Community tab's groups for the selected location and routes item clicks to profiles or
 * deep links. Each load reads the selected location once, then shows the cached groups followed by
 * the server's, replacing the list on every emission. Loading placeholders appear only until
 * groups have been shown, unless a refresh forces them. Loads start in onStart and on
 * pull-to-refresh and are disposed in onStop, and a scroll state passed to instance() is restored
 * after the view is created.
 */
package prilatia.net.optixapp.connect.ui

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.fragments.MainNavigationFragment
import prilatia.net.optixapp.homepage.model.ActionItem
import prilatia.net.optixapp.homepage.model.ArticleItem
import prilatia.net.optixapp.homepage.model.GroupItem
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.model.LoadingItem
import prilatia.net.optixapp.homepage.model.ProfileItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.homepage.ui.GroupRecyclerView
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

/**
 * The Community tab: the groups of members, teams and calls to action of the selected location.
 * The groups kept in memory show first, then the server's.
 */
class ConnectFragment : MainNavigationFragment(), GroupItemRecyclerView.GroupItemClickListener {

    override val pageTitleResId: Int get() = R.string.main_navigation_item_3_title
    override val navigationId: Int get() = R.id.navigation_icon_3

    @Inject lateinit var connectRepo: ConnectRepository
    @Inject lateinit var venueRepo: VenueRepository

    private val disposable = CompositeDisposable()
    private lateinit var groupRecyclerView: GroupRecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * Set once groups were shown, so later loads keep them on screen instead of placeholders.
     */
    private var contentShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injected here so that connectRepo and venueRepo are set before onStart loads content.
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_connect, container, false)

        // A tab that is shown again with its scroll state skips the loading placeholders.
        contentShown = arguments?.getParcelable<Parcelable>(EXTRA_SCROLL_STATE_KEY) != null

        groupRecyclerView = rootView.findViewById(R.id.recyclerView)
        // The factory gets this fragment as the click listener for the items it binds.
        groupRecyclerView.registerGroupItemDelegateFactory(ConnectAdapterDelegatesFactory(this))
        if (contentShown) {
            // Stops the fade animation when the tab comes back with a saved scroll state.
            groupRecyclerView.stopFadingAnimation()
        }

        refreshLayout = rootView.findViewById(R.id.refreshLayout)
        // Passes false, so once groups have been shown a pull-to-refresh keeps them on screen
        // instead of placeholders.
        refreshLayout.setOnRefreshListener { loadConnectContent(false) }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val scrollState = arguments?.getParcelable<Parcelable>(EXTRA_SCROLL_STATE_KEY)
        // Posted so that the restore runs after the current layout pass instead of during view
        // creation.
        groupRecyclerView.post { groupRecyclerView.layoutManager?.onRestoreInstanceState(scrollState) }
    }

    override fun onStart() {
        super.onStart()
        loadConnectContent(false)
    }

    override fun onStop() {
        super.onStop()
        // clear() disposes running loads so their callbacks don't touch the views after stop, and
        // leaves the container usable for the next onStart.
        disposable.clear()
    }

    /**
     * Null when the list has no layout manager.
     */
    override fun getCurrentScrollState(): Parcelable? = groupRecyclerView.layoutManager?.onSaveInstanceState()

    override fun refreshContent(forceLoading: Boolean) {
        loadConnectContent(forceLoading)
    }

    private fun loadConnectContent(forceLoading: Boolean) {
        // The placeholders are two loading groups with three items each.
        if (!contentShown || forceLoading) {
            groupRecyclerView.setGroups(listOf(
                    LoadingGroup(items = listOf(LoadingItem(), LoadingItem(), LoadingItem())),
                    LoadingGroup(items = listOf(LoadingItem(), LoadingItem(), LoadingItem()))))
        }

        // firstOrError takes the location selected at this moment; a source that completes without
        // one fails the load with NoSuchElementException. concat subscribes to the server request
        // only after the cached stream completes, so cached groups, if any, show first and the
        // server's then replace them.
        disposable.add(venueRepo.getSelectedLocationId()
                .firstOrError()
                .toFlowable()
                .flatMap { locationId ->
                    Flowable.concat(connectRepo.getCachedConnectContent(locationId),
                            connectRepo.getConnectContent(locationId))
                }
                .observeOnMain()
                .logErrors()
                .subscribe(
                        { groups ->
                            groupRecyclerView.setGroups(groups)
                            refreshLayout.isRefreshing = false
                            // Set by the first emission, cached or remote, so later loads keep
                            // groups visible.
                            contentShown = true
                        },
                        { e ->
                            refreshLayout.isRefreshing = false
                            (activity as? GenericActivity)?.handleErrors(e, null)
                        }))
    }

    override fun onGroupItemClicked(item: GroupItem) {
        when (item) {
            is ProfileItem -> {
                val member = item.member
                val organization = item.organization
                // A profile opens only when its type and the matching object agree; a member item
                // with no member does nothing.
                if (item.type == ProfileItem.TYPE_MEMBER && member != null) {
                    OptixNavUtils.Connect.showMemberProfile(context, member)
                } else if (item.type == ProfileItem.TYPE_ORGANIZATION && organization != null) {
                    OptixNavUtils.Organizations.showTeamProfilePage(context, organization.organizationId)
                }
            }
            is ActionItem -> item.linkTarget?.let { openSharedDeepLinks(it) }
            // An article opens its deep link when it has one, its web page otherwise.
            is ArticleItem -> {
                val linkTarget = item.link_target
                if (!linkTarget.isNullOrEmpty()) {
                    openSharedDeepLinks(linkTarget)
                } else if (!item.url.isNullOrEmpty()) {
                    openSharedDeepLinks(item.url)
                }
            }
        }
    }

    override fun onGroupDeepLinkClicked(linkUrl: String) {
        openSharedDeepLinks(linkUrl)
    }

    companion object {

        /**
         * Bundle key of the scroll state; whether a state is stored under it decides whether
         * placeholders are skipped.
         */
        private const val EXTRA_SCROLL_STATE_KEY = "scroll_y"

        @JvmStatic
        fun instance(scrollState: Parcelable?): ConnectFragment {
            val args = Bundle()
            // A null scroll state is stored as well and reads back as null, so a fresh tab shows
            // placeholders.
            args.putParcelable(EXTRA_SCROLL_STATE_KEY, scrollState)
            val fragment = ConnectFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
