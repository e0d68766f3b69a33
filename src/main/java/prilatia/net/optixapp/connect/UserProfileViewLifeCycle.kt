/*
 * Declares the contract between a user profile screen and its view model: the view shows refresh
 * state, profile details and errors, while the view model supplies the member and loggedInUser.
 */
package prilatia.net.optixapp.connect

import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.utilities.Lifecycle

interface UserProfileViewLifeCycle {

    interface View : Lifecycle.View {

        fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun updateUserDetailListView(profileInfo: UserProfileViewViewModel.ProfileInfo)
        fun showError(code: Int, message: String, detail: String)
        fun finishWithError(error: String)
    }

    interface ViewModel : Lifecycle.ViewModel {
        val member: Member
        val loggedInUser: User
        fun getProfileInfo()
        fun setLoggedInUser()

    }
}
