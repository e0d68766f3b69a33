/*
 * Backs the user-details onboarding screen with the onboarding assets and public flag read from
 * the launching intent at construction. The assets object is the shared state, and its property
 * lists and user detail are replaced after each server round trip. Views attach through
 * onViewAttached, and onViewDetached drops the view and clears pending subscriptions.
 */
package prilatia.net.optixapp.onboarding.onBoardingUserDetails

import android.app.DialogFragment
import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

/**
 * ViewModel class for setting user details
 */
class UserDetailsOnboardingViewModel(
        private val intent : Intent,
        private val app: PrilatiaApplication,
        private val userRepository: UserRepository,
        private val venueRepository: VenueRepository)
  : UserDetailsOnboardingLifeCycle.ViewModel {

    /**
     * Set while a custom-property save is in flight so that a second request is ignored; it is
     * reset on both success and error.
     */
    var saving = false
    private var view: UserDetailsOnboardingLifeCycle.View? = null
    private val disposable = CompositeDisposable()

    /**
     * Construction fails with IllegalArgumentException when the intent lacks the assets extra.
     */
    private val onBoardingAssets = intent.getParcelableExtra<OnBoardingAssets>("on_boarding_assets") ?: throw IllegalArgumentException("No onboarding asset found")
    /**
     * Selects whether the public or private property list is used throughout; false when the extra
     * is absent.
     */
    private val isPublic = intent.getBooleanExtra("is_public", false)
    private var highlightRequiredField = false

    override fun onViewAttached(callback: Lifecycle.View) {
      this.view = callback as UserDetailsOnboardingLifeCycle.View
    }

    override fun onViewDetached() {
      RxUtils.clear(disposable)
      view = null
    }

    override fun getIsPublic(): Boolean = isPublic

    /**
     * Returns the live list held by the assets, so the in-place refresh after a save is visible
     * through it.
     */
    override val customProperties : ArrayList<CustomProperty>
      get() {
        return if (isPublic)
          onBoardingAssets.publicCustomProperties
        else
          onBoardingAssets.privateCustomProperties
      }

    override val userDetails : UserDetail?
      get() = onBoardingAssets.userDetail


  fun setCustomProperties(): ArrayList<CustomProperty> {
      return if (isPublic)
        onBoardingAssets.publicCustomProperties
      else
        onBoardingAssets.privateCustomProperties
    }

    override fun saveCustomProperties(dialog: DialogFragment?, property: Property, value: String) {
      saveCustomProperties(dialog, property, arrayListOf(value))
    }

    override fun saveCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>) {
      // An empty list or a save already running makes the call do nothing, with no callback to the
      // view.
      if (valuesList.isNotEmpty() && !saving) {
        saving = true
        view?.showRefreshing(true, false)
        disposable.addAll(
                userRepository.setCustomProperties(
                        property.propertyId,
                        onBoardingAssets.memberId,
                        property.getOptionIds(valuesList),
                        valuesList
                ).flatMap {
                  // After the write, the member's whole property list for this visibility is
                  // fetched again.
                  userRepository.getCustomProperties(
                          venueRepository.getVenueId(),
                          "venues_members",
                          onBoardingAssets.memberId,
                          isPublic,
                          null
                  )
                } .subscribe({
                  // Clearing and refilling keeps the same list instance that customProperties
                  // returns.
                  if (isPublic) {
                    onBoardingAssets.publicCustomProperties.clear()
                    onBoardingAssets.publicCustomProperties.addAll(it)
                  }
                  else {
                    onBoardingAssets.privateCustomProperties.clear()
                    onBoardingAssets.privateCustomProperties.addAll(it)
                  }
                  saving = false
                  view?.dismissDialog(dialog)
                  view?.showRefreshing(false, false)
                  view?.updateScreen()
                }) {
                  // The flag is reset before error handling so that the user can retry.
                  saving = false
                  it.handleErrors()
                })
      }
    }

    /**
     * Writes the profile, reloads the current user, then fetches that user's detail into the
     * assets; getOrThrow sends a failed user result to the error path.
     */
    override fun updateExtendedUserProfile(dialog: DialogFragment?, userDetail: UserDetail) {
      view?.showRefreshing(true, false)
      disposable.addAll(
              userRepository.updateExtendedUserProfile(userDetail)
                      .flatMap { userRepository.getUser() }
                      .flatMap { user ->
                        userRepository.getUserDetail(user.getOrThrow().userId)
                      }
                      .subscribe({ fetchedDetail ->
                        onBoardingAssets.userDetail = fetchedDetail
                        view?.updateScreen()
                        view?.showRefreshing(false, false)
                      }) {
                        it.handleErrors()
                      }
      )
    }

    override fun isMissingRequiredField(): Boolean {
      // Valid when this mode does not require user details or they are set; for example, required
      // but not set gives false, so true is returned at once.
      val validForCurrentSettings = !OnBoardingAssets.checkUserDetailRequirements(app, isPublic, true)
              || OnBoardingAssets.isUserDetailSet(app, onBoardingAssets, isPublic, true)
      if (!validForCurrentSettings) {
        return true
      }

      // Otherwise any required property without a value makes the screen incomplete; an empty list
      // passes.
      customProperties.forEach { property ->
        property.properties.forEach {
          if (!it.isValueSet() && it.isRequired()) {
            return true
          }
        }
      }

      return false
    }

    private fun Throwable.handleErrors() {
      // Network errors show their own code, message and detail; any other throwable gets the fixed
      // -999 code and text.
      if (this is VolleyNetworkException)
        view?.showError(code, getErrorMessage(), detail)
      else
        view?.showError(-999, "Error on setting user details", "Error occurred while saving user details")

      view?.showRefreshing(false, false)
    }

  /**
   * Custom property holder to track the modified values
   */
  class ModifiedCustomProperty(var property : Property, var values : ArrayList<String>)
}
