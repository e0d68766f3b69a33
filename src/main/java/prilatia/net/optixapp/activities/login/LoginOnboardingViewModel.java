/*
 * Drives the step after a sign-in on the onboarding login screen. It loads the venue's locations,
 * then either fetches onboarding assets for the view to open or, when onboarding is already done,
 * goes straight to the home screen. The view and a CompositeDisposable are set on attach. Detach
 * clears the container and drops the view, so results that arrive later skip their view updates.
 * onViewAttached must run before either request method, because only it creates the container the
 * requests are added to.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class LoginOnboardingViewModel implements LoginOnboardingLifecycle.ViewModel {

    private final OnBoardingRequestManager onBoardingRequestManager;
    private final VenueRepository venueRepository;
    private final PrilatiaApplication app;
    private LoginOnboardingLifecycle.View view;
    /**
     * Created anew on each attach; every request's subscription is added here so that detach can
     * cancel it.
     */
    private CompositeDisposable disposable;


    public LoginOnboardingViewModel(final PrilatiaApplication application,
            final VenueRepository venueRepository, final UserRepository userRepository,
            final PaymentRepository paymentRepository, final PlansRepository plansRepository) {
        this.app = application;
        // Built from the injected repositories; this class uses it only for the onboarding-assets
        // request.
        this.onBoardingRequestManager = new OnBoardingRequestManager(application, venueRepository,
                userRepository, paymentRepository, plansRepository);
        this.venueRepository = venueRepository;
    }

    @Override
    public void onViewAttached(final @NonNull Lifecycle.View callback) {
        view = (LoginOnboardingLifecycle.View) callback;
        disposable = new CompositeDisposable();
    }

    @Override
    public void onViewDetached() {
        // Clearing cancels pending requests but leaves the container able to take new ones, so a
        // request added after detach, as from a sign-in answered while paused, still runs.
        disposable.clear();
        view = null;
    }

    @Override
    public void saveState(final Bundle outState) {

    }

    @Override
    public void getOnBoardingExtraAssets() {
        // Results go to OnBoardingExtraSubscriber, which hands the assets to the view or shows an
        // error.
        disposable.add(onBoardingRequestManager.getOnBoardingAssets()
                .subscribeWith(new OnBoardingExtraSubscriber()));
    }

    @Override
    public void prepareAppAssets() {
        if (view != null) {
            view.showRefreshing(true, true);
        }

        // Each list emitted, empty or not, moves on through continueToApp; the list itself is
        // never read here.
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
                            VolleyNetworkException exception = (VolleyNetworkException) t;
                            view.showError(exception.code, exception.message, exception.detail);
                        } else {
                            // Non-network failures carry the fixed code 999 and a
                            // location-specific text, distinct from the onboarding text used
                            // below.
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
        // When onboarding is not done, the assets are fetched and the spinner keeps running until
        // that request ends; when it is done, the spinner is hidden and the app goes home.
        if (!PersistenceUtil.isOnBoardingDone(app)) {
            getOnBoardingExtraAssets();
        } else {
            if (view != null) {
                view.showRefreshing(false, false);
            }
            // Navigation is given the application object and is not guarded by the view check, so
            // it happens even when no view is attached.
            OptixNavUtils.navigateToHomeAndClearStack(app);
        }
    }

    private final class OnBoardingExtraSubscriber extends ResourceSubscriber<OnBoardingAssets> {

        @Override
        public void onNext(final OnBoardingAssets onBoardingAssets) {
            if (view != null) {
                view.showRefreshing(false, false);
                // The spinner is hidden before the next screen is opened; with no view attached
                // the assets are discarded.
                view.nextActivity(onBoardingAssets);
            }
        }

        @Override
        public void onError(final Throwable t) {
            // Errors are forwarded only while a view is attached. Other failures use a generic
            // error.
            if (t instanceof VolleyNetworkException) {
                VolleyNetworkException e = (VolleyNetworkException) t;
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
            // Hides the spinner on completion as well, which covers a stream that completes
            // without emitting any assets.
            if (view != null) {
                view.showRefreshing(false, false);
            }
        }
    }
}
