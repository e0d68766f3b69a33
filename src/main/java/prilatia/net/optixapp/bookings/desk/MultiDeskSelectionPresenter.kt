/*
 * Drives a screen where the user picks several desks for a planned booking. The booking spec id
 * comes from the starting intent. Attaching a view loads the available desks, pre-marked from the
 * planned booking. The chosen desks are written back into the plan, and the resulting spec id is
 * handed to the view. Both subscriptions share one CompositeDisposable that is cleared on detach.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.asListItems
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class MultiDeskSelectionPresenter(intent: Intent?, private val venueRepo: VenueRepository,
                                  private val bookingRepo: BookingsRepository,
                                  private val userRepo: UserRepository)
    : MultiDeskSelectionContract.Presenter {

    private var view: MultiDeskSelectionContract.View? = null
    /**
     * Read once in init and left at -1 when the intent lacks the extra; every repository call uses
     * it as is.
     */
    private val bookingSpecId: Int

    private val disposable = CompositeDisposable()

    init {
        // A null intent fails construction through invalidArg.
        intent ?: invalidArg("Use activity starter method.")

        bookingSpecId = intent.getIntExtra("bookingSpecId", -1)
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws if the attached view is not this contract's View; loading starts at
        // once, so each attach reloads.
        this.view = callback as MultiDeskSelectionContract.View
        loadDesks()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun loadDesks() {
        try {
            // The catch only sees a BookingSpecExpiredException thrown while the chain is built;
            // errors emitted later go to the subscribe error handler.
            val observable = getResourceAvailability(bookingRepo, venueRepo, bookingSpecId, false)
                    .asListItems(userRepo)
                    .doOnNext { items ->
                        val spec =
                            bookingRepo.getPlannedBooking(bookingSpecId).blockingSingle()

                        // Mark the desks that are already part of the planned booking as selected
                        val ids = ArrayList<Int>()
                        // Blocks the emitting thread to read the current plan, and a workspace
                        // without an id is recorded as -1. For example, planned workspaces 3 and 7
                        // give ids [3, 7], so an item with workspaceId 3 is selected and one with
                        // 5 is not.
                        spec.selectedResource?.workspaces?.forEach { ids.add(it.workspaceId ?: -1) }

                        items.forEach { it.selected = ids.contains(it.availability.workspaceId) }
                    }
                    .logErrors()

            disposable.add(
                    observable.withDefaultThreading()
                            .subscribe({ desks ->
                                view?.showDesks(desks)
                            }, { e -> view?.showError(e) })
            )
        } catch (ex: BookingSpecExpiredException) {
            view?.showError(ex)
        }
    }

    override fun selectDesksForBooking(desks: List<AvailableResourceListItem>) {
        try {
            disposable.add(bookingRepo.getPlannedBooking(bookingSpecId)
                    .map { spec ->
                        val old = spec.selectedResource
                        // Thrown inside map, so a missing resource reaches the view through
                        // showError.
                        old ?: invalidArg("Resource must be selected at this stage.")

                        // Swaps only the workspaces of the existing selection for the given desks.
                        old.copy(_workspaces = desks.map { it.availability })
                    }
                    .map { selected ->
                        bookingRepo.planner.editor(bookingSpecId)
                                .edit {
                                    selectedResource = selected
                                }
                    }
                    .subscribe({ newSpecId -> view?.confirmSelection(newSpecId) }, { e -> view?.showError(e) })
            )
        } catch (ex: BookingSpecExpiredException) {
            view?.showError(ex)
        }
    }
}
