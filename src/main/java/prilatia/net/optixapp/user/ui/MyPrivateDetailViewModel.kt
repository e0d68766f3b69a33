/*
 * Loads and edits the signed-in user's private profile for a detail screen. Each operation shows
 * the refresh indicator, runs a chain of repository calls, stores the result in profileInfo and
 * pushes it to the attached view. Every failure goes to handleErrors, which reports it and hides
 * the indicator. All subscriptions share one CompositeDisposable that is cleared on detach, when
 * view is also nulled, so later view?. calls do nothing.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment
import io.reactivex.functions.BiFunction
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Manages ui data and interactions in the my private detail views.
 */
class MyPrivateDetailViewModel(
        private val app: PrilatiaApplication,
        private val userRepository: UserRepository,
        private val venueRepository: VenueRepository)
    : MyPrivateDetailLifeCycle.ViewModel {

    /**
     * Pairs the user detail with the member's custom properties. The fields are mutable so that
     * updates can swap in a freshly fetched userDetail without reloading the properties.
     */
    class ProfileInfo(
            var customProperties: List<CustomProperty>,
            var userDetail: UserDetail)

    private var view: MyPrivateDetailLifeCycle.View? = null
    private val disposable = CompositeDisposable()
    var profileInfo: ProfileInfo? = null

    /**
     * Blocks on the first user emission during construction and falls back to a placeholder with
     * userId -1 when it holds no user. view is still null here, so the error only reaches the
     * screen through the check in onViewAttached.
     */
    override var user = userRepository.getUser().blockingFirst().get() ?: run {
        view?.finishWithError("No user found. Please log in again.")
        User(-1)
    }
        private set

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as MyPrivateDetailLifeCycle.View
        if (user.userId == -1) view?.finishWithError("No user found. Please log in again.")
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        view = null
    }

    override fun getProfileInfo() {
        view?.showRefreshing(true, false)
        // zipWith waits until both the detail and the custom properties (current venue,
        // "venues_members" and the user's memberId) have emitted, then combines them into one
        // ProfileInfo.
        disposable.addAll(userRepository.getUserDetail(user.userId)
                .zipWith(userRepository.getCustomProperties(venueRepository.getVenueId(), "venues_members", user.memberId, false, null),
                        BiFunction<UserDetail, List<CustomProperty>, ProfileInfo> { userDetail, customProperties ->
                            ProfileInfo(customProperties, userDetail)
                        })
                .subscribe({ profileInfo ->
                    view?.showRefreshing(false, false)
                    this.profileInfo = profileInfo
                    view?.updateUserDetailListView(profileInfo)
                }, this::handleErrors))
    }

    override fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String) {
        view?.showRefreshing(true, false)
        disposable.addAll(userRepository.updateUserInfo(firstname, lastname, city, phone, company, title)
                .flatMap {
                    // Re-reads the user after the update so that the stored user reflects the
                    // change. getOrThrow sends an absent user to handleErrors.
                    userRepository.getUser().flatMap {
                        user = it.getOrThrow()
                        userRepository.getUserDetail(user.userId)
                    }
                }
                .subscribe({ userDetail ->
                profileInfo?.userDetail = userDetail
                // If profileInfo was never loaded, the fresh detail is dropped and the view gets
                // no update, but the indicator is still hidden.
                profileInfo?.let { view?.updatedUserInfo(it) }
                view?.showRefreshing(false, false)
        }, this::handleErrors))
    }

    override fun updateExtendedUserProfile(userDetail: UserDetail) {
        view?.showRefreshing(true, false)
        disposable.addAll(userRepository.updateExtendedUserProfile(userDetail)
                .flatMap {
                    userRepository.getUserDetail(user.userId)
                }
                .subscribe({ fetchedDetail ->
                    profileInfo?.userDetail = fetchedDetail
                    profileInfo?.let { view?.updatedUserInfo(it) }
                    view?.showRefreshing(false, false)
                }, this::handleErrors))
    }

    override fun setCustomProperties(dialog: DialogFragment?, property: Property, value: String) {
        setCustomProperties(dialog, property, arrayListOf(value))
    }

    override fun setCustomProperties(dialog: DialogFragment?, property: Property, valuesList: ArrayList<String>) {
        // An empty list sends no request and shows no indicator. On success the dialog is closed
        // and the whole profile is reloaded through getProfileInfo, which turns the indicator back
        // on.
        if (valuesList.isNotEmpty()) {
            view?.showRefreshing(true, false)
            disposable.addAll(userRepository.setCustomProperties(property.propertyId, user.memberId, property.getOptionIds(valuesList), valuesList)
                    .subscribe({
                        view?.dismissDialog(dialog)
                        getProfileInfo()
                    }, this::handleErrors))
        }
    }

    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            view?.showError(t.code, t.errorMessage, t.detail)
        } else {
            // Any failure other than a VolleyNetworkException gets the fixed code -999 and the
            // same generic message, whichever operation failed.
            view?.showError(-999, "Error on setting retrieval.", "Error occurred while retrieve user settings.")
        }
        view?.showRefreshing(false, false)
    }
}
