/*
 * Holds the state of the confirmation screen between the room listing and the created booking. On
 * attach it reads the planned spec by the id from the intent and copies its fields; the screen
 * then reads and changes them through the getters, setters and invitee list. validateBooking
 * reprices the booking under the current payment method and replaces bookingCost.
 * createRoomBooking writes every field back through the planner's editor, keeps the id the editor
 * returns, and then creates the booking from that id. Pending requests are disposed when the view
 * detaches.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Keeps the room booking being confirmed: the planned booking spec (room, time, validated cost and
 * payment method) plus the title, notes and invitees entered on the screen.
 */
class RoomBookingConfirmationViewModel(intent: Intent,
                                       private val bookingsRepository: BookingsRepository,
                                       private val venueRepository: VenueRepository) : RoomBookingConfirmationLifeCycle.ViewModel {

    private var view: RoomBookingConfirmationLifeCycle.View? = null

    private val disposable = CompositeDisposable()

    // A missing extra gives -1, which the planner reports as an expired spec.
    private var bookingSpecId = intent.getIntExtra(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, -1)

    /**
     * Holds -1 values until onViewAttached copies the spec's costs, so getBookingConfirmationInfo
     * returns these if it is called before that.
     */
    private var bookingCost = BookingCost(-1, -1, -1)
    private var paymentMethod = BookingPaymentMethod.default()
    private var bookingTitle: String? = null
    private var bookingNotes: String? = null
    /**
     * Filled by the screen. It is reduced to email addresses only when the booking is created.
     */
    private val currentInvitees = ArrayList<ContactItem>()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as RoomBookingConfirmationLifeCycle.View

        // Any exception from reading the spec or its costs is passed to showError. The method then
        // returns before the layout is built or the location is requested.
        try {
            // The scheduler validated the booking and stored its cost and best payment method.
            val spec = bookingsRepository.planner.getSpec(bookingSpecId)
            bookingCost = spec.costs ?: invalidArg("Booking must be validated at this stage.")
            // A spec without a payment method falls back to the default method.
            paymentMethod = spec.paymentMethod ?: BookingPaymentMethod.default()
            bookingTitle = spec.title
            bookingNotes = spec.notes

            view?.buildLayout()
            spec.selectedResource?.title?.let { view?.showScreenTitle(it) }
        } catch (e: Exception) {
            view?.showError(e)
            return
        }

        // A location failure is swallowed, so the screen simply shows no location info.
        disposable.add(venueRepository.selectedVenueLocation()
                .withDefaultThreading()
                .subscribe({ view?.showLocationInfo(it) }, { }))
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun getBookingConfirmationInfo() = bookingCost

    override fun getSelectedBookingPaymentMethod() = paymentMethod

    override fun setSelectedPaymentMethod(method: BookingPaymentMethod) {
        paymentMethod = method
    }

    override fun getBookingTitle() = bookingTitle

    override fun setBookingTitle(title: String) {
        bookingTitle = title
    }

    override fun getBookingNotes() = bookingNotes

    override fun setBookingNotes(bookingNotes: String) {
        this.bookingNotes = bookingNotes
    }

    /**
     * Returns the live list, so changes made by the caller change the participants that
     * createRoomBooking sends.
     */
    override fun getCurrentInvitees() = currentInvitees

    override fun clearCurrentInvitees() = currentInvitees.clear()

    override fun addToCurrentInvitees(item: ContactItem) {
        currentInvitees.add(item)
    }

    /**
     * Prices the booking again under the selected payment method.
     */
    override fun validateBooking() {
        view?.showRefreshing(true, false)
        // Sends the single workspace, the start and the duration in seconds of the current cost,
        // with the plan of the selected payment method. For example, a 90-minute cost sends 5400.
        // If the first returned cost is null, the old cost is kept.
        disposable.add(bookingsRepository.validateBooking(listOf(bookingCost.workspaceId),
                bookingCost.checkinTimestamp,
                null,
                bookingCost.durationAs(TimeUnit.SECONDS).toInt(),
                paymentMethod.plan)
                .withDefaultThreading()
                .subscribe({ costs ->
                    costs.first()?.let { bookingCost = it }
                    // The progress is hidden only after bookingCost may have been replaced, so
                    // onBookingValidated sees the new price.
                    view?.showRefreshing(false, false)
                    view?.onBookingValidated()
                }, {
                    view?.showRefreshing(false, false)
                    view?.showError(it)
                }))
    }

    /**
     * notifyUsers asks for an online meeting to be created with the booking.
     */
    override fun createRoomBooking(notifyUsers: Boolean?) {
        view?.showRefreshing(true, true)
        try {
            // The editor's edit returns the id that the create request must use, so it replaces
            // bookingSpecId.
            bookingSpecId = bookingsRepository.planner.editor(bookingSpecId).edit {
                // The name is qualified because the edit block has its own paymentMethod.
                paymentMethod = this@RoomBookingConfirmationViewModel.paymentMethod
                costs = bookingCost
                title = bookingTitle
                notes = bookingNotes
                // Invitees are sent only as their email addresses.
                participants = currentInvitees.map { it.emailAddress }
                skypeMeeting = notifyUsers
            }
        } catch (e: Exception) {
            // A failing edit stops here, and no create request is sent.
            view?.showRefreshing(false, false)
            view?.showError(e)
            return
        }

        disposable.add(bookingsRepository.createBooking(bookingSpecId)
                .withDefaultThreading()
                .subscribe({
                    // Only the first created booking is passed to the view.
                    view?.onBookingCreated(it.first())
                    // The animated hide ends the screen.
                    view?.showRefreshing(false, true)
                }, {
                    view?.showRefreshing(false, false)
                    view?.showError(it)
                }))
    }
}
