package prilatia.net.optixapp.feed.ui

import prilatia.net.optixapp.utilities.Lifecycle

/**
 * Handles the action for the Location Selection screen.
 */
interface LocationSelectionLifecycle {

    /**
     * One row of the location list. selected defaults to false; the presenter sets it to true when
     * the location's id is among the chosen ids.
     */
    data class VenueLocationItem(
            val id: Int,
            val title: String,
            var selected: Boolean = false)

    /**
     *  Represents the Location Selection view with the expected contract
     *  for showing Location Selection details.
     */
    interface View : Lifecycle.View {

        /**
         * Show error state.
         */
        fun showError(e: Throwable)

        /**
         *  Show the list of location items.
         */
        fun showLocationItems(items: List<VenueLocationItem>)
    }

    /**
     * Represents the lifecycle for the location selection presentation layer.
     */
    interface Presenter : Lifecycle.ViewModel
}
