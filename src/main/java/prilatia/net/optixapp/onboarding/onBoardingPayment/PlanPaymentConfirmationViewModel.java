/*
 * Drives the plan payment confirmation step. It reads the onboarding assets from the launching
 * intent, fetches the price of a member's plan for a date range, and subscribes the member to that
 * plan, reporting progress and errors to the attached view. Both requests go through an
 * OnBoardingRequestManager built from the injected repositories. Their subscriptions live in a
 * CompositeDisposable that onViewAttached creates, so attach must come before getPlanPrice or
 * subscribeToPlan. Each callback re-checks the view because onViewDetached sets it to null.
 */
package prilatia.net.optixapp.onboarding.onBoardingPayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIInvoicingService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.Optional;
import prilatia.net.optixapp.venue.VenueRepository;

import timber.log.Timber;

public class PlanPaymentConfirmationViewModel implements PlanPaymentConfirmationLifecycle.ViewModel {

    @NonNull
    private final PrilatiaApplication app;
    /**
     * Stays null unless initState finds the extra. The price success path reads selectedPlan from
     * it.
     */
    public OnBoardingAssets onBoardingAssets;
    private APIInvoicingService invoicingService;

    private ArrayList<OnBoardingOptionItem> optionItemList;

    @NonNull
    private final OnBoardingRequestManager requestManager;

    private PlanPaymentConfirmationLifecycle.View view;
    /**
     * Holds the in-flight requests. It is replaced on every attach and cleared on detach.
     */
    private CompositeDisposable disposable;

    PlanPaymentConfirmationViewModel(@NonNull PrilatiaApplication app, @NonNull VenueRepository venueRepository,
                                     @NonNull UserRepository userRepository, @NonNull PaymentRepository paymentRepository,
                                     @NonNull PlansRepository plansRepository) {
        this.app = app;
        requestManager = new OnBoardingRequestManager(app, venueRepository, userRepository,
                paymentRepository, plansRepository);
        optionItemList = new ArrayList<>();
        invoicingService = new APIInvoicingService(app);

    }

    @Override
    public void initState(Intent intent) {
        Bundle bundle = intent.getExtras();
        // The field is written only when the extra is present. Otherwise it keeps its previous
        // value, which starts as null.
        if (bundle.containsKey("on_boarding_assets")) {
            onBoardingAssets = (OnBoardingAssets) bundle.get("on_boarding_assets");
        }
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View lifecycleView) {

        view = (PlanPaymentConfirmationLifecycle.View) lifecycleView;
        // A new container per attach. The old one was already cleared in onViewDetached, so
        // nothing pending carries over.
        disposable = new CompositeDisposable();

    }

    @Override
    public void onViewDetached() {

        view = null;
        // Clearing disposes the pending price and subscribe requests, so their callbacks stop once
        // the screen is gone.
        disposable.clear();
    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public OnBoardingAssets getOnBoardingAssets() {
        return onBoardingAssets;
    }

    @Override
    public void getPlanPrice(int memberId, int planId, String startDate, String endDate) {
        // The price lookup shows the loading screen without animation. The subscription call below
        // uses the animated variant.
        if (view != null) view.showRefreshing(true, false);
        disposable.add(requestManager.getMemberPlanPrice(memberId, planId, startDate, endDate).subscribe(
                new Consumer<Invoice>() {
                    @Override
                    public void accept(@NonNull Invoice invoice) throws Exception {
                        if (view != null) {
                            view.showRefreshing(false, false);
                            // Pairs the fetched invoice with the plan chosen earlier, so initState
                            // must have loaded assets that carry a selectedPlan.
                            view.updatePaymentListLayout(getOnBoardingAssets().selectedPlan, invoice);
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showRefreshing(false, false);
                        }
                        // Only network exceptions show an error dialog. Any other failure just
                        // hides the loading screen, with nothing shown to the user.
                        if (throwable instanceof VolleyNetworkException) {
                            VolleyNetworkException volleyNetworkException = (VolleyNetworkException) throwable;
                            if (view != null) view.showError(volleyNetworkException.code,
                                    volleyNetworkException.message, volleyNetworkException.detail);
                        }
                    }
                }
        ));
    }

    @Override
    public void subscribeToPlan(int memberId, int planId, String startDate, String endDate, boolean isStartDateToday) {
        // Loading is animated for the subscription, and the success path below ends it with the
        // same animated flag.
        if (view != null) view.showRefreshing(true, true);

        disposable.add(requestManager.subscribeToPlan(memberId, planId, startDate, endDate).subscribeWith(new ResourceSubscriber<Optional<Invoice>>() {

            @Override
            public void onNext(Optional<Invoice> s) {

                // Success only ends the loading screen. No invoice from the Optional is passed to
                // the view.
                if (view != null) view.showRefreshing(false, true);

            }

            @Override
            public void onError(final Throwable t) {
                Timber.i("Member subscribe to plan error");
                // Errors other than VolleyNetworkException are logged and only end loading without
                // animation.
                if (!(t instanceof VolleyNetworkException) && view != null) {
                    view.showRefreshing(false, false);
                }
                if (t instanceof VolleyNetworkException) {
                    VolleyNetworkException volleyNetworkException = (VolleyNetworkException) t;
                    if (view != null) {
                        // Code 603 is handled like a successful subscription
                        if (volleyNetworkException.code == 603) {
                            view.showRefreshing(false, true);
                        } else {
                            view.showRefreshing(false, false);
                            // Any other network code stops loading without animation and shows the
                            // payment error with the server's code, message and detail.
                            view.showPaymentError(volleyNetworkException.code, volleyNetworkException.message, volleyNetworkException.detail);
                        }
                    }
                }
            }

            // Nothing is done on completion; the outcome is handled in onNext or onError.
            @Override
            public void onComplete() {

            }
        }));

    }
}
