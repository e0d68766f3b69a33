/*
 * Backs the booking detail screen. It shows the booking from the intent at once, then fetches it
 * again from the bookings repository and redraws with that copy. Invitation answers and
 * cancellation also go through the repository. Every subscription is added to one
 * CompositeDisposable that is cleared when the view detaches, so its callbacks no longer run after
 * that. Results only reach the screen through the attached view.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.R
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

class RoomBookingDetailViewModel(intent: Intent,
                                 private val app: PrilatiaApplication,
                                 private val timeSource: TimeSource,
                                 private val venueRepository: VenueRepository,
                                 private val bookingsRepository: BookingsRepository) : RoomBookingDetailLifecycle.ViewModel {

    /**
     * Set only between onViewAttached and onViewDetached; each callback calls it through ?., so a
     * callback that runs with no view attached does nothing.
     */
    private var view: RoomBookingDetailLifecycle.View? = null

    private val disposable = CompositeDisposable()

    /**
     * The booking the screen was opened with, replaced by the server's copy once it is loaded.
     */
    private var booking: BookingInfo = intent.getParcelableExtra("booking")
            ?: throw IllegalStateException("You must provide the booking.")

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view is not this screen's view.
        view = callback as RoomBookingDetailLifecycle.View

        // The intent's copy fills the screen before the network answers, and loadBooking redraws
        // it with the fresh copy.
        showBooking()
        loadBooking()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    private fun showBooking() {
        // Participants are shown only when the list is non-null and has entries, while the meeting
        // layout is passed the booking every time.
        if (booking.participants?.isNotEmpty() == true) {
            view?.showParticipants(booking)
        }
        view?.showSkypeMeetingLayout(booking)
    }

    /**
     * Fetches the booking again, so the invitees' answers and the meeting details are current.
     */
    private fun loadBooking() {
        disposable.add(bookingsRepository.getBooking(booking.bookingId)
                .subscribe({
                    // The actions below then read the refreshed booking, for example its
                    // checkinTime in cancelBooking.
                    booking = it
                    showBooking()
                }, { view?.showError(it) }))
    }

    /**
     * All three answers share answerInvitation. Success clears the repository's memory and shows
     * nothing on screen, and a failure goes to showError.
     */
    override fun acceptBookingInvitation() = answerInvitation(bookingsRepository.acceptBookingInvitation(booking.bookingId))

    override fun maybeBookingInvitation() = answerInvitation(bookingsRepository.maybeBookingInvitation(booking.bookingId))

    override fun declineBookingInvitation() = answerInvitation(bookingsRepository.declineBookingInvitation(booking.bookingId))

    private fun answerInvitation(request: Single<Boolean>) {
        disposable.add(request
                // The bookings lists hold the old answer.
                .doOnSuccess { bookingsRepository.invalidateMemory() }
                .subscribe({ }, { view?.showError(it) }))
    }

    override fun cancelBooking() {
        // Same rule as the repository: a booking not yet started is cancelled, a started one ends.
        val message = if (booking.checkinTime > timeSource.currentTimeSeconds())
            app.getString(R.string.FeedFragment_booking_cancel_successful)
        else
            app.getString(R.string.booking_active_ended_toast)

        // The message is chosen before the request is sent, so it reflects the time of the tap
        // rather than the time of the reply.
        disposable.add(bookingsRepository.cancelBooking(booking)
                .observeOnMain()
                .subscribe({ view?.onBookingCancelled(message) }, { view?.showError(it) }))
    }
}
