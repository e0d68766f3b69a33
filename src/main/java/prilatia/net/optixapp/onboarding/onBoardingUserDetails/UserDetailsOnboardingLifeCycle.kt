/*
 * Declares the contract between the user-details onboarding screen and its view model. The view
 * model holds the custom properties and user detail and runs the saves. It then drives the view
 * through refresh, dialog-dismissal, error and redraw callbacks.
 */
package prilatia.net.optixapp.onboarding.onBoardingUserDetails

import android.app.DialogFragment
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.utilities.Lifecycle

interface UserDetailsOnboardingLifeCycle {

  interface View : Lifecycle.View {
    fun updateScreen(highlightRequiredField: Boolean = false)
    fun showRefreshing(refreshing: Boolean, instant: Boolean)
    fun showToast(message: String)
    /**
     * The dialog passed into a view-model save is handed back here once that save succeeds.
     */
    fun dismissDialog(dialog: DialogFragment?)
    fun showError(code: Int, message: String, detail: String)
    fun close()
  }

  interface ViewModel : Lifecycle.ViewModel {
    val customProperties : ArrayList<CustomProperty>
    val userDetails : UserDetail?
    fun getIsPublic(): Boolean
    fun saveCustomProperties(dialog: DialogFragment?, property: Property, value: String)
    fun saveCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>)
    fun updateExtendedUserProfile(dialog: DialogFragment?, userDetail: UserDetail)
    fun isMissingRequiredField() : Boolean
  }

}
