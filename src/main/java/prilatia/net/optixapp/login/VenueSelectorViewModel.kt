/*
 * Backs a venue picker. It loads venue lists, debounces typed search filters and, once a venue is
 * chosen, works out the user's login status to pick the next screen. onViewAttached sets the view
 * and starts the search pipeline. Every subscription goes into one CompositeDisposable, which
 * onViewDetached clears. initState fills email and socialUserInfo from the launching intent; the
 * load and login methods read them, so it should run first. All failures go through handleErrors,
 * which shows them as a view error.
 */
package prilatia.net.optixapp.login

import android.content.Intent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork

class VenueSelectorViewModel(
    private val app: PrilatiaApplication,
    private val venueRepository: VenueRepository,
    private val userRepository: UserRepository,
    private val paymentRepository: PaymentRepository,
    private val plansRepository: PlansRepository,
    private val authManager: AuthManager
) : VenueSelectorLifecycle.ViewModel {

    private var view: VenueSelectorLifecycle.View? = null
    private val disposable: CompositeDisposable
    private val bus: PublishSubject<String> = PublishSubject.create()
    private val onBoardingRepository: OnBoardingRequestManager
    private var email = ""
    private var socialUserInfo: SocialLoginUserInfo? = null
    /**
     * Set true when openNextActivity starts its chain, and reset to false on either success or
     * error.
     */
    private var isLoadingFullVenue = false

    override fun getEmail(): String = email
    override fun setEmail(email: String) { this.email = email }
    override fun getSocialUserInfo(): SocialLoginUserInfo? = socialUserInfo
    override fun setSocialUserInfo(socialUserInfoInfo: SocialLoginUserInfo?) { socialUserInfo = socialUserInfoInfo }
    override fun isLoadingFullVenue(): Boolean = isLoadingFullVenue

    init {
        disposable = CompositeDisposable()
        onBoardingRepository = OnBoardingRequestManager(app, venueRepository, userRepository, paymentRepository, plansRepository)
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the attached view is not a VenueSelectorLifecycle.View.
        view = callback as VenueSelectorLifecycle.View
        // Each attach builds a fresh bus subscription, because detach cleared the old one. Filters
        // sent while detached are lost, since a PublishSubject does not replay.
        initiateBus()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun initState(intent: Intent?) {
        if (intent != null) {
            val args = intent.extras
            socialUserInfo = args?.getParcelable("socialUserInfo")
            // Social login info takes precedence: its email is used, or an empty string if it has
            // none, and the "email" extra is read only when no social info was passed.
            if (socialUserInfo == null) {
                email = args?.getString("email", "") ?: ""
            } else {
                email = socialUserInfo?.email.orEmpty()
            }
        }
    }

    override fun searchVenues(filter: String) {
        bus.onNext(filter)
    }

    private fun initiateBus() {
        // Typing "caf" then "cafe" within 400 ms sends only "cafe". switchMap abandons a search
        // still running when a newer filter arrives. Each search's errors are reported and then
        // replaced with an empty stream, so the outer subscription stays alive for later filters.
        val sub = bus.toFlowable(BackpressureStrategy.BUFFER)
            .debounce(400, TimeUnit.MILLISECONDS)
            .switchMap { filter ->
                venueRepository.getVenueList(filter)
                    .doOnError { err -> handleErrors(err) }
                    .onErrorResumeNext { _: Throwable -> Flowable.empty() }
            }
            .subscribe({ result -> view?.showVenues(result) }) { err -> handleErrors(err) }
        disposable.add(sub)
    }

    override fun loadVenues() {
        view?.showRefreshing(true)
        val subscribe = venueRepository.getUserVenueList(email)
            .subscribe({ result -> view?.showVenues(result) }) { err -> handleErrors(err) }
        disposable.add(subscribe)
    }

    override fun loadVenueNetwork(loginScreen: Boolean) {
        view?.showRefreshing(true)
        // zipWith pairs the venue network result with the user's venue list, and only then builds
        // the list to show.
        val subscribe = venueRepository.getVenueNetwork().toFlowable()
            .zipWith(venueRepository.getUserVenueList(email), BiFunction { venueNetwork: VenueNetwork, venueListItems: List<VenueListItem> ->
                val finalList = ArrayList<VenueListItem>()
                // Network entries whose venues value is null are skipped.
                for (venueInfo in venueNetwork.venueInfos) {
                    val venue = venueInfo.venues
                    venue?.let {
                        finalList.add(VenueListItem(it, venueInfo.locations))
                    }
                }

                // Keeps the user's own entries that also appear in the network, in network order.
                // A venueId that appears twice in the user list is added twice.
                var filteredList = ArrayList<VenueListItem>()
                for (item in finalList) {
                    for (subItem in venueListItems) {
                        if (subItem.venueId == item.venueId) {
                            filteredList.add(subItem)
                        }
                    }
                }
                // Only on the login screen with exactly one match is that single venue shown.
                // Otherwise the full network list is shown; for example, with two matches, or
                // zero, all network venues appear.
                if (filteredList.size == 1 && loginScreen) {
                    // we have only one venue so this is the venue
                } else {
                    filteredList = finalList
                }
                filteredList
            }).subscribe({ result -> view?.showVenues(result) }) { error -> handleErrors(error) }
        disposable.add(subscribe)
    }

    override fun openNextActivity(venueId: Int) {
        view?.showFullRefreshing(true, false)
        // The venue id is stored before the full venue info is fetched.
        venueRepository.setVenueId(venueId)
        isLoadingFullVenue = true
        val d = venueRepository.getFullVenueInfo(true)
            .flatMap {
                val userStatus = LoginUserStatus()
                userRepository.getUserStatusByEmail(userStatus, email)
            }
            .flatMap { loginUserStatus ->
                val nextFlow = LoginFlowUtil.getNextLoginPageFlow(
                    Specialities.with(app),
                    loginUserStatus.userStatus,
                    APIVenueService.venue,
                    true
                )
                // Only when the next page is user creation is the user also fetched by email.
                // Otherwise the status passes through unchanged.
                if (nextFlow == LoginFlowUtil.SHOW_CREATE_NEW_USER_PAGE) {
                    userRepository.getUserByEmail(loginUserStatus, email)
                } else {
                    Flowable.just(loginUserStatus)
                }
            }
            .subscribe(
                { loginUserStatus ->
                    isLoadingFullVenue = false
                    // The member id is updated before the view navigates on.
                    overrideMemberId(loginUserStatus)
                    view?.showNextActivity(loginUserStatus)
                },
                { error ->
                    isLoadingFullVenue = false
                    handleErrors(error)
                }
            )
        disposable.add(d)
    }

    override fun getOnBoardingExtraAssets() {
        view?.showFullRefreshing(true, false)
        // Only the completion callback hides the full-screen spinner; on error, only handleErrors
        // runs.
        val d = onBoardingRepository.getOnBoardingAssets().subscribe(
            { onBoardingAssets -> view?.showOnBoardingResult(onBoardingAssets) },
            { error -> handleErrors(error) },
            { view?.showFullRefreshing(false, false) }
        )
        disposable.add(d)
    }

    override fun loginWithSocial() {
        // Does nothing when no social user info was set.
        socialUserInfo?.let {
            val sub = userRepository.loginWithSocial(it).subscribe(
                { _ -> getOnBoardingExtraAssets() },
                { error -> handleErrors(error) }
            )
            disposable.add(sub)
        }
    }

    private fun overrideMemberId(loginUserStatus: LoginUserStatus?) {
        val userStatus = loginUserStatus?.userStatus
        val subjectMemberId = userStatus?.memberId ?: -1
        // The stored id is replaced only when both it and the new id are at least 0. For example,
        // if the stored id is -1, it stays -1 even when the status carries 42.
        if ((authManager.memberId() > -1) && subjectMemberId > -1) {
            authManager.setMemberId(subjectMemberId)
        }
    }

    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException) {
            view?.showError(t.code, t.errorMessage, t.detail)
        } else {
            // Every error that is not a VolleyNetworkException gets code -999 and the venue-search
            // message, whichever call raised it.
            view?.showError(-999, "Error on venue search",
                "Error occurred while searching for organizations")
        }
    }
}
