/*
 * Declares the contract between the private user detail screen and its view model, and extends the
 * shared Lifecycle view and view model interfaces. The view model edits custom properties, basic
 * fields and the extended profile and loads profile info. The view shows errors, refresh state,
 * dialog dismissal and profile updates, and can finish with an error.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment

import java.util.ArrayList

import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.utilities.Lifecycle

interface MyPrivateDetailLifeCycle {

    interface View : Lifecycle.View {

        fun showError(code: Int, errorMessage: String, localizatedErrorMessage: String)
        fun showRefreshing(show: Boolean, fullscreen: Boolean)
        fun dismissDialog(dialog: DialogFragment?)
        fun updateUserDetailListView(profileInfoBuilder: MyPrivateDetailViewModel.ProfileInfo)
        fun finishWithError(localizatedErrorMessage: String)
        fun updatedUserInfo(profileInfoBuilder: MyPrivateDetailViewModel.ProfileInfo)
    }

    interface ViewModel : Lifecycle.ViewModel {
        /**
         * Sets a single-valued custom property and receives the dialog it came from.
         */
        fun setCustomProperties(dialog: DialogFragment?, property: Property, value: String)
        /**
         * Overload for custom properties that hold several values.
         */
        fun setCustomProperties(dialog: DialogFragment?, property: Property, value: ArrayList<String>)
        fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String)
        val user: User
        fun getProfileInfo()
        fun updateExtendedUserProfile(userDetail: UserDetail)
    }
}
