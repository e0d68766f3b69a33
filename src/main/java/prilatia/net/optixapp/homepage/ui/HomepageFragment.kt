/*
 * Fragment for the Home tab that wires a HomepageViewModel to a GroupRecyclerView and a
 * SwipeRefreshLayout. The view model is built in onCreateView, gets this fragment as its view in
 * onStart, is released in onStop, and answers through the show and open methods. Row taps reach
 * onGroupItemClicked and are routed by item class, either to the view model or straight to
 * navigation helpers. A scroll state given to instance() travels in the arguments bundle. It is
 * read twice: first to choose the restored path, then to put the list back where it was.
 */
package prilatia.net.optixapp.homepage.ui

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.fragments.MainNavigationFragment
import prilatia.net.optixapp.homepage.model.ActionItem
import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.ArticleItem
import prilatia.net.optixapp.homepage.model.BookingItem
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.GroupItem
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * The Home tab: the venue's homepage groups (actions, bookings, bookable spaces, articles), loaded
 * by HomepageViewModel, and the selected location's profile from the toolbar.
 */
class HomepageFragment : MainNavigationFragment(), HomepageLifecycle.View, GroupItemRecyclerView.GroupItemClickListener {

    override val pageTitleResId: Int get() = R.string.main_navigation_item_1_title
    override val navigationId: Int get() = R.id.navigation_icon_1

    /**
     * Filled by the inject call in onCreate. onCreateView reads venueRepo, bookingRepo and
     * userRepo, so injection must come first.
     */
    @Inject lateinit var beaconsRepo: BeaconsRepository
    @Inject lateinit var bookingRepo: BookingsRepository
    @Inject lateinit var venueRepo: VenueRepository
    @Inject lateinit var userRepo: UserRepository

