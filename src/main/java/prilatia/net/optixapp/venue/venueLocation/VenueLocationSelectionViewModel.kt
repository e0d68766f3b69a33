/*
 * Loads the selectable venue locations for the attached view and handles the user's pick,
 * switching venues when needed. onViewAttached reads the cached venue, then loads either every
 * venue in the network with its locations or only this venue's locations, and passes a list of
 * NetworkItem to the view. selectedVenueLocation compares the chosen venue with the current one,
 * and a different venue goes through switchVenue, which stores the new id, checks the user's
 * organization membership and reloads the full venue info. All subscriptions share one
 * CompositeDisposable, and onViewDetached clears it and nulls the view.
 */
package prilatia.net.optixapp.venue.venueLocation

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Holds and retrieves data to be used for venue location selection.
 */
class VenueLocationSelectionViewModel(
        val venueRepository: VenueRepository,
        val userRepository: UserRepository
) : VenueLocationSelectionLifecycle.ViewModel {

    /**
     * Every callback reaches the view through ?., so results that arrive after onViewDetached are
     * ignored.
     */
    private var view: VenueLocationSelectionLifecycle.View? = null
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as VenueLocationSelectionLifecycle.View

        // getVenue(false) supplies the current venue. In a network every venue is listed, and
        // otherwise the view gets a one-item list holding this venue.
        disposable.addAll(
                venueRepository
                .getVenue(false)
                .flatMap { venue ->
                    val observable = if (venueRepository.isNetwork())
                        getVenueNetwork()
                    else
                        getVenueLocation(venue)

                    observable
                }
                .withDefaultThreading()
                .subscribe(
                        { networkAdapterItems -> view?.showVenueLocations(networkAdapterItems) },
                        { handleErrors(it) }
                )
        )
    }

    override fun onViewDetached() {
        view = null
        // clear disposes pending work but keeps the container usable, so a later onViewAttached
        // can add to it again.
        disposable.clear()
    }

    override fun selectedVenueLocation(venueId: Int, locationId: Int) {
        disposable.add(
                venueRepository
                        .getVenue(false)
                        .subscribe(
                                {
                                    if (it.venueId == venueId) {
                                        // venue is already selected, but location is changed
                                        view?.locationSelected(venueId, locationId)
                                    } else {
                                        // venue is changed
                                        switchVenue(venueId, locationId)
                                    }
                                },
                                { handleErrors(it) }
                        )
        )
    }

    private fun switchVenue(venueId: Int, locationId: Int) {
        val loginUserStatus = LoginUserStatus()

        val previousVenueId = venueRepository.getVenueId()
        venueRepository.setVenueId(venueId)
        // Set inside the stream when the membership check fails, so the success handler skips
        // reporting the selection.
        var reverted = false

        view?.showRefreshing(true, true)

        disposable.also { disposables ->
            disposables.add(
                    userRepository
                            .getUser()
                            .flatMap {
                                // A missing user or email becomes an empty string, which is still
                                // passed to the status lookup.
                                val userEmail = it.get()?.email ?: ""

                                userRepository.getUserStatusByEmail(loginUserStatus, userEmail)
                            }
                            .flatMap { user ->
                                if (user.userStatus?.isValidOrganizationMember == false) {
                                    // The check matches only an explicit false, so a null status
                                    // or null flag keeps the new venue id.
                                    venueRepository.setVenueId(previousVenueId)
                                    reverted = true
                                }

                                venueRepository.getFullVenueInfo(true)
                            }
                            .withDefaultThreading()
                            .subscribe(
                                    {
                                        // Refreshing stops on success even after a revert, and
                                        // locationSelected fires only when the switch held.
                                        view?.showRefreshing(false, false)
                                        if (!reverted) {
                                            view?.locationSelected(venueId, locationId)
                                        }
                                    },

                                    {
                                        // On failure the previous id is put back before the error
                                        // is shown, so a failed switch leaves the old venue
                                        // selected.
                                        venueRepository.setVenueId(previousVenueId)
                                        handleErrors(it)
                                    })
            )
        }
    }

    /**
     * Builds one NetworkItem for each VenueInfo with non-null venues, paired with that info's
     * locations, and skips infos whose venues is null.
     */
    private fun getVenueNetwork(): Flowable<ArrayList<NetworkItem>> =
            venueRepository
                    .getVenueNetwork()
                    .map({ network ->
                        val networkItems = arrayListOf<NetworkItem>()

                        network.venueInfos.forEach { venueInfo ->
                            venueInfo.venues?.run {
                                networkItems.add(NetworkItem(this, venueInfo.locations))
                            }
                        }

                        networkItems
                    })
                    .toFlowable()

    /**
     * Wraps the venue and its locations in a one-item list, so the view gets the same shape as in
     * the network case.
     */
    private fun getVenueLocation(venue: Venue): Flowable<ArrayList<NetworkItem>> =
            venueRepository
                    .getLocations(false)
                    .map({
                        val networkItems = arrayListOf<NetworkItem>()
                        networkItems.add(NetworkItem(venue, it))

                        networkItems
                    })

    /**
     * Network errors pass on their own code and detail, and any other error gets a fixed code and
     * message. Refreshing is turned off in both cases, which also ends the spinner that
     * switchVenue started.
     */
    private fun handleErrors(throwable: Throwable) {
        if (throwable is VolleyNetworkException) {
            view?.showError(
                    throwable.code,
                    "Error on obtaining host information.",
                    throwable.detail)
        } else {
            view?.showError(
                    -999,
                    "Error on obtaining host information.",
                    "Error occurred while refreshing venue profile")
        }

        view?.showRefreshing(false, false)
    }

    class NetworkItem(val venue: Venue,
                      var venueLocations: List<VenueLocation>)
}
