/*
 * Defines the two-sided contract for the profile screen. The View receives the refresh state,
 * loaded or updated ProfileInfo, errors, dialog dismissal and profile-picture updates. The
 * ViewModel exposes the user and the operations that load or change profile data.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment
import android.graphics.Bitmap
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.utilities.Lifecycle

interface MyProfileLifeCycle {
    interface View : Lifecycle.View {
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun updateUserDetailListView(profileInfo: MyProfileViewModel.ProfileInfo)
        fun updatedUserInfo(profileInfo: MyProfileViewModel.ProfileInfo)
        fun showError(code: Int, message: String, detail: String)
        fun dismissDialog(dialog: DialogFragment?)
        fun finishWithError(error: String)
        fun updatedProfilePic()
    }

    interface ViewModel : Lifecycle.ViewModel {
        val user: User
        val hasChanged: Boolean
        fun getProfileInfo()
        fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String)
        fun updateExtendedUserProfile(userDetail: UserDetail)
        /**
         * Takes a single-value form alongside the list form, for properties set from a single
         * chosen value.
         */
        fun setCustomProperties(dialog: DialogFragment?, property: Property, value: String)
        fun setCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>)
        fun setProfilePic(bitmap: Bitmap)

    }
}