    private lateinit var viewModel: HomepageLifecycle.ViewModel
    private lateinit var groupRecyclerView: GroupRecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any lateinit repository is read; reading one earlier would throw
        // UninitializedPropertyAccessException.
        PrilatiaApplication.appComponent(activity).inject(this)
        // Without this the framework does not call onCreateOptionsMenu, and the location profile
        // item never appears.
        setHasOptionsMenu(true)
    }

    /**
     * The Home tab adds the selected location's details to Home's toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_menu_homepage, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The location item is consumed here by returning true; every other item goes to the
        // superclass.
        if (item.itemId == R.id.action_location_profile) {
            viewModel.showSelectedVenueLocation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_homepage, container, false)

        // A tab that is shown again with its scroll state skips the loading placeholders.
        val scrollState = arguments?.getParcelable<Parcelable>(EXTRA_SCROLL_STATE_KEY)
        // The last argument is true only when a scroll state came in; instance(null), for example,
        // leads to false.
        viewModel = HomepageViewModel(venueRepo, bookingRepo, userRepo,
                PrilatiaApplication.instance(activity), scrollState != null)

        groupRecyclerView = rootView.findViewById(R.id.recyclerView)
        groupRecyclerView.registerGroupItemDelegateFactory(HomepageItemsDelegateFactory(this))
        if (scrollState != null) {
            groupRecyclerView.stopFadingAnimation()
        }

        refreshLayout = rootView.findViewById(R.id.refreshLayout)
        // A pull to refresh always passes false, while refreshContent forwards whatever flag its
        // caller gives.
        refreshLayout.setOnRefreshListener { viewModel.getHomepageGroups(false) }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val scrollState = arguments?.getParcelable<Parcelable>(EXTRA_SCROLL_STATE_KEY)
        // Posted to the view's message queue, so the layout manager receives the saved state after
        // the current setup has finished rather than during it.
        groupRecyclerView.post { groupRecyclerView.layoutManager?.onRestoreInstanceState(scrollState) }
    }

    override fun onStart() {
        super.onStart()
        // Attach and detach follow onStart and onStop, so the view model holds this view only
        // while the fragment is started.
        viewModel.onViewAttached(this)
    }

    override fun onStop() {
        super.onStop()
        viewModel.onViewDetached()
    }

    /**
     * Null when the list has no layout manager. Otherwise it is a snapshot of the same kind that
     * instance() stores and onActivityCreated restores.
     */
    override fun getCurrentScrollState(): Parcelable? = groupRecyclerView.layoutManager?.onSaveInstanceState()

    override fun refreshContent(forceLoading: Boolean) {
        viewModel.getHomepageGroups(forceLoading)
    }

    /**
     * When the host activity is not a GenericActivity, or is gone, the as? cast yields null and
     * the error is dropped without any message.
     */
    override fun showError(e: Throwable) {
        (activity as? GenericActivity)?.handleErrors(e, null)
    }

    override fun showCheckInError(e: Throwable) {
        showError(e)
    }

    /**
     * Puts the status on every check-in action and redraws only that action.
     */
    override fun showCheckInStatus(status: CheckIn, animate: Boolean) {
        showFullScreenRefresh(false)
        // The unchecked cast requires the list's adapter to be a GroupAdapter and throws
        // ClassCastException otherwise.
        val adapter = groupRecyclerView.adapter as GroupRecyclerView.GroupAdapter
        adapter.items.forEachIndexed { groupPosition, group ->
            if (group is ActionsGroup) {
                // Only ActionsGroup rows are scanned. Within them every TYPE_CHECK_IN item is
                // updated, so two such items give two notifications.
                group.items.forEachIndexed { itemPosition, item ->
                    if (item.type == ActionItem.TYPE_CHECK_IN) {
                        item.checkIn = status
                        if (animate) {
                            // The payload names the action's index inside its group. A check-in at
                            // index 1 of the group at position 0 gives notifyItemChanged(0,
                            // CheckInChangedPayload(1)), so the group's delegate can redraw just
                            // that action.
                            adapter.notifyItemChanged(groupPosition, ActionGroupItemAdapterDelegate.CheckInChangedPayload(itemPosition))
                        } else {
                            // Without animate, the whole group row is rebound from its updated
                            // items.
                            adapter.notifyItemChanged(groupPosition)
                        }
                    }
                }
            }
        }
    }

    override fun showFullScreenRefresh(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    override fun showHomepageGroups(groups: List<Group>) {
        groupRecyclerView.setGroups(groups)
    }

    override fun openSpacesListing(bookingSpecId: Int, bookingType: String) {
        OptixNavUtils.Bookings.planBooking(context, bookingSpecId, bookingType)
    }

    override fun openScheduleRoomBooking(bookingSpecId: Int) {
        OptixNavUtils.Bookings.openScheduleRoomBooking(context, bookingSpecId)
    }

    override fun openVenueProfile(venueLocation: VenueLocation) {
        OptixNavUtils.Venue.showVenueLocationProfile(context, venueLocation.locationId)
    }

    override fun openBookingScheduler(bookingSpecId: Int) {
        OptixNavUtils.Bookings.openScheduler(context, bookingSpecId)
    }

    override fun onGroupItemClicked(item: GroupItem) {
        // Items of a class or action type not listed here fall through and do nothing; a
        // call-to-action with no link target is ignored as well.
        when (item) {
            is ActionItem -> when (item.type) {
                ActionItem.TYPE_CHECK_IN -> viewModel.toggleCheckIn()
                ActionItem.TYPE_BOOK_DESK -> viewModel.bookDesk()
                ActionItem.TYPE_BOOK_ROOM -> viewModel.bookRoom()
                ActionItem.TYPE_BOOK_MEETING -> viewModel.scheduleRoom()
                ActionItem.TYPE_CALL_TO_ACTION -> item.linkTarget?.let { openSharedDeepLinks(it) }
            }
            // An article opens its deep link when it has one, its web page otherwise.
            is ArticleItem -> {
                val linkTarget = item.link_target
                if (!linkTarget.isNullOrEmpty()) {
                    openSharedDeepLinks(linkTarget)
                } else if (!item.url.isNullOrEmpty()) {
                    openSharedDeepLinks(item.url)
                }
            }
            is WorkspaceItem -> viewModel.prepareBookingScheduler(item)
            is BookingItem -> OptixNavUtils.Bookings.showBooking(context, item.booking, item.booking.bookingType)
        }
    }

    override fun onGroupDeepLinkClicked(linkUrl: String) {
        openSharedDeepLinks(linkUrl)
    }

    companion object {

        private const val EXTRA_SCROLL_STATE_KEY = "scroll_y"

        @JvmStatic
        fun instance(scrollState: Parcelable?): HomepageFragment {
            val args = Bundle()
            // A null scrollState is stored as null, so the new fragment reads no state and takes
            // the fresh-load path.
            args.putParcelable(EXTRA_SCROLL_STATE_KEY, scrollState)
            val fragment = HomepageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
