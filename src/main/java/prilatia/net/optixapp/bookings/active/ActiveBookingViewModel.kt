/*
 * Loads the user's current room and desk bookings, drops the ones the user declined, pairs each
 * with its workspace, and shows the result on the attached view. It also keeps the last result in
 * memory and in saved state. Attaching a view starts a load and an event-bus subscription.
 * Detaching clears every subscription in the shared CompositeDisposable. Cancel and extend go
 * through the bookings repository, and a cancel always ends in a forced reload.
 */
package prilatia.net.optixapp.bookings.active

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingCancelledEvent
import prilatia.net.optixapp.bookings.model.BookingExtendedEvent
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

class ActiveBookingViewModel(
        private val app: PrilatiaApplication,
        private val bookingsRepository: BookingsRepository,
        private val venueRepository: VenueRepository) : ActiveBookingLifecycle.ViewModel {

    /**
     * LOADING_DELAY_IN_MILLIS paces the loading indicator through
     * RxUtils.withFlowableFastestDelay, while ROOMS and DESKS select the two categories fetched in
     * combineRoomAndDeskBookings.
     */
    companion object {
        private var LOADING_DELAY_IN_MILLIS = 700
        private val NOW = APIBookingService.MyBookingsTimeFilter.NOW
        private val ROOMS = APIBookingService.MyBookingsCategory.ROOM
        private val DESKS = APIBookingService.MyBookingsCategory.DESK
    }

    /**
     * Internally save the bookings to easily perform operations such as [cancelActiveBooking]
     */
    private var bookings: ActiveBookings? = null

    /**
     * Set on attach and cleared on detach; every callback goes through view?. so results that
     * arrive with no view attached are dropped.
     */
    private var view: ActiveBookingLifecycle.View? = null
    /**
     * Emptied with clear() rather than dispose() on detach, so the same container accepts new
     * subscriptions after a later attach.
     */
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as ActiveBookingLifecycle.View
        loadActiveBookings(false)
        subscribeToDataChanges()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun getActiveBookings(): ActiveBookings? {
        return bookings
    }

    override fun loadActiveBookings(forceRefresh: Boolean) {
        // reset data to stop actions like canceling bookings and let's rebuild the representation
        // of the already possible existing bookings.
        bookings = null

        // toList emits only once the zipped upstream completes. An empty filtered list ends the
        // stream without emitting, so bookings stays null and the completion handler shows the
        // empty state.
        disposable.add(combineRoomAndDeskBookings(forceRefresh)
                // emit each booking info
                .flatMapIterable({ bookingInfos -> bookingInfos })
                // filter those where the user added themselves as not going
                .filter { bookingInfo -> bookingInfo.invitationStatus != Participant.INVITATION_STATUS_NOT_GOING }
                // collect all remaining booking infos again
                .toList()
                // convert to flowable to make it compatible with the following methods
                .toFlowable()
                // only continue, if we have bookings
                .filter { bookingInfos -> !bookingInfos.isEmpty() }
                // map the booking infos to active booking
                .flatMap({ bookingInfos -> createActiveBooking(bookingInfos) })
                // do some loading indicator and avoid loading for very long or very short
                // period of time in relation to the loading indicator
                .compose(RxUtils.withFlowableFastestDelay(LOADING_DELAY_IN_MILLIS))
                .doOnNext { activeBookings -> bookings = activeBookings }
                .subscribe({ activeBookings -> view?.showActiveBooking(activeBookings) },
                        { throwable -> view?.showError(throwable) },
                        {
                            // Since this load reset bookings to null, this branch runs only when
                            // the stream completed without delivering any ActiveBookings.
                            if (bookings == null) {
                                view?.showNoActiveBooking()
                            }
                        })
        )
    }

    /**
     * Zip pairs the n-th room emission with the n-th desk emission and stops when either source
     * ends; rooms are added first, so room bookings precede desk bookings.
     */
    private fun combineRoomAndDeskBookings(forceRefresh: Boolean): Flowable<List<BookingInfo>> {
        return Flowable.zip(bookingsRepository.getActiveBookings(forceRefresh, ROOMS),
                bookingsRepository.getActiveBookings(forceRefresh, DESKS),
                BiFunction<List<BookingInfo>, List<BookingInfo>, List<BookingInfo>> {
                    roomBookings, deskBookings ->
                    val bookings = ArrayList<BookingInfo>()
                    bookings.addAll(roomBookings)
                    bookings.addAll(deskBookings)
                    bookings
                })
    }

    /**
     * Flowable.just emits once, so only the first workspace list is paired with the bookings, and
     * the stream completes after one ActiveBookings.
     */
    private fun createActiveBooking(bookingInfos: List<BookingInfo>): Flowable<ActiveBookings> {
        return Flowable.zip(Flowable.just(bookingInfos),
                venueRepository.getWorkspaces(false),
                BiFunction<List<BookingInfo>, List<Workspace>, ActiveBookings> {
                    bookings, workspaces -> ActiveBookings(bookings, workspaces)
                })
    }

    /**
     * Shows the empty state at once, but sends the cancel only if a finished load stored bookings.
     * Either outcome forces a reload, which nulls bookings, so further cancels are skipped until
     * that load delivers.
     */
    override fun cancelActiveBooking(info: BookingInfo) {
        view?.showNoActiveBooking()
        if (bookings != null) {
            disposable.add(bookingsRepository.cancelBooking(info).observeOnMain()
                    .subscribe({
                        view?.showBookingCanceled()
                        loadActiveBookings(true)
                    }, { throwable ->
                        view?.showError(throwable)
                        loadActiveBookings(true)
                    }))
        }
    }

    override fun extendBooking(info: BookingInfo,
                               extendedBookingCostInfo: ExtendedBookingCostInfo) {
        // Adds the extension to the current length, e.g. a 3600-second booking extended by 30
        // minutes is sent as 3600 + 1800 = 5400.
        val newDurationInSeconds = (info.durationAs(TimeUnit.SECONDS).toInt()
                + extendedBookingCostInfo.extendedMinutes * 60)

        disposable.add(bookingsRepository.extendBooking(info.bookingId, newDurationInSeconds).observeOnMain()
                .subscribe({ view?.bookingExtended(info, extendedBookingCostInfo) },
                        { throwable -> view?.showError(throwable) }))
    }

    /**
     * Without a bundle, bookings is left as is; the key must match the one written in saveState.
     */
    override fun restoreState(savedState: Bundle?) {
        if (savedState != null) {
            bookings = savedState.getParcelable("activeBookings")
        }
    }

    override fun saveState(outState: Bundle) {
        bookings?.let { outState.putParcelable("activeBookings", it) }
    }

    /**
     * Both event types trigger the same view callback with null arguments, and other events are
     * ignored.
     */
    private fun subscribeToDataChanges() {
        disposable.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event is BookingCancelledEvent) {
                        view?.bookingExtended(null, null)
                    } else if (event is BookingExtendedEvent) {
                        view?.bookingExtended(null, null)
                    }
                })
    }
}
