/*
 * Declares the contract between the team profile edit screen and its view model. The view model
 * holds the team being edited and applies text edits and a new logo; the view gets progress and
 * failures back through its two callbacks.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.net.Uri
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamProfileFormLifecycle {
    interface ViewModel : Lifecycle.ViewModel {
        val team: Organization?
        fun initState(intent: Intent?)
        fun updateProfileDetail(
            specialties: List<String>,
            industry: String,
            website: String,
            twitter: String,
            about: String,
            headquarterCity: String
        )

        fun setTeamLogo(uri: Uri)
    }

    interface View : Lifecycle.View {
        fun showError(code: Int, message: String, detail: String)
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
    }
}
