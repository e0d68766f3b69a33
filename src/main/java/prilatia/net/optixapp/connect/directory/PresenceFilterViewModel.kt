/*
 * Drives the presence filter screen, with location ids and chips taken from the launch bundle.
 * Attaching a view shows loading and fetches members for those ids. Location items are built only
 * when getVenueLocations is called. Both requests share one CompositeDisposable and deliver
 * results or errors to the attached view. The view is null after detach, so later results are
 * dropped by the safe calls.
 */
package prilatia.net.optixapp.connect.directory

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.feed.ui.LocationSelectionLifecycle
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.getOrSwitchTo
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

class PresenceFilterViewModel(
    data: Bundle?,
    private val connectRepository: ConnectRepository,
    private val venueRepository: VenueRepository
) : PresenceFilterLifeCycle.ViewModel {

    private var view: PresenceFilterLifeCycle.View? = null
    private var disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Read once from the launch bundle. A null bundle or a missing key gives an empty list, which
     * means no location filter.
     */
    private val ids: List<Int> = data?.getIntegerArrayList("selected_location_ids") ?: arrayListOf<Int>()
    /**
     * The same applies to chips; an empty list adds nothing to the filter decision in loadMembers.
     */
    private var givenChips: ArrayList<String> = data?.getStringArrayList("current_chips") ?: ArrayList()

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws if the attached view does not implement the presence filter view.
        this.view = callback as PresenceFilterLifeCycle.View
        view?.showLoading()
        loadMembers(ids)
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun loadMembers(locationIds: List<Int>) {
        RxUtils.clear(disposable)

        // Filtering applies when either locations or chips are selected
        val isFilter = locationIds.isNotEmpty() || givenChips.isNotEmpty()

        // For example, no location ids with chips ["design"] still sends isFilter as true, along
        // with the chips.
        disposable.add(
            connectRepository.listMembers(isFilter,false, locationIds, givenChips)
                .subscribe(
                    { result ->
                        val members: ArrayList<Member> = ArrayList(result)
                        view?.showListOfMembers(members)
                    },
                    { error ->
                        view?.showErrorMessage(error)
                    })
        )
    }

    override fun getVenueLocations()
    {
        disposable.add(getLocationItems()
            .observeOnMain()
            .subscribe(
                { items -> view?.showLocationItems(items) },
                { error -> view?.showErrorMessage(error) }
            ))
    }

    private fun getLocationItems(): Flowable<List<LocationSelectionLifecycle.VenueLocationItem>>
    {
        val preprocessedIds = Flowable.just(Optional.of(ids))

        val selectedId = venueRepository.getSelectedLocationId()
            .map { arrayOf(it).toList() }

        val venueLocationIds = preprocessedIds.getOrSwitchTo(selectedId)

        val locations = venueRepository.getLocations(false)

        // zipWith pairs emissions by index, so each list comes from matching ids and locations
        // emissions; the lambda's ids parameter hides the field.
        val listFlowable = venueLocationIds.zipWith(locations, {
                ids, locations ->
            locations.map {
                // With ids [3] and locations 3 and 5, item 3 is marked selected and item 5 is not.
                LocationSelectionLifecycle.VenueLocationItem(
                    it.locationId,
                    it.name,
                    ids.contains(it.locationId)
                )
            }
        })

        return listFlowable
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes are used by later
     * loadMembers calls.
     */
    override fun getGivenChips() : ArrayList<String>
    {
        return givenChips
    }
}
