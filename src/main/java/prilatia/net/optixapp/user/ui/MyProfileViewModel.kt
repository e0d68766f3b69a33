/*
 * Presents and edits the signed-in user's profile for a view that attaches and detaches. The user
 * is read once at construction, and the user detail and venue custom properties are fetched
 * together and cached as a ProfileInfo. Each action shows a refreshing state and adds one Rx
 * subscription to the shared disposable. On success it updates the cache, sets hasChanged and
 * tells the view; on failure it goes through handleErrors. Update results reach the cache and the
 * view only after getProfileInfo has succeeded once.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment
import android.graphics.Bitmap

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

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

class MyProfileViewModel(private val app: PrilatiaApplication, private val userRepository: UserRepository, private val venueRepository: VenueRepository) : MyProfileLifeCycle.ViewModel {

    /**
     * Holds every subscription the actions start, so detaching clears them all in one call.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()
    private var view : MyProfileLifeCycle.View? = null

    // Getter gets its own JVM name so it does not clash with getProfileInfo()
    @get:JvmName("getProfileInfo_2")
    var profileInfo : ProfileInfo? = null
    /**
     * Set true after any successful write; nothing in this class sets it back to false.
     */
    override var hasChanged = false
        private set
    override var user : User
        private set

    class ProfileInfo(var customProperties: List<CustomProperty>, var userDetail: UserDetail)

    init {
        /**
         * Blocks the constructing thread until the user stream emits its first value, which may
         * hold no user.
         */
        val tempUser = userRepository.getUser().blockingFirst().get()
        if (tempUser == null){
            // The view is still null during construction, so the user actually sees this error
            // when onViewAttached checks the -1 sentinel.
            view?.finishWithError("No user found. Please log in again.")
            user = User(-1)
        }else{
            user = tempUser
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the callback is not a MyProfileLifeCycle.View.
        this.view = callback as MyProfileLifeCycle.View
        // Reports the missing user from construction now that a view exists to show it.
        if (user.userId == -1) view?.finishWithError("No user found. Please log in again.")
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun getProfileInfo() {

        view?.showRefreshing(true, false)

        // The zip waits for both requests and pairs their first emissions; an error from either
        // one skips the success branch.
        disposable.addAll(userRepository.getUserDetail(user.userId)
                .zipWith(userRepository.getCustomProperties(venueRepository.getVenueId(), "venues_members", user.memberId, true, null), BiFunction<UserDetail, List<CustomProperty>, ProfileInfo> { userDetail, customProperties ->
                    ProfileInfo(customProperties, userDetail)
                })
                .subscribe({ profileInfo ->
                    view?.showRefreshing(false, false)
                    // The update methods patch this cached object instead of reloading everything.
                    this@MyProfileViewModel.profileInfo = profileInfo
                    view?.updateUserDetailListView(profileInfo)
                }, { t ->
                    handleErrors(t)
                }))
    }

    override fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String) {

        view?.showRefreshing(true, false)

        disposable.addAll(userRepository.updateUserInfo(firstname, lastname, city, phone, company, title)
                .flatMap { userRepository.getUser() }
                .flatMap {
                    // getOrThrow sends an empty result to handleErrors; otherwise the refreshed
                    // user supplies the id for the detail request.
                    user = it.getOrThrow()
                    userRepository.getUserDetail(user.userId)
                }
                .subscribe({ userDetail ->
                    hasChanged = true
                    // If no profile has loaded yet, the new detail is dropped and the view gets no
                    // update, though refreshing is still turned off.
                    profileInfo?.userDetail = userDetail
                    profileInfo?.let {
                        view?.updatedUserInfo(it)
                    }
                    view?.showRefreshing(false, false)
                }, { t ->
                    handleErrors(t)
                }))
    }

    override fun updateExtendedUserProfile(userDetail: UserDetail) {

        view?.showRefreshing(true, false)

        disposable.addAll(userRepository.updateExtendedUserProfile(userDetail)
                .flatMap { userRepository.getUserDetail(user.userId) }
                .subscribe({ newUserDetail ->
                    hasChanged = true
                    // Same caching rule as updateUserInfo: with a null profileInfo, only the
                    // refreshing state changes.
                    profileInfo?.userDetail = newUserDetail
                    profileInfo?.let {
                        view?.updatedUserInfo(it)
                    }
                    view?.showRefreshing(false, false)
                }, { t ->
                    handleErrors(t)
                }))
    }

    override fun setProfilePic(bitmap: Bitmap) {

        view?.showRefreshing(true, false)

        disposable.addAll(userRepository.setProfilePic(bitmap)
                .subscribe({
                    // The cached ProfileInfo is not touched here; the view is only told that the
                    // picture changed.
                    hasChanged = true
                    view?.updatedProfilePic()
                    view?.showRefreshing(false, false)
                }, { t ->
                    handleErrors(t)
                }))
    }

    override fun setCustomProperties(dialog : DialogFragment?, property: Property, value: String) {
        // Wraps the single value so both overloads share one request path.
        setCustomProperties(dialog, property,arrayListOf(value))
    }

    override fun setCustomProperties(dialog : DialogFragment?, property: Property, valuesList: ArrayList<String>) {

        // An empty list does nothing: there is no request, no refreshing state and no dialog
        // dismissal.
        if(valuesList.isNotEmpty()){
            view?.showRefreshing(true, false)

            disposable.addAll(userRepository.setCustomProperties(property.propertyId, user.memberId, property.getOptionIds(valuesList), valuesList)
                    .subscribe({
                        view?.dismissDialog(dialog)
                        hasChanged = true
                        // Reloads detail and properties together so the cached properties match
                        // the server after the write.
                        getProfileInfo()
                    }, { t ->
                        handleErrors(t)
                    }))
        }
    }

    private fun handleErrors(t: Throwable) {
        if(t is VolleyNetworkException){
            view?.showError(t.code, t.errorMessage, t.detail)
        }else{
            // Every non-network failure shows code -999 with this fixed text, whichever action
            // failed.
            view?.showError(-999,"Error on setting retrieval", "Error occurred while retrieve user settings")
        }
        // Turns refreshing off in both branches, so no error leaves the spinner running.
        view?.showRefreshing(false, false)
    }
}
