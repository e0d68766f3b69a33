/*
 * Shows the rooms or desks that can be booked for one booking spec, with a row of filter chips
 * above the list, and passes the user's choices on to a view model. The host activity sends filter
 * values through the setFilter overloads. Each overload stores them in this fragment's fields,
 * works out endTimeInSecond, asks the view model to load availability and rebuilds the chips. The
 * view model replies through the ResourceListingLifecycle.View callbacks, which either replace the
 * adapter or show a warning panel in place of the list. Row taps, favourite toggles and chip taps
 * go back to the view model or open filter dialogs and booking screens, and the results of those
 * screens can start another load. Injection in onCreate must come before the view model is built
 * in onActivityCreated, and onDestroy detaches the view model.
 */
package prilatia.net.optixapp.bookings.resource

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator

import com.google.android.flexbox.FlexboxLayout

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingScheduler
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity
import prilatia.net.optixapp.bookings.desk.DeskListingListAdapter
import prilatia.net.optixapp.bookings.desk.SingleDeskBookingConfirmationActivity
import prilatia.net.optixapp.bookings.filter.BookingCapacityFilterFragment
import prilatia.net.optixapp.bookings.filter.BookingMoreFilterFragment
import prilatia.net.optixapp.bookings.filter.BookingTimeFilterFragment
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.rx.DelayedSwipeRefresh
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.DividerItemDecoration
import prilatia.net.optixapp.widgets.SpaceItemDecoration
import prilatia.net.optixapp.widgets.WarningMessageLayout

import timber.log.Timber

/**
 * Serves as the lifecycle view, the swipe-refresh listener, the room adapter's favourite callback
 * and the chip listener, so all of those sources call straight into this fragment.
 */
