/*
 * Defines the contract between the presence filter screen and its view model: the view model loads
 * venue locations and members, optionally narrowed by location ids, and reports results, errors
 * and loading state through the view.
 */
package prilatia.net.optixapp.connect.directory

import prilatia.net.optixapp.feed.ui.LocationSelectionLifecycle
import prilatia.net.optixapp.utilities.Lifecycle

interface PresenceFilterLifeCycle
{
    interface ViewModel : Lifecycle.ViewModel
    {
        fun getVenueLocations()
        // With no argument, no location ids are passed.
        fun loadMembers(locationIds: List<Int> = emptyList())
        fun getGivenChips() : ArrayList<String>
    }

    interface View : Lifecycle.View
    {
        fun showLocationItems(items: List<LocationSelectionLifecycle.VenueLocationItem>)
        fun showErrorMessage(t: Throwable)
        fun showListOfMembers(members: List<Member>)
        fun showLoading()
    }
}
