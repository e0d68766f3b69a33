/*
 * Loads the profile of a directory member passed in the launching Intent and hands it to an
 * attached view. Construction reads the member and blocks on the user repository for the logged-in
 * user, and attaching a view then closes that view if no user was found. getProfileInfo zips the
 * member's user detail with venue custom properties into a ProfileInfo, and handleErrors turns
 * failures into view errors.
 */
package prilatia.net.optixapp.connect

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.CustomPropertySimple
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class UserProfileViewViewModel(private val app: PrilatiaApplication, private val intent: Intent?,
                               private val userRepository: UserRepository,
                               private val venueRepository: VenueRepository) : UserProfileViewLifeCycle.ViewModel {

    private var view: UserProfileViewLifeCycle.View? = null
    private val disposable: CompositeDisposable = CompositeDisposable()

    var profileInfo: ProfileInfo? = null

    override val member: Member
    private lateinit var user: User

    override val loggedInUser: User
        get() = user

    /**
     * Fails construction with IllegalArgumentException when the Intent is null or lacks the
     * "Member" extra.
     */
    init {

        val member = intent?.getParcelableExtra<Member>("Member")
                ?: throw IllegalArgumentException("Must include member")

        this.member = member
        setLoggedInUser()
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // A user id of -1 is the placeholder that setLoggedInUser sets when the repository had no
        // user; during construction view is still null, so this is where that case reaches the
        // screen.
        this.view = callback as UserProfileViewLifeCycle.View?
        if (user.userId == -1) view?.finishWithError("No user found. Please log in again.")
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun setLoggedInUser() {
        // blockingFirst waits on the calling thread for the repository's first emission.
        val `object` = userRepository.getUser().blockingFirst()
        user = `object`.get() ?: User(-1).apply { view?.finishWithError("No user found. Please log in again.") }
    }

    override fun getProfileInfo() {

        view?.showRefreshing(true, false)
        // zipWith emits only once both requests have produced a value, pairing them, and an error
        // from either one goes to handleErrors. A missing property list becomes an empty one.
        disposable.addAll(
                userRepository.getUserDetail(member.userId)
                        .zipWith(
                                userRepository.getSimpleCustomProperties(venueRepository.getVenueId(), "venues_members", member.memberId, true)
                                ,
                                BiFunction { userDetail: UserDetail, optional: Optional<List<CustomPropertySimple>> ->
                                    val list = optional.get() ?: ArrayList<CustomPropertySimple>()
                                    ProfileInfo(list, userDetail)
                                })
                        .subscribe(
                                Consumer { profileInfo ->
                                    view?.showRefreshing(false, false)
                                    this.profileInfo = profileInfo
                                    view?.updateUserDetailListView(profileInfo)
                                }
                                , Consumer { this.handleErrors(it) })
        )


    }

    /**
     * Both branches stop the refresh indicator. Network errors keep their own code, message and
     * detail, and any other error shows code -999 with a fixed message.
     */
    private fun handleErrors(error: Throwable) = if (error is VolleyNetworkException) {
        view?.showError(error.code, error.errorMessage, error.detail)
        view?.showRefreshing(false, false)
    } else {
        view?.showError(-999, "Error on setting retrieval", "Error occurred while retrieve user settings")
        view?.showRefreshing(false, false)
    }


    class ProfileInfo(var customProperties: List<CustomPropertySimple>, var userDetail: UserDetail)

}
