/*
 * Contract for the team creation detail screen: the view model creates, names and deletes the team
 * it exposes, and the view shows progress, errors and that a team was added.
 */
package prilatia.net.optixapp.teams.ui

import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamCreateDetailLifecycle {
    interface ViewModel : Lifecycle.ViewModel {
        fun createTeam()
        fun setTeamName(name: String)
        fun deleteTeam()
        val team: Organization
    }

    interface View : Lifecycle.View {
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun showError(code: Int, message: String, detail: String)
        fun teamAdded()
    }
}
