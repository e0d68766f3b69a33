/*
 * Routes the main screen at start-up to organization selection, to a venue load, or to an error,
 * and later runs a health check that leads to an update prompt, onboarding assets or the user's
 * public details. onViewAttached stores the view and calls getStarted. That branches on container
 * mode, venue selection, login and venue-switch state, and each venue load ends in view.secondStep
 * or organization selection. Rx subscriptions go into one CompositeDisposable and the view
 * reference is nulled on detach, so every view call goes through a null-safe call. Failures
 * carrying VolleyNetworkException show its code, message and detail; any other throwable shows
 * code 999 with a fixed text.
 */
package prilatia.net.optixapp.activities

import android.content.Intent

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.notBefore
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class MainActivityViewModel @Inject
/**
 * paymentRepository and plansRepository are not kept as fields; they are only handed to the
 * OnBoardingRequestManager built in init.
 */
constructor(private val app: PrilatiaApplication, private val venueRepository: VenueRepository, private val userRepository: UserRepository, paymentRepository: PaymentRepository, plansRepository: PlansRepository, private val authManager: AuthManager, intent: Intent?) : MainActivityLifecycle.ViewModel {
    private var view: MainActivityLifecycle.View? = null
    private val onBoardingRepository: OnBoardingRequestManager
    private val disposable: CompositeDisposable
    private val service: APIUserService

    init {
        this.onBoardingRepository = OnBoardingRequestManager(app, venueRepository, userRepository, paymentRepository, plansRepository)
        this.disposable = CompositeDisposable()
        this.service = APIUserService(app)

        // A venue id passed in by the network switcher replaces the current venue
        val venueId = intent?.getIntExtra("network_switching_venue_id", -1) ?: -1
        if (venueId > -1) {
            venueRepository.setVenueId(venueId)
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached callback is not a
        // MainActivityLifecycle.View.
        view = callback as MainActivityLifecycle.View
        getStarted()
    }

    override fun onViewDetached() {
        // clear() disposes pending work but leaves the composite usable, so a later attach can add
        // new subscriptions to it.
        disposable.clear()
        view = null
    }

    private fun getStarted() {
        if (venueRepository.isOptixContainer()) {
            // All three conditions must hold to load the venue directly; otherwise the
            // organization selection is shown after a one-second timer.
            if (venueRepository.isVenueSelected() && authManager.isLoggedIn() && !PersistenceUtil.isInMiddleOfSwitchingVenue(app)) {
                getVenue()
            } else {
                disposable.add(Flowable.timer(1, TimeUnit.SECONDS)
                        .observeOnMain()
                        .subscribe({ view?.showOrganizationSelection() }))
            }

        } else {
            // Outside container mode, whether the venue is a network decides which venue load
            // runs.
            getIsNetwork()
        }
    }

    private fun getIsNetwork() {
        disposable.add(venueRepository.getIsNetwork()
                .withDefaultThreading()
                .subscribe({ isNetwork ->
                    if (isNetwork) {
                        getNetworkVenue()
                    } else {
                        getVenue()
                    }
                }, { throwable ->
                    if (throwable is VolleyNetworkException) {
                        view?.showError(throwable.code, throwable.errorMessage, throwable.detail)
                    } else {
                        view?.showError(999, "Network error", "Error while obtaining venue information.")
                    }
                }))
    }

    // Only success matters here; the loaded venue value is ignored and the view is moved to its
    // second step.
    override fun getVenue() {
        disposable.add(venueRepository.getFullVenueInfo(true)
                .notBefore(1, TimeUnit.SECONDS)
                .observeOnMain()
                .subscribe({
                    view?.secondStep()
                }, { throwable ->
                    if (throwable is VolleyNetworkException) {
                        view?.showError(throwable.code, throwable.errorMessage, throwable.detail)
                    } else {
                        view?.showError(999, "Network error", "Error while obtaining venue information.")
                    }
                }))
    }

    private fun getNetworkVenue() {
        disposable.add(venueRepository.getFullVenueInfo(true)
                .notBefore(1, TimeUnit.SECONDS)
                .observeOnMain()
                .subscribe({
                    // For a network venue a logged-out user is sent to organization selection
                    // instead of the second step.
                    if (authManager.isLoggedIn()) {
                        view?.secondStep()
                    } else {
                        view?.showOrganizationSelection()
                    }
                }, { throwable ->
                    if (throwable is VolleyNetworkException) {
                        view?.showError(throwable.code, throwable.errorMessage, throwable.detail)
                    } else {
                        view?.showError(999, "Network error", "Error while obtaining venue information.")
                    }
                }))
    }

    // Decision: up to date with no alertWebview fetches user details; up to date with an
    // alertWebview shows the update prompt with it; not up to date shows the prompt with whatever
    // alertWebview holds, possibly null.
    override fun healthCheck() {
        disposable.add(userRepository.userNotification()
                .observeOnMain()
                .subscribe({ userNotification ->
                    if (userNotification.isUpToDate) {
                        if (userNotification.alertWebview == null) {
                            fetchUserDetails()
                        } else {
                            view?.showUpdateRequired(userNotification.alertWebview)
                        }
                    } else {
                        view?.showUpdateRequired(userNotification.alertWebview)
                    }
                }, { throwable ->
                    if (throwable is VolleyNetworkException) {
                        view?.showError(throwable.code, throwable.errorMessage, throwable.detail)
                    } else {
                        view?.showError(999, "Network error", "Error while obtaining app information.")
                    }
                }))
    }

    private fun fetchUserDetails() {
        // Unfinished onboarding loads onboarding assets instead of user details.
        if (!PersistenceUtil.isOnBoardingDone(app)) {
            getOnBoardingExtraAssets()
        } else {
            // blockingFirst blocks the calling thread until the user id stream emits its first
            // value.
            val uid = userRepository.getUserId().blockingFirst().toInt()
            getPublicDetail(uid)
        }
    }

    override fun getPublicDetail(userId: Int) {
        // This request uses a callback rather than Rx, so it is not in the composite and is not
        // cancelled by onViewDetached.
        service.getPublicUserDetail(userId, object : APIUserService.APIUserService_GetPublicUserInvoiceDetail {
            override fun apiUserService_GetPublicUserInvoiceDetailSuccess(userDetail: UserDetail) {
                // The terms version is saved even after detach; only continuing into the app needs
                // an attached view.
                PersistenceUtil.setAcceptedTermsAndConditionsVersion(app, userDetail.termsVersion)
                if (view != null) {
                    checkShowCase(userDetail)
                }
            }

            override fun apiUserService_GetPublicUserInvoiceDetailFailed(code: Int, message: String, detail: String) {
                view?.showError(code, message, detail)
            }
        })
    }

    override fun getOnBoardingExtraAssets() {
        // subscribeWith returns the subscriber itself, and a ResourceSubscriber is a Disposable,
        // so it can be tracked and cleared on detach.
        disposable.add(onBoardingRepository
                .getOnBoardingAssets()
                .subscribeWith(OnBoardingExtraSubscriber()))
    }

    private fun checkShowCase(userDetail: UserDetail) {
        view?.continueToApp(userDetail)
    }

    // Hands each emitted asset set to the view. Every error is shown, and
    // completion does nothing.
    private inner class OnBoardingExtraSubscriber : ResourceSubscriber<OnBoardingAssets>() {
        override fun onNext(onBoardingAssets: OnBoardingAssets) {
            view?.nextActivity(onBoardingAssets)
        }

        override fun onError(t: Throwable) {
            if (t is VolleyNetworkException) {
                view?.showError(t.code, t.errorMessage, t.detail)
            } else {
                view?.showError(999, "Network error", "Error while obtaining onboarding information.")
            }
        }

        override fun onComplete() {

        }
    }

}
