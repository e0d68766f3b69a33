/*
 * Backs the homepage screen by loading the groups for the selected venue location, with the
 * current check-in status merged in. It also turns user actions into booking plans or venue
 * lookups before telling the view which screen to open. onViewAttached stores the view, listens on
 * the app-wide RxBus for check-in events and starts the first load, and onViewDetached clears the
 * subscriptions and drops the view. Every Rx subscription goes into one CompositeDisposable, and
 * all view calls are null-safe, so results arriving with no view attached are ignored.
 */
package prilatia.net.optixapp.homepage.ui

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlin.math.min

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.homepage.model.ActionItem
import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.model.LoadingItem
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.homepage.model.setCheckInToGroup
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.user.model.CheckInEvent
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Passing disableInitialLoading as true seeds screenInitialized, so even the first load skips the
 * placeholder groups.
 */
class HomepageViewModel(
        private val venueRepo: VenueRepository, private val bookingRepo: BookingsRepository, private val userRepo: UserRepository, private val app: PrilatiaApplication, disableInitialLoading: Boolean
) : HomepageLifecycle.ViewModel {

    private val disposable = CompositeDisposable()
    private var view: HomepageLifecycle.View? = null
    private var presenceDisposable : Disposable? = null
    /**
     * Stays false until the first attach has called getHomepageGroups; while it is false, that
     * call shows placeholders.
     */
    private var screenInitialized: Boolean = disableInitialLoading

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the attached view does not implement
        // HomepageLifecycle.View.
        view = callback as HomepageLifecycle.View
        subscribeOnDataChanges()
        getHomepageGroups(false)
        // This is set after the load call, so only the first attach shows placeholders; later
        // attaches keep what is on screen unless a load is forced.
        screenInitialized = true
    }

    override fun onViewDetached() {
        // clear() disposes the current subscriptions but leaves the composite usable, so a later
        // attach can add new ones.
        disposable.clear()
        view = null
    }


    override fun getHomepageGroups(forceLoading: Boolean) {
        // The check-in status is merged into the groups, and the result is passed through the
        // cache save. Whatever the save emits is what reaches the view. On either outcome the
        // refresh indicator is hidden.
        disposable.add(venueRepo.getHomepageForSelectedVenueLocation()
                .setCheckInToGroup(getCheckInItem())
                .observeOnMain()
                .logErrors()
                .flatMap { venueRepo.saveCachedHomepageForSelectedVenueLocation(it) }
                .subscribe(
                        {
                            view?.showHomepageGroups(it)
                            view?.showFullScreenRefresh(false)
                        },
                        {
                            view?.showError(it)
                            view?.showFullScreenRefresh(false)
                        }
                ))
        // The placeholders are one actions group with three blank actions, followed by two loading
        // groups of three loading items each.
        if (!screenInitialized ||
                forceLoading) {
            // Placeholder groups shown while the homepage is loading
            var tempGroups: ArrayList<Group> = arrayListOf(
                    ActionsGroup("actions", "", "", "",
                            "", true, listOf(ActionItem.blank(), ActionItem.blank(), ActionItem.blank())),
                    LoadingGroup(items = listOf(LoadingItem(), LoadingItem(), LoadingItem())),
                    LoadingGroup(items = listOf(LoadingItem(), LoadingItem(), LoadingItem())))
            view?.showHomepageGroups(tempGroups.toList())
        }

    }

    /**
     * Any error from the check-in lookup becomes a CheckIn with id -1 and false. Because of this,
     * a failing check-in never fails the homepage load.
     */
    private fun getCheckInItem() =
            userRepo.checkInStatus(PersistenceUtil.getSelectedVenueLocationId(app))
                    .onErrorReturnItem(CheckIn(-1, false, "error on check In"))


    override fun prepareBookingScheduler(workspaceItem: WorkspaceItem) {
        val start = workspaceItem.workspace.times.startTimeInSeconds.toInt()
        val end = (workspaceItem.workspace.times.end.time / 1000).toInt()
        // The duration is capped at one hour. For example, a slot from 9:00 to 12:00 gives 10800
        // seconds, which becomes 3600; a slot from 9:00 to 9:30 keeps 1800.
        val duration = min(end - start, 3600)

        // Plans a fresh room booking and fills in the chosen workspace and times. The booking spec
        // id returned by edit is what the scheduler screen receives.
        val bookingSpecId = bookingRepo.planner.editor(bookingRepo.planRoomBooking()).edit {
            startTimeInSeconds = start
            durationInSeconds = duration
            capacity = 1
            defaultStartTime = true
            defaultEndTime = true
            selectedResource = workspaceItem.workspace
        }
        view?.openBookingScheduler(bookingSpecId)
    }

    override fun toggleCheckIn() {
        // The indicator is turned on before the request starts. Only the error path turns it off
        // here.
        view?.showFullScreenRefresh(true)
        disposable.add(
                userRepo.toggleCheckIn(PersistenceUtil.getSelectedVenueLocationId(app))
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .logErrors()
                        .subscribe(
                                { view?.showCheckInStatus(it, true) },
                                {
                                    view?.showCheckInError(it)
                                    view?.showFullScreenRefresh(false)
                                }))
    }


    /**
     * Each booking action plans a new booking and hands its id to the next screen. bookRoom and
     * scheduleRoom both plan a room booking but open different screens.
     */
    override fun bookDesk() {
        val id = bookingRepo.planDeskBooking()
        view?.openSpacesListing(id, Workspace.BOOKING_TYPE_DESK)
    }

    override fun bookRoom() {
        val id = bookingRepo.planRoomBooking()
        view?.openSpacesListing(id, Workspace.BOOKING_TYPE_ROOM)
    }
    override fun scheduleRoom() {
        val id = bookingRepo.planRoomBooking()
        view?.openScheduleRoomBooking(id)
    }

    override fun showSelectedVenueLocation() {
        disposable.add(
                venueRepo
                        .getSelectedVenueLocation()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { view?.openVenueProfile(it) },
                                { view?.showError(it) }))
    }

    private fun subscribeOnDataChanges() {
        // Only CheckInEvent is acted on; other bus events are ignored.
        disposable.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    when (it) {
                        is CheckInEvent -> refreshCheckInStatus(false)
                    }
                })
    }

    /**
     * Upstream errors have already become the fallback CheckIn. The empty error callback keeps any
     * remaining error from surfacing as an unhandled Rx error.
     */
    private fun refreshCheckInStatus(animateChange: Boolean) {
        disposable.add(
                getCheckInItem()
                .observeOn(AndroidSchedulers.mainThread())
                        .logErrors()
                .subscribe(
                        { status ->view?.showCheckInStatus(status, animateChange) },
                        {}))
    }
}
