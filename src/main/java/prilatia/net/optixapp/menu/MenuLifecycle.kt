/*
 * Defines the contract between the menu screen and its view model: the view model loads extension
 * links and starts booking flows, then calls back into the view to rebuild navigation, refresh
 * badges or open booking screens.
 */
package prilatia.net.optixapp.menu

import prilatia.net.optixapp.dataModels.ExtensionLink
import prilatia.net.optixapp.utilities.Lifecycle

interface MenuLifecycle {

    interface View : Lifecycle.View {

        /**
         * Badge values are pushed as a full set each time, never as deltas.
         */
        fun updateWarningBadgesCount(unreadMessages: Int, overdueInvoices: Int, pendingPlans: Int, unverifiedPayment: Boolean)

        fun buildNavigationMenu()

        fun openSpacesListing(bookingSpecId: Int, bookingType: String)

        fun openScheduleRoomBooking(bookingSpecId: Int)

        fun showProfileAvatar()
    }

    interface ViewModel : Lifecycle.ViewModel {

        fun getExtensionsFromServer()

        fun getExtensions(): List<ExtensionLink>

        fun bookDesk()

        fun bookRoom()

        fun scheduleRoom()
    }
}