class ResourceListingFragment : Fragment(), ResourceListingLifecycle.View,
        SwipeRefreshLayout.OnRefreshListener,  RoomListingListAdapter.AdapterCallback,
        ChipView.ChipActionListener {

    companion object {
        @JvmField
        var FILTER_TYPE: String = "filter_type"

        /**
         * Puts the booking spec id and the filter type into the arguments; onActivityCreated
         * passes these arguments unchanged to the view model.
         */
        @JvmStatic
        fun newInstance(bookingSpecId: Int, type: FilterType): ResourceListingFragment {
            val args = Bundle()
            args.putInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)
            args.putSerializable(FILTER_TYPE, type)
            val fragment = ResourceListingFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Equals the -1 that durationMinutes starts with, meaning no duration chosen.
         */
        @JvmField
        val DEFAULT_DURATION = -1
        /**
         * A capacity of one counts as no capacity filter, because buildFlexLayout marks the
         * capacity chip as selected only above 1.
         */
        @JvmField
        var DEFAULT_CAPACITY = 1

        /**
         * Request code for the room scheduler screen; onActivityResult uses it only to read a
         * favourite id.
         */
        @JvmField
        var BOOKING_SCHEDULER_RESULT_CODE = 1001
        /**
         * Request code for the desk confirmation screen, whose result can carry both a favourite
         * id and the cancel-booking hint.
         */
        private var RESULT_CODE_DESK_BOOKING_ACTIVITY = 368
    }

    /**
     * Turns a tapped row into its adapter position. findContainingViewHolder gives null for a view
     * outside the list, and adapterPosition is NO_POSITION (-1) while the list is changing, so the
     * check rejects both. It also rejects a position past the end of workspaces, for example 5
     * when only 3 items are held.
     */
    private val clickListener = View.OnClickListener { view ->
        val position: Int = recyclerView.findContainingViewHolder(view)?.adapterPosition ?: RecyclerView.NO_POSITION
        if (position >= 0 && workspaces.size - 1 >= position) {
            viewModel?.confirmResourceSelection(workspaces[position])
        }
    }

    /**
     * Built once, the first time the desk branch of refreshAdapter needs it; reusing one instance
     * lets removeItemDecoration find it before it is added again.
     */
    private val itemDivider: DividerItemDecoration by lazy {
        DividerItemDecoration(ContextCompat.getDrawable(recyclerView.context, R.drawable.list_divider))
    }

    /**
     * Start of the search in epoch seconds, -1 while unset; the desk math (endTimeInSecond -
     * startTime) / 60 depends on both values being in seconds.
     */
    private var startTime = -1
    private var endTimeInSecond = -1
    /**
     * -1 means no duration; the desk branch of setFilter recomputes it only when it is already
     * set.
     */
    private var durationMinutes = -1
    private var capacity = DEFAULT_CAPACITY
    /**
     * True while the start (and, on the next field, the end) is a default rather than a user
     * choice; buildFlexLayout picks the time chip text from these two flags, and
     * getPreviousStartMinute ignores a default start.
     */
    private var defaultStartTime = true
    private var defaultEndTime = true
    /**
     * Nullable, but only the value false counts: buildFlexLayout counts a price filter only when
     * defaultPriceRange == false.
     */
    private var defaultPriceRange: Boolean? = true
    private var amenities: ArrayList<Int>? = null
    private var lowHourlyPrice: Int? = null
    private var highHourlyPrice: Int? = null
    private var searchTitle: String? = null
    /**
     * Both null and false mean there is no favourites-only filter; resetValues stores false.
     */
    private var onlyFavorite: Boolean? = null

    /**
     * Copies the filter fields onto another instance so that it shows the same filters. startTime
     * is not copied, so the target keeps its own start, and the target shares the same amenities
     * list object.
     */
    fun copyValues(fragment: ResourceListingFragment) {
        fragment.endTimeInSecond = endTimeInSecond
        fragment.durationMinutes = durationMinutes
        fragment.capacity = capacity
        fragment.defaultStartTime = defaultStartTime
        fragment.defaultEndTime = defaultEndTime
        fragment.amenities = amenities
        fragment.lowHourlyPrice = lowHourlyPrice
        fragment.highHourlyPrice = highHourlyPrice
        fragment.searchTitle = searchTitle
        fragment.defaultPriceRange = defaultPriceRange
        fragment.onlyFavorite = onlyFavorite
    }

    /**
     * Resets every filter field to its unset value but does not reload or rebuild the chips; the
     * screen changes only when a setFilter call follows.
     */
    fun resetValues() {
        startTime= -1
        endTimeInSecond= -1
        durationMinutes= -1
        capacity= DEFAULT_CAPACITY
        defaultStartTime= true
        defaultEndTime= true
        amenities= null
        lowHourlyPrice = null
        highHourlyPrice = null
        searchTitle = null
        defaultPriceRange = true
        onlyFavorite = false
    }

    /**
     * Gives the start as AppUtil.getDayMinutes of startTime, but only when a start is stored and
     * was picked by the user; otherwise it returns null.
     */
    fun getPreviousStartMinute(context: Context): Int? {
        return when {
            startTime!=-1 && !defaultStartTime -> AppUtil.getDayMinutes(context, startTime)
            else -> null
        }
    }

    /**
     * Any type other than desk, including a missing view model or spec, falls back to room, so
     * room handling is the default across the fragment.
     */
    private val workspaceType: String
             get() = if (viewModel?.getBookingSpec()?.bookingType
                     == Workspace.BOOKING_TYPE_DESK) Workspace.BOOKING_TYPE_DESK else Workspace.BOOKING_TYPE_ROOM

    /**
     * Filled by the injection in onCreate; they must be set before onActivityCreated passes them
     * to the view model, or reading a lateinit field throws.
     */
    @Inject lateinit var app: PrilatiaApplication
    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var bookingsRepository: BookingsRepository

    /**
     * Null until onActivityCreated, and still null if building it throws; in that case every
     * viewModel?. call does nothing while the activity finishes.
     */
    private var viewModel: ResourceListingLifecycle.ViewModel? = null

    private var sessionExpired: Boolean = false    //  This is to avoid spin error-restart when showing session expired
    /**
     * Only the first expiry error opens a dialog. The flag stays set until the user presses OK,
     * which clears it and goes back to home with the stack cleared. While the flag is set,
     * showSchedulerWarning and showAvailabilityError do nothing, so no other panel or dialog
     * competes with this one.
     */
    override fun restartSession(ex: BookingSpecExpiredException) {
        if (!sessionExpired) {
            sessionExpired = true

            Timber.e(ex, "Booking session expired")

            ApiErrorDialogUtil(
                    activity as GenericActivity,
                    999,
                    "Booking session expired",
                    "Your booking session has expired. Please start your booking again.",
                    "",
                    ApiErrorDialogButton(getString(R.string.apiError_OK)) {
                        sessionExpired = false
                        OptixNavUtils.navigateBackToHomeAndClearTop(context)
                    })
        }
    }

    /**
     * Bound in onCreateView; any method that touches these before then throws.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var warningMessageLayout: WarningMessageLayout
    private lateinit var delayedSwipeRefresh: DelayedSwipeRefresh
    private lateinit var flexboxLayout: FlexboxLayout

    /**
     * The last list given by the view model; clickListener indexes into it, so it must match the
     * order of the adapter's items.
     */
    internal var workspaces: List<AvailableResourceListItem> = emptyList()

    /**
     * Set from the desk booking result and used up once in onResume.
     */
    private var hintCancelBooking = false
    /**
     * Favourite id returned by a booking screen, -1 when there is none; any value above -1 causes
     * a reload after the result.
     */
    private var workspaceIdPendingFavorite = -1

    /*
    * Fragment life-cycle
    */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first because onActivityCreated reads the lateinit fields.
        super.onCreate(savedInstanceState)
        PrilatiaApplication
                .appComponent(activity)
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_room_listing_list, container, false)
        flexboxLayout = view.findViewById(R.id.flexboxLayout) as FlexboxLayout
        recyclerView = view.findViewById(R.id.workspaceListView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(SpaceItemDecoration(dpToPx(4f), 0))

        // Turns off nested scrolling, so the list does not pass scroll gestures on to a scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)

        val swipeRefreshLayout = view.findViewById(R.id.swiperefresh) as SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setProgressViewEndTarget(false, AppUtil.dpToPixel(120f))
        // setRefreshing drives the spinner through this wrapper rather than through the layout
        // directly.
        delayedSwipeRefresh = DelayedSwipeRefresh.from(swipeRefreshLayout, 300, 800)

        // Starts empty, so clickListener's bounds check rejects taps until data arrives.
        workspaces = ArrayList()
        warningMessageLayout = view.findViewById(R.id.warningMessageLayout) as WarningMessageLayout
        // Stays hidden until a warning or an error shows it.
        warningMessageLayout.visibility = View.GONE
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If building the view model fails, the host activity is closed instead of crashing; the
        // code below still runs, with a null viewModel.
        try {
            viewModel = ResourceListingViewModel(
                    arguments,
                    app,
                    venueRepository,
                    userRepository,
                    bookingsRepository)
        } catch (e: Exception) {
            activity?.finish()
        }

        // Only inside ActiveBookingActivity is the list handed to that activity's bottom sheet
        // delegate.
        if (activity is ActiveBookingActivity) {
            val delegate = (activity as ActiveBookingActivity).bottomSheetDelegate
            delegate.setSheetOffsetForScrollableElement(recyclerView)
        }

        // Attaching after construction lets the view model call back into this view;
        // onActivityResult attaches again and onDestroy detaches.
        viewModel?.onViewAttached(this)
    }

    override fun onResume() {
        super.onResume()
        // Android calls onActivityResult before onResume, so a cancel hint set by the desk result
        // is already in place here.
        maybePostExpandBottomSheet()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onViewDetached()
    }

    override fun setRefreshing(refreshing: Boolean) {
        delayedSwipeRefresh.setRefreshing(refreshing)
    }

    /**
     * Hides the list and shows the panel in its place, except while the expiry dialog is up.
     */
    override fun showSchedulerWarning(messageType: prilatia.net.optixapp.widgets.WarningMessageLayout.MessageType) {
        if (!sessionExpired) {
            recyclerView.visibility = View.GONE
            warningMessageLayout.visibility = View.VISIBLE
            warningMessageLayout.setMessageType(messageType)
        }
    }

    override fun hideSchedulerWarning() {
        recyclerView.visibility = View.VISIBLE
        warningMessageLayout.visibility = View.GONE
    }

    override fun showAvailableWorkspaces(data: List<AvailableResourceListItem>) {
        // Keeps its own copy, so later changes to data do not change what clickListener indexes.
        // An empty result shows the no-desks or no-rooms panel, chosen by workspaceType, instead
        // of an empty list.
        workspaces = ArrayList(data)
        if (workspaces.isEmpty()) {
            if (workspaceType == Workspace.BOOKING_TYPE_DESK) {
                showSchedulerWarning(WarningMessageLayout.MessageType.NO_DESKS)
            } else {
                showSchedulerWarning(WarningMessageLayout.MessageType.NO_ROOMS)
            }
        } else {
            refreshAdapter(data)
        }
    }

    /*
    * Error
    */

    override fun showAvailabilityError(t: Throwable) {
        // A network error passes its own code, message and detail into the dialog; any other
        // throwable uses code -1 and no text. The adapter is rebuilt from the last good list, so
        // that list stays on screen behind the dialog.
        if (!sessionExpired) {
            if (t is VolleyNetworkException) {
                workspaceRetrievalFailed(t.code, t.errorMessage, t.detail)
            } else {
                workspaceRetrievalFailed(-1, null, null)
            }
            refreshAdapter(workspaces)
        }
    }

    /*
    * Resource confirmation
    */

    override fun openBookingConfirmation(bookingSpecId: Int, bookingType: String) {
        // Rooms go to the scheduler screen and desks to the single-desk confirmation screen; any
        // other type opens nothing. Both are started for a result, so onActivityResult can pick up
        // a favourite id or the cancel hint.
        val confirmationIntent: Intent
        if (bookingType == Workspace.BOOKING_TYPE_ROOM) {
            confirmationIntent = BookingSchedulerActivity.getStartingIntent(activity, bookingSpecId)
            startActivityForResult(confirmationIntent, BOOKING_SCHEDULER_RESULT_CODE)
        } else if (bookingType == Workspace.BOOKING_TYPE_DESK) {
            confirmationIntent = Intent(activity, SingleDeskBookingConfirmationActivity::class.java)
            confirmationIntent.putExtra("booking_spec_id", bookingSpecId)
            startActivityForResult(confirmationIntent, RESULT_CODE_DESK_BOOKING_ACTIVITY)
        }
    }

    /**
     * Changes only the start time and keeps every other filter; nothing happens while the fragment
     * has no context.
     */
    fun setFilter(startTime: Int, forceRefresh: Boolean) {
        if (context != null) {
            this.startTime = startTime

            // For desks that already have an end, the end's minute of the day is kept and combined
            // with the new start into a new end second. An end of 0 minutes is replaced with
            // DAY_MINUTES_MIDNIGHT before this step. If a duration is set, it is then recomputed
            // from the pair; for example, 28800 seconds apart gives 480 minutes.
            if (endTimeInSecond > -1 && workspaceType == Workspace.BOOKING_TYPE_DESK) {
                var endDayMinutes = AppUtil.getDayMinutes(context!!, endTimeInSecond)
                if (endDayMinutes  == 0) {
                    endDayMinutes = BookingScheduler.DAY_MINUTES_MIDNIGHT
                }
                val cal = AppUtil.getCalendarInstance(context!!, startTime, endDayMinutes)
                endTimeInSecond = TimeUnit.MILLISECONDS.toSeconds(cal.timeInMillis).toInt()
                if (durationMinutes > -1) {
                    durationMinutes = (endTimeInSecond - startTime) / 60
                }
            } else {
                // Rooms, and desks with no end yet, get their end from the start, the duration and
                // the two default flags.
                endTimeInSecond = BookingPlanner.calculateEndTime(context!!, workspaceType, startTime, BookingPlanner.durationMinuteToSeconds(durationMinutes), defaultStartTime, defaultEndTime)
            }

            // The limit is fifteen minutes before now, in seconds. A start the user picked for
            // today that is earlier than this shows the empty panel instead of running a query.
            // For example, with now at 10:00, a 9:30 start is rejected and a 9:50 start loads;
            // default starts and other days always load.
            val currentTimeInterval = AppUtil.getCurrentTimeInterval() - 60 * 15
            if (AppUtil.isToday(app, startTime) && startTime < currentTimeInterval && !defaultStartTime) {
                if (workspaceType == Workspace.BOOKING_TYPE_DESK) {
                    showSchedulerWarning(WarningMessageLayout.MessageType.NO_DESKS)
                } else {
                    showSchedulerWarning(WarningMessageLayout.MessageType.NO_ROOMS)
                }
            } else {
                reloadAvailableWorkspaces(forceRefresh)
            }
            // The chips are rebuilt on both paths, so they show the new start even when no query
            // ran.
            buildFlexLayout(this.startTime, endTimeInSecond, durationMinutes, capacity, defaultStartTime, defaultEndTime, amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite)
        }
    }

    /**
     * Replaces the time and capacity filters and recomputes the end; amenities, price, title and
     * favourites keep their stored values.
     */
    fun setFilter(startTime: Int, durationMinutes: Int, capacity: Int, forceRefresh: Boolean, defaultStartTime: Boolean, defaultEndTime: Boolean) {
        if (context != null) {
            this.startTime = startTime
            this.durationMinutes = durationMinutes
            this.capacity = capacity
            this.defaultStartTime = defaultStartTime
            this.defaultEndTime = defaultEndTime
            endTimeInSecond = BookingPlanner.calculateEndTime(context!!, workspaceType, startTime, BookingPlanner.durationMinuteToSeconds(durationMinutes), defaultStartTime, defaultEndTime)
            reloadAvailableWorkspaces(forceRefresh)
            buildFlexLayout(startTime, endTimeInSecond, durationMinutes, capacity, defaultStartTime, defaultEndTime, amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite)
        }
    }

    /**
     * Replaces the "more" filters, then recomputes the end from the stored time values before
     * reloading.
     */
    fun setFilter(amenities: ArrayList<Int>?, lowHourlyPrice: Int?, highHourlyPrice: Int?, defaultPriceRange: Boolean, searchTitle: String?, onlyFavorite: Boolean?, forceRefresh: Boolean) {
        if (context != null) {
            this.amenities = amenities
            this.lowHourlyPrice = lowHourlyPrice
            this.highHourlyPrice = highHourlyPrice
            this.searchTitle = searchTitle
            this.defaultPriceRange = defaultPriceRange
            this.onlyFavorite = onlyFavorite

            endTimeInSecond = BookingPlanner.calculateEndTime(context!!, workspaceType, startTime, BookingPlanner.durationMinuteToSeconds(durationMinutes), defaultStartTime, defaultEndTime)
            reloadAvailableWorkspaces(forceRefresh)
            buildFlexLayout(startTime, endTimeInSecond, durationMinutes, capacity, defaultStartTime, defaultEndTime, amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite)
        }
    }

    /**
     * Sends every stored filter to the view model. forceRefresh is passed through unchanged: it is
     * true from swipe, retry and reload actions and false for the favourite follow-up.
     */
    fun reloadAvailableWorkspaces(forceRefresh: Boolean) {
        viewModel?.loadWorkspacesAvailability(
                startTime,
                capacity,
                endTimeInSecond,
                durationMinutes,
                defaultStartTime,
                defaultEndTime,
                amenities,
                lowHourlyPrice,
                highHourlyPrice,
                searchTitle,
                onlyFavorite,
                forceRefresh)
    }

    /*
    * Booking response
    */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Attaches the view model again before handling the result, so its callbacks reach this
        // view.
        viewModel?.onViewAttached(this)
        // Extras are read only for RESULT_OK. The desk screen can return a favourite id and the
        // cancel hint; the room scheduler returns only a favourite id.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BOOKING_SCHEDULER_RESULT_CODE) {
                if (data!!.hasExtra("fav_wsid")) {
                    workspaceIdPendingFavorite = data.getIntExtra("fav_wsid", -1)
                }
            } else if (requestCode == RESULT_CODE_DESK_BOOKING_ACTIVITY) {
                if (data!!.hasExtra("fav_wsid")) {
                    workspaceIdPendingFavorite = data.getIntExtra("fav_wsid", -1)
                }
                if (data.hasExtra("show_cancel_booking_hint")) {
                    hintCancelBooking = data.getBooleanExtra("show_cancel_booking_hint", false)
                }
            }
        }
        // Runs for every result code, so a pending id left from an earlier result also causes a
        // reload.
        maybeFavoriteWorkspace()
    }

    /**
     * Builds a new adapter on each call from a copy of the list. Only the room adapter gets this
     * fragment as its favourite callback. Only the desk list gets the divider, which is removed
     * first so that repeated calls leave a single decoration.
     */
    private fun refreshAdapter(availabilityData: List<AvailableResourceListItem>) {
        if (workspaceType == Workspace.BOOKING_TYPE_ROOM) {
            recyclerView.adapter = RoomListingListAdapter(recyclerView.context, ArrayList(availabilityData), clickListener, startTime, this)
        } else {
            recyclerView.adapter = DeskListingListAdapter(recyclerView.context, ArrayList(availabilityData), clickListener, startTime)
            recyclerView.removeItemDecoration(itemDivider)
            recyclerView.addItemDecoration(itemDivider)
        }
    }

    /*
    * Bottom sheet expand / collapse
    */

    private fun maybePostExpandBottomSheet() {
        // In the room listing activity, collapses the bottom sheet and expands it again 100 ms
        // later as the hint. The flag is cleared in every host, so the hint runs at most once per
        // result.
        if (hintCancelBooking) {
            if (activity is RoomListingActivity) {
                (activity as RoomListingActivity).collapseBottomSheet()

                val handler = Handler()
                handler.postDelayed({
                    (activity as RoomListingActivity).expandBottomSheet()
                }, 100)
            }
            hintCancelBooking = false
        }

    }

    private fun maybeFavoriteWorkspace() {
        // Reloads without forcing, so the list reflects a favourite set on the booking screen.
        if (workspaceIdPendingFavorite > -1) {
            reloadAvailableWorkspaces(false)
        }
    }

    /**
     * Shows the error dialog with a reload message chosen by workspaceType. Cancel empties the
     * held list, stops the spinner and shows the empty panel with a reload action that forces a
     * fetch. Retry forces a fetch straight away.
     */
    private fun workspaceRetrievalFailed(code: Int, message: String?, detail: String?) {
        ApiErrorDialogUtil(
                activity as GenericActivity,
                code,
                message,
                detail,
                if (workspaceType == Workspace.BOOKING_TYPE_DESK) getString(R.string.errorDeskListingListReload) else getString(R.string.errorRoomListingListReload),
                null,
                ApiErrorDialogButton(getString(R.string.apiError_Cancel)) {
                    workspaces = emptyList()
                    setRefreshing(false)
                    warningMessageLayout.visibility = View.VISIBLE
                    warningMessageLayout.setMessageType(
                            if (workspaceType == Workspace.BOOKING_TYPE_DESK) WarningMessageLayout.MessageType.NO_DESKS else WarningMessageLayout.MessageType.NO_ROOMS,
                            getString(R.string.fullsizeMessageFragment_reload),
                            Runnable { reloadAvailableWorkspaces(true) }
                    )
                },
                ApiErrorDialogButton(getString(R.string.apiError_Retry)) { reloadAvailableWorkspaces(true) })
    }

    /*
    * Swipe refresh
    */

    override fun onRefresh() {
        reloadAvailableWorkspaces(true)
    }

    /*
    * Favorite status
    */

    override fun onFavoriteStatusChanged(position: Int, favorite: Boolean) {
        (recyclerView.adapter as? RoomListingListAdapter)?.let { adapter ->
            val resource = adapter.resources[position]
            // Updates the item in place, redraws only that row with the like payload, then passes
            // the change to the view model. With a desk adapter the as? cast gives null and
            // nothing happens.
            resource.isFavorite = favorite
            adapter.notifyItemChanged(position, RoomListingListAdapter.LikePayload())
            viewModel?.favoriteResource(resource, favorite)

        }
    }

    /**
     * Rebuilds the whole chip row from the given values: time, capacity and more filters, plus a
     * clear chip that is inserted first.
     */
    private fun buildFlexLayout(startTime: Int, endTimeInSeconds: Int, durationMinutes: Int, capacity: Int, defaultStartTime: Boolean, defaultEndTime: Boolean, amenities: ArrayList<Int>?=null, lowHourlyPrice: Int?=null, highHourlyPrice: Int?=null, defaultPriceRange: Boolean?=true, searchTitle: String?=null, onlyFavorite: Boolean?=null) {
        flexboxLayout.removeAllViews()

        val timeTitle: String
        // Both times default gives the generic title and an unselected chip. Only a default end
        // shows "From: start". Only a default start shows the duration for rooms and "To: end" for
        // desks. Neither default shows a start–end range.
        val timeSet = if (defaultStartTime && defaultEndTime) {
            timeTitle = getString(R.string.filter_time_chip)
            false
        } else {
            if (defaultEndTime) {
                timeTitle = "From: ${AppUtil.timeString(context!!, AppUtil.getDayMinutes(context!!, startTime)) }"
            } else if (defaultStartTime) {
                if (workspaceType == Workspace.BOOKING_TYPE_ROOM) {
                    timeTitle = "Duration: ${AppUtil.durationToMidStringMaxTo2Hr(context!!, durationMinutes)}"
                } else {
                    timeTitle = "To: ${AppUtil.timeString(context!!, AppUtil.getDayMinutes(context!!, endTimeInSeconds))}"
                }
            } else {
                // The end is start minutes plus duration; for example, 540 with durationMinutes 90
                // prints the times for 540 and 630.
                timeTitle = "${AppUtil.timeString(context!!, AppUtil.getDayMinutes(context!!, startTime)) } - ${AppUtil.timeString(context!!, AppUtil.getDayMinutes(context!!, startTime) + durationMinutes)}"
            }
            true
        }
        // Chip types: 4 = time, 5 = capacity, 6 = more filters, 8 = clear
        val timeChipView = ChipView(context!!, timeTitle, ChipView.CHIP_TYPE_BOOKING_TIME)
        timeChipView.setOnChipListener(this)
        timeChipView.isChipSelected = timeSet
        flexboxLayout.addView(timeChipView)

        // Any capacity above 1 selects the chip and uses the plural title with that number.
        val capacitySet = capacity > 1
        val capacityTitle = if (capacity>1) getString(R.string.filter_capacity_chip_multiple_people, capacity) else getString(R.string.filter_capacity_chip_one_person)
        val capacityChipView = ChipView(context!!, capacityTitle, ChipView.CHIP_TYPE_BOOKING_PEOPLE)
        capacityChipView.setOnChipListener(this)
        capacityChipView.isChipSelected = capacitySet
        flexboxLayout.addView(capacityChipView)

        val moreTitle = getString(R.string.filter_more_chip)
        val moreChipView = ChipView(context!!, moreTitle, ChipView.CHIP_TYPE_BOOKING_MORE_FILTER)
        // Counts how many "more" filters are active for the badge. For example, one amenity, a
        // blank title and onlyFavorite true give 2; a price range counts only when
        // defaultPriceRange is false.
        var filterNumbers = 0
        if (amenities != null && amenities.size > 0) {
            filterNumbers++
        }
        if ((lowHourlyPrice != null || highHourlyPrice != null) && defaultPriceRange == false) {
            filterNumbers++
        }
        if (searchTitle != null && searchTitle.isNotEmpty()) {
            filterNumbers++
        }
        if (onlyFavorite != null && onlyFavorite == true) {
            filterNumbers++
        }
        if (filterNumbers>0) {
            moreChipView.setMoreFilterNumber(filterNumbers)
        }
        moreChipView.setOnChipListener(this)
        flexboxLayout.addView(moreChipView)
        val clearChip = ChipView(context!!, "Clear", ChipView.CHIP_TYPE_BOOKING_CLEAR_FILTER)
        clearChip.setOnChipListener(this)
        // Index 0 puts the clear chip first, which is why shifting the row left by its width hides
        // it.
        flexboxLayout.addView(clearChip, 0)

        // The clear chip's width is known only after layout, so the shift happens in a global
        // layout listener that removes itself on its first call.
        val viewTreeObserver = clearChip.viewTreeObserver
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    clearChip.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (activity != null && activity is RoomListingActivity) {
                        // With no filter set, the row is shifted left by the clear chip's width to
                        // hide it; with any filter set, it is shifted back to 0. The activity's
                        // clearChipVisibility holds the last state, so the slide is animated only
                        // when that state changes and is otherwise set at once. Hosts other than
                        // RoomListingActivity never shift the row.
                        if (!timeSet && !capacitySet && filterNumbers<=0) {
                            if ((activity as RoomListingActivity).clearChipVisibility==true) {
                                (activity as RoomListingActivity).clearChipVisibility = false
                                flexboxLayout.animate()
                                        .translationX(-clearChip.getWidth().toFloat())
                                        .setDuration(200)
                                        .setInterpolator(DecelerateInterpolator())
                                        .start();
                            } else {
                                flexboxLayout.translationX = -clearChip.width.toFloat()
                            }
                        } else {
                            if ((activity as RoomListingActivity).clearChipVisibility==false) {
                                (activity as RoomListingActivity).clearChipVisibility = true
                                flexboxLayout.translationX = -clearChip.width.toFloat()
                                flexboxLayout.animate()
                                        .translationX(0f)
                                        .setDuration(200)
                                        .setStartDelay(100)
                                        .setInterpolator(DecelerateInterpolator())
                                        .start();
                            } else {
                                flexboxLayout.translationX = 0f
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The three filter chips each open a bottom dialog tied to a new booking spec id from the view
     * model, and viewModel!! throws if the view model was never built. The clear chip asks
     * RoomListingActivity to reset the filters for this fragment's type and does nothing in other
     * hosts.
     */
    override fun onChipClicked(title: String, type: Int) {
        when (type) {
            ChipView.CHIP_TYPE_BOOKING_TIME -> {
                val timeFilterBottomDialogFragment = BookingTimeFilterFragment.newInstance(viewModel!!.getNewBookingSpecId())
                timeFilterBottomDialogFragment.show(activity?.supportFragmentManager, "time_filter_dialog_fragment")
            }
            ChipView.CHIP_TYPE_BOOKING_PEOPLE -> {
                val capacityBottomDialogFragment = BookingCapacityFilterFragment.newInstance(viewModel!!.getNewBookingSpecId())
                capacityBottomDialogFragment.show(activity?.supportFragmentManager, "capacity_filter_dialog_fragment")
            }
            ChipView.CHIP_TYPE_BOOKING_MORE_FILTER -> {
                val moreBottomDialogFragment = BookingMoreFilterFragment.newInstance(viewModel!!.getNewBookingSpecId())
                moreBottomDialogFragment.show(activity?.supportFragmentManager, "more_filter_dialog_fragment")
            }
            ChipView.CHIP_TYPE_BOOKING_CLEAR_FILTER -> {
                if (activity != null && activity is RoomListingActivity) {
                    (activity as RoomListingActivity).resetFilter(viewModel!!.fragmentType)
                }
            }
        }
    }

    /**
     * Not handled; this fragment acts only on plain chip clicks.
     */
    override fun onChipDeleteClicked(title: String) {
    }

    override fun onChipAddClicked(title: String) {
    }

    /**
     * newInstance stores this in the arguments under FILTER_TYPE.
     */
    enum class FilterType {
        TODAY, TOMORROW, DATE
    }

}
