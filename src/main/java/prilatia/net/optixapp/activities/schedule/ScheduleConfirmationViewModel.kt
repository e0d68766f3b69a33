/*
 * Drives the booking confirmation screen for a scheduled booking. initState reads the booking info
 * and member plans from the intent and opens a draft in the bookings planner; later edits and
 * calls use that draft's id. getSpaceAvailability fills resourceList, which createRoomBooking must
 * search before it can finish and submit the draft. validateBestPlan and validateBooking ask the
 * repository to price the selected workspace, and RoomValidationSubscriber stores the result and
 * tells the view. Every subscription goes into one CompositeDisposable that is cleared when the
 * view detaches.
 */
package prilatia.net.optixapp.activities.schedule

import android.content.Intent
import android.os.Bundle

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber

import kotlin.properties.Delegates

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.filterOutEmptyBookingGroups
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

class ScheduleConfirmationViewModel(private val app: PrilatiaApplication,
                                    private val bookingsRepository: BookingsRepository,
                                    private val venueRepository: VenueRepository,
                                    internal val teamsRepo: TeamRepository,
                                    private val plansRepository: PlansRepository) : ScheduleConfirmationLifeCycle.ViewModel {

    private var view: ScheduleConfirmationLifeCycle.View? = null
    /**
     * clear() rather than dispose() keeps this container usable, so subscriptions started after a
     * later re-attach are still tracked and cancelled.
     */
    private val disposable = CompositeDisposable()

    /**
     * Reading either notNull property before initState or its setter has assigned it throws
     * IllegalStateException, so initState must run before the getters, validation or booking
     * calls.
     */
    private var scheduleInfo by Delegates.notNull<ScheduleBookingInfo>()
    private var bookingPaymentMethod by Delegates.notNull<BookingPaymentMethod>()
    /**
     * Index into scheduleInfo.availableWorkspace; the validation and booking calls read that list
     * at this index, so a position past its end throws IndexOutOfBoundsException.
     */
    private var workspacePosition = 0
    private var resourceList: List<ResourceAvailability> = listOf()
    /**
     * Holds the planner draft id: first the one from planRoomBooking, then the id that the
     * editor's edit call returns.
     */
    private var createdId: Int = 0
    /**
     * The -1 values stay until a validation result or setBookingInfo replaces them.
     */
    private var bookingCost: BookingCost? = BookingCost(-1, -1, -1)
    private var plans: ArrayList<MemberPlan> = arrayListOf()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as ScheduleConfirmationLifeCycle.View
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun initState(intent: Intent?) {

        // A null intent skips this block and falls through to the invalidArg call below.
        intent?.let {
            scheduleInfo = intent.getParcelableExtra("schedule_booking_info") ?: invalidArg("You must pass scheduled booking info")
            plans = intent.getParcelableArrayListExtra("member_plan")

            bookingPaymentMethod = BookingPaymentMethod.default()
            createdId = bookingsRepository.planRoomBooking(scheduleInfo.timestamp)
            // The id returned by edit replaces the earlier one. Duration is in minutes here and
            // seconds in the draft, so 30 becomes 1800.
            createdId = bookingsRepository.planner.editor(createdId).edit {
                durationInSeconds = scheduleInfo.duration * 60
                title = scheduleInfo.title
                notes = scheduleInfo.notes
            }

            // Returning here keeps a valid intent from reaching the invalidArg call below.
            return
        }

        invalidArg("You must pass scheduled booking info")
    }

    override fun saveState(outState: Bundle) {
    }

    override fun getScheduleBookingInfo(): ScheduleBookingInfo {
        return scheduleInfo
    }

    fun setScheduleBookingInfo(scheduleBookingInfo: ScheduleBookingInfo) {
        scheduleInfo = scheduleBookingInfo
    }

    override fun setSelectedBookingPaymentMethod(method: BookingPaymentMethod?) {
        bookingPaymentMethod = method ?: BookingPaymentMethod.default()
    }

    override fun getSelectedBookingPaymentMethod(): BookingPaymentMethod {
        return bookingPaymentMethod
    }

    override fun getMemberPlans(): ArrayList<MemberPlan> {
        return plans
    }

    fun setMemberPlans(memberPlans: ArrayList<MemberPlan>) {
        this.plans = memberPlans
    }

    override fun getSelectedWorkspacePosition(): Int {
        return workspacePosition
    }

    override fun setSelectedWorkspacePosition(position: Int) {
        workspacePosition = position
    }

    override fun setBookingInfo(bookingInfo: BookingCost) {
        this.bookingCost = bookingInfo
    }

    override fun getBookingInfo(): BookingCost? {
        return bookingCost
    }

    /**
     * Prices the selected workspace with no plan given. It then turns the response's
     * bestMemberPlan and the team membership count into the selected payment method, before the
     * costs go on to the subscriber.
     */
    override fun validateBestPlan() {
        val workspacesIds = mutableListOf<Int>()
        workspacesIds.add(scheduleInfo.availableWorkspace[workspacePosition].wsId)

        disposable.add(bookingsRepository.validateBooking(workspacesIds,
                scheduleInfo.timestamp,
                null,
                scheduleInfo.duration * 60,
                null,
                null,
                null,
                1)
                .flatMap { bookingCosts ->
                    return@flatMap getTeamMembershipCount(teamsRepo)
                            .map { memberCount -> BookingPaymentMethod.of(bookingCosts.bestMemberPlan, memberCount) }
                            .map {
                                // Runs as a side effect inside the stream, so the payment method
                                // changes before onNext updates the cost shown.
                                bookingPaymentMethod = it
                                bookingCosts
                            }
                }
                .observeOnMain()
                .subscribeWith(RoomValidationSubscriber()))
    }

    /**
     * Re-prices the same workspace and time, this time with the plan of the payment method already
     * selected.
     */
    override fun validateBooking() {
        val workspacesIds = mutableListOf<Int>()
        workspacesIds.add(scheduleInfo.availableWorkspace[workspacePosition].wsId)

        disposable.add(bookingsRepository.validateBooking(workspacesIds,
                scheduleInfo.timestamp,
                null,
                scheduleInfo.duration * 60,
                bookingPaymentMethod.plan,
                null,
                null,
                null)
                .observeOnMain()
                .subscribeWith(RoomValidationSubscriber()))
    }

    override fun createRoomBooking(createSkypeMeeting: Boolean) {

        // Only email addresses of attending invitees are sent as participants.
        val attendingInviteesString = scheduleInfo.attendingInvitees.map { contact -> contact.emailAddress }

        // A resource whose workspaceId is null is compared as -1, so it does not match a real
        // workspace id. If several entries match, the last one wins.
        val selectedResource = resourceList.lastOrNull { room ->
            room.workspaceId ?: -1 == scheduleInfo.availableWorkspace[workspacePosition].wsId
        }

        // An empty resourceList, for example when getSpaceAvailability has not yet returned, ends
        // here with error 999 and nothing is submitted.
        if (selectedResource == null) {
            view?.showError(999, "Booking error",  "Error occurred while creating booking.")
            return
        }

        // The id returned by this edit is the one submitted; createdId itself keeps its earlier
        // value.
        val editedId = bookingsRepository.planner.editor(createdId).edit {
            this.selectedResource = selectedResource
            durationInSeconds = scheduleInfo.duration * 60
            paymentMethod = bookingPaymentMethod
            participants = attendingInviteesString
            skypeMeeting = createSkypeMeeting
            notes = scheduleInfo.notes
            title = scheduleInfo.title
        }

        view?.showRefreshing(true, true)
        disposable.add(bookingsRepository.createBooking(editedId)
                .observeOnMain()
                .subscribe({ bookingInfos ->
                    view?.onBookingCreated(bookingInfos.first())
                    view?.showRefreshing(false, true)
                }, { e ->
                    view?.showRefreshing(false, false)
                    // Other error types only stop the refresh indicator and show no message.
                    if (e is VolleyNetworkException) {
                        view?.showError(e.code, e.errorMessage, e.detail)
                    }
                }))
    }

    /**
     * Availability is requested for the draft in createdId, and empty booking groups are dropped
     * first.
     */
    override fun getSpaceAvailability() {
        view?.showRefreshing(true, false)
        disposable.add(bookingsRepository.getResourceAvailability(venueRepository, createdId, true)
                .filterOutEmptyBookingGroups()
                .observeOnMain()
                .subscribe({ roomList ->
                    view?.showRefreshing(false, false)
                    // Replaces the list that createRoomBooking searches for the selected
                    // workspace.
                    resourceList = roomList
                }, { error: Throwable ->
                    view?.showRefreshing(false, false)
                    if (error is VolleyNetworkException) {
                        view!!.showError(error.code, error.errorMessage, error.detail)
                    }
                }))
    }

    /**
     * Each validation call creates its own instance, so it can be added to the disposable and
     * cancelled on detach.
     */
    private inner class RoomValidationSubscriber : ResourceSubscriber<BookingCosts>() {

        override fun onNext(bookingCosts: BookingCosts) {
            view?.enableConfirmButton(true, false)
            // Only the first element of the costs is kept as the displayed booking cost.
            bookingCost = bookingCosts.first()
            view?.setBookingCost()
        }

        override fun onError(e: Throwable) {
            // A failed validation leaves the confirm button and the stored cost unchanged; only
            // VolleyNetworkException errors are shown.
            if (e is VolleyNetworkException) {
                view!!.showError(e.code, e.errorMessage, e.detail)
            }
        }

        override fun onComplete() {

        }
    }
}
