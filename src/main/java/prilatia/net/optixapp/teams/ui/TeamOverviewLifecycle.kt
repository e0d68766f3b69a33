/*
 * Defines the contract for the team overview screen: the view shows refresh state, errors and
 * organizations, and the view model loads the user's organizations.
 */
package prilatia.net.optixapp.teams.ui

import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamOverviewLifecycle {

    interface View : Lifecycle.View {

        fun showRefreshing(refreshing: Boolean, instant: Boolean)

        fun showError(code: Int, message: String, detail: String)

        fun showOrganizations(organizations: ArrayList<Organization>)
    }

    interface ViewModel : Lifecycle.ViewModel {

        fun getUserOrganizations()
    }
}
