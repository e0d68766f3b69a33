/*
 * Runs the requests that follow a successful password login: an optional full venue load, then the
 * location load, then either the onboarding assets or navigation home along with starting sync and
 * the member status service. The view and a CompositeDisposable are set on attach and cleared on
 * detach, so results that arrive while detached skip their view updates. A venueLoading flag
 * carries a venue load across a pause: the detach cancels it, and the next attach starts it again.
 * onViewAttached must run before any request method, because it creates the container.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.MemberStatusService;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class LoginPasswordViewModel implements LoginPasswordLifecycle.ViewModel {

    private final OnBoardingRequestManager requestManager;
    private final VenueRepository venueRepository;
    private final PrilatiaApplication app;
    private LoginPasswordLifecycle.View view;
    /**
     * Replaced on every attach; each request's subscription is added here so that detach can
     * cancel it.
     */
    private CompositeDisposable disposable;
    /**
     * True while loadVenue waits for its result, so a load cleared by a detach starts again on the
     * next attach.
     */
    private boolean venueLoading;


    public LoginPasswordViewModel(final PrilatiaApplication application,
            final VenueRepository venueRepository, final UserRepository userRepository,
            final PaymentRepository paymentRepository, final PlansRepository plansRepository) {
        this.app = application;
        // Built from the injected repositories; only its onboarding-assets request is used here.
        this.requestManager = new OnBoardingRequestManager(application, venueRepository, userRepository, paymentRepository, plansRepository);
        this.venueRepository = venueRepository;
    }

    @Override
    public void onViewAttached(final @NonNull Lifecycle.View callback) {
        view = (LoginPasswordLifecycle.View) callback;
        disposable = new CompositeDisposable();
        // Restarts a venue load that a detach cancelled before either callback cleared the flag;
        // loadVenue sets the flag again, so the load carries over any further pauses.
        if (venueLoading) {
            loadVenue();
        }
    }

    @Override
    public void onViewDetached() {
        // Clearing cancels pending requests but leaves the container able to take new ones, which
        // is how a load started while paused still runs.
        disposable.clear();
        view = null;
    }

    @Override
    public void saveState(final Bundle outState) {

    }

    @Override
    public void getOnBoardingExtraAssets() {
        disposable.add(requestManager.getOnBoardingAssets()
                .subscribeWith(new OnBoardingExtraSubscriber()));
    }

    @Override
    public void loadVenue() {
        // Set before subscribing, so a detach at any point before a result leaves it true for the
        // next attach.
        venueLoading = true;
        // Results are observed on the main thread, so the callbacks that update venueLoading and
        // reach the view through prepareAppAssets run there.
        disposable.add(venueRepository.getFullVenueInfo(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VenueLocation>>() {
                    @Override
                    public void accept(final List<VenueLocation> venueLocations)
                            throws Exception {
                        venueLoading = false;
                        prepareAppAssets();
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(final Throwable throwable)
                            throws Exception {
                        // A failed venue load is not shown; the flow continues with
                        // prepareAppAssets just as it does on success.
                        venueLoading = false;
                        prepareAppAssets();
                    }
                }));
    }

    @Override
    public void prepareAppAssets() {
        if (view != null) {
            view.showRefreshing(true, true);
        }

        // Each emitted list, empty or not, moves on through continueToApp; the list itself is
        // never read.
        disposable.add(venueRepository.getLocations(false)
                .subscribeWith(new ResourceSubscriber<List<VenueLocation>>() {
                    @Override
                    public void onNext(final List<VenueLocation> locations) {
                        continueToApp();
                    }

                    @Override
                    public void onError(final Throwable t) {
                        // A sign-in answered while paused starts this load with no view attached;
                        // its error is then dropped, as the screen drops errors while paused.
                        if (view == null) {
                            return;
                        }
                        if (t instanceof VolleyNetworkException) {
                            final VolleyNetworkException exception = (VolleyNetworkException) t;
                            view.showError(exception.code, exception.message,
                                    exception.detail);
                        } else {
                            // Non-network failures get the fixed code 999 and a location-specific
                            // message.
                            view.showError(999, "Network error",
                                    "Error while obtaining Location information.");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void continueToApp() {
        // When onboarding is not done, the assets are fetched and the spinner is kept until that
        // request ends; otherwise the spinner is hidden and the app goes home.
        if (!PersistenceUtil.isOnBoardingDone(app)) {
            getOnBoardingExtraAssets();
        } else {
            if (view != null) {
                view.showRefreshing(false, false);
            }
            OptixNavUtils.navigateToHomeAndClearStack(app);

            // Sync and the member status service start only on the path that goes home, and they
            // are given the application object, so they start even when no view is attached.
            SyncManager.syncAllNow(app);
            MemberStatusService.start(app);
        }
    }

    private final class OnBoardingExtraSubscriber extends ResourceSubscriber<OnBoardingAssets> {

        @Override
        public void onNext(final OnBoardingAssets onBoardingAssets) {
            if (view != null) {
                view.showRefreshing(false, false);
                // With no view attached the assets are discarded and no screen is opened.
                view.nextActivity(onBoardingAssets);
            }
        }

        @Override
        public void onError(final Throwable t) {
            // VolleyNetworkException details are forwarded; other failures use the fixed code 999.
            // Errors are shown only while a view is attached.
            if (t instanceof VolleyNetworkException) {
                final VolleyNetworkException e = (VolleyNetworkException) t;
                if (view != null) {
                    view.showError(e.code, e.message, e.detail);
                }
            } else if (view != null) {
                view.showError(999, "Network error",
                        "Error while obtaining onboarding information.");
            }
        }

        @Override
        public void onComplete() {
            // Hides the spinner when the stream completes, including when it completes without any
            // assets.
            if (view != null) {
                view.showRefreshing(false, false);
            }
        }
    }
}
