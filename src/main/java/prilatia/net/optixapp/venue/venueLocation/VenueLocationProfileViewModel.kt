/*
 * Builds a venue location profile screen from a location id that the constructor reads from the
 * launching Intent, and throws if that id is absent. getVenueLocation fetches the location and
 * draws the first layout. It then looks up the host's user detail and draws the host section. The
 * refresh indicator turns off only once this whole chain ends. Every subscription goes into one
 * CompositeDisposable, which onViewDetached clears.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import kotlin.KotlinNullPointerException

import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.VenueRepository

class VenueLocationProfileViewModel(
        val intent :Intent?,
        val venueRepository: VenueRepository,
        val userRepository: UserRepository): VenueLocationProfileLifecycle.ViewModel {

    private var view: VenueLocationProfileLifecycle.View? = null
    private val disposable = CompositeDisposable()

    private val locationId :Int

    /**
     * Construction fails fast: a null intent, a missing extras bundle (through !!) or a missing
     * "venue_location_id" key all throw, so no instance exists without a locationId.
     */
    init {
        intent?: throw KotlinNullPointerException("Intent is not present")
        val extras = intent.extras!!
        if (!extras.containsKey("venue_location_id")) {
            throw KotlinNullPointerException("VenueLocation is not present")
        } else {
            locationId = extras.getInt("venue_location_id",-1)
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view is not a
        // VenueLocationProfileLifecycle.View.
        view= callback as VenueLocationProfileLifecycle.View
    }

    override fun onViewDetached() {
        view =null
        // Clearing disposes in-flight requests so their callbacks never reach a detached view, and
        // the CompositeDisposable can still take new subscriptions afterwards.
        disposable.clear()
    }

    override fun getVenueLocation() {
        view?.showRefreshing(true, false)
        disposable.add(venueRepository.getVenueLocationFromServer(locationId)
                .subscribe({ location ->
                    view?.buildInitialLayout(location)
                    // The host lookup runs only after the venue layout is built, and
                    // showRefreshing(false) waits for it.
                    getVenueAdminDetail(location)
                }, { t ->
                    handleErrors(t)
                }))
    }

    private fun getVenueAdminDetail(location: VenueLocation) {
        // -1 stands for a missing host. For example, a null host or a null userId gives -1, and
        // the host section is built with null detail and no request.
        val hostId = location.host?.userId ?: -1
        if (hostId == -1) {
            view?.buildHostDetailLayout(location,null)
            view?.showRefreshing(false, false)
        } else {
            disposable.add(userRepository.getUserDetail(hostId).subscribe({ userDetail ->
                view?.buildHostDetailLayout(location,userDetail)
                view?.showRefreshing(false, false)
            }, {
                view?.buildHostDetailLayout(location,null)
                view?.showRefreshing(false, false)
            }))
        }
    }


    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            view?.showError(t.code, "Error on obtaining host information.", t.detail)
        } else {
            // Errors that are not Volley errors get the code -999 and fixed text.
            view?.showError(-999, "Error on obtaining host information.",
                    "Error occurred while refreshing venue profile")
        }
        view?.showRefreshing(false, false)
    }

}
