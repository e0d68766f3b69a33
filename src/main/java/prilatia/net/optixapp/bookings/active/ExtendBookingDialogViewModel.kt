/*
 * Builds the list of 15, 30 and 60 minute extension options for an active booking. The booking is
 * restored from a Bundle, and on view attach each option is checked in turn: one that would exceed
 * the booking's maximum length is rejected locally, and the others are validated through the
 * repository. Each result, a cost or null, is written into the shared bookingCostInfoList, which
 * is handed to the view on the main thread. Detaching clears pending work and drops the view.
 */
package prilatia.net.optixapp.bookings.active

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.notBeforeMillis
import prilatia.net.optixapp.utilities.rx.observeOnMain

class ExtendBookingDialogViewModel(
    private val repository: BookingsRepository
) : ExtendBookingDialogLifecycle.ViewModel {

    override lateinit var activeBookingInfo: BookingInfo
    private var fragmentId: Int = 0
    private var view: ExtendBookingDialogLifecycle.View? = null
    override val bookingCostInfoList = ArrayList<ExtendedBookingCostInfo>()

    /**
     * Seeds one entry per option with a null cost; setBookingCost later finds each entry by its
     * minutes.
     */
    init {
        bookingCostInfoList.add(ExtendedBookingCostInfo(null, ExtendBookingDialogFragment.EXTEND_BOOKING_FIFTEEN_MINUTE))
        bookingCostInfoList.add(ExtendedBookingCostInfo(null, ExtendBookingDialogFragment.EXTEND_BOOKING_THIRTY_MINUTE))
        bookingCostInfoList.add(ExtendedBookingCostInfo(null, ExtendBookingDialogFragment.EXTEND_BOOKING_SIXTY_MINUTE))

    }

    private val disposable = CompositeDisposable()

    override fun restoreState(savedState: Bundle?) {
        // restoreState must run before onViewAttached, because the lateinit activeBookingInfo is
        // read by validateBooking; a null Bundle or a missing key throws.
        savedState?.getParcelable<BookingInfo>("bookingInfo")?.let {
            activeBookingInfo = it
        } ?: throw IllegalStateException("You must pass 'bookingInfo' as an Bundle argument")
        fragmentId = savedState.getInt("fragmentId")
    }

    override fun saveState(outState: Bundle?) {
        outState?.apply {
            putParcelable("bookingInfo", activeBookingInfo)
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view is not an
        // ExtendBookingDialogLifecycle.View.
        this.view = callback as ExtendBookingDialogLifecycle.View
        validateBookingList()
    }

    override fun onViewDetached() {
        // clear(), unlike dispose(), lets the same CompositeDisposable accept subscriptions again
        // on the next attach.
        disposable.clear()
        view = null
    }

    /**
     * Only the first entry with matching minutes is updated, and loaded is set even when cost is
     * null.
     */
    private fun setBookingCost(cost: BookingCost?, extendedMinutes: Int) {
        for (bookingCostInfo in bookingCostInfoList) {
            if (bookingCostInfo.extendedMinutes == extendedMinutes) {
                bookingCostInfo.bookingCost = cost
                bookingCostInfo.loaded = true
                break
            }
        }
    }

    private fun validateBookingList() {
        // flatMap runs the three checks one after another; since validateBooking turns errors into
        // false, a failed option does not stop the later ones.
        val flowable = validateBooking(ExtendBookingDialogFragment.EXTEND_BOOKING_FIFTEEN_MINUTE)
            .flatMap { validateBooking(ExtendBookingDialogFragment.EXTEND_BOOKING_THIRTY_MINUTE) }
            .flatMap { validateBooking(ExtendBookingDialogFragment.EXTEND_BOOKING_SIXTY_MINUTE) }

        disposable.add(flowable.notBeforeMillis(1000)
            .observeOnMain()
            .subscribe({
                view?.showExtendingBookingOptions(bookingCostInfoList)

            }, { error ->
                view?.showValidationError(error, bookingCostInfoList)
            }))
    }

    private fun validateBooking(extendedMinutes: Int): Flowable<Boolean> {
        val wsIds = listOf(activeBookingInfo.wsId)
        val extendedSeconds = TimeUnit.MINUTES.toSeconds(extendedMinutes.toLong()).toInt()
        val newDuration = activeBookingInfo.durationAs(TimeUnit.SECONDS).toInt() + extendedSeconds
        // maximumBooking is in hours and 0 means no limit; e.g. 2 hours gives 7200 s, so a 5400 s
        // booking plus 60 minutes (3600 s) reaches 9000 s and is rejected without a repository
        // call.
        val maximumBookingInSeconds = (activeBookingInfo.maximumBooking * 60 * 60).toInt()
        return if (maximumBookingInSeconds != 0 && newDuration > maximumBookingInSeconds) {
            setBookingCost(null, extendedMinutes)
            Flowable.just(false)
        } else {
            repository.validateBooking(
                wsIds, null, activeBookingInfo.bookingId, newDuration,
                planId = activeBookingInfo.planId, planType = activeBookingInfo.planType
            )
                .doOnNext { costs ->
                    val cost = costs.first()!!
                    // Copies the booking's check-in time onto the returned cost before it is
                    // stored.
                    cost.checkinTimestamp = activeBookingInfo.checkinTime
                    setBookingCost(cost, extendedMinutes)
                }
                .map { true }
                .doOnError {
                    setBookingCost(null, extendedMinutes)
                }
                .onErrorReturn { false }
        }

    }

}
