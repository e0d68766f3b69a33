/*
 * Background job that works out whether onboarding still needs to be shown and stores the answer
 * as a persisted done flag. It injects its repositories and builds an onboarding request manager
 * from them. It then blocks for the first set of onboarding assets, checks them against all
 * requirements and writes the inverse of that result through PersistenceUtil.
 */
package prilatia.net.optixapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

import timber.log.Timber;

public class ActiveOnBoardingCheckService extends JobIntentService {

    /**
     * JobIntentService requires every enqueue for this class to use the same job id.
     */
    static final int JOB_ID = 1010;

    @Inject
    UserRepository userRepository;
    @Inject
    VenueRepository venueRepository;
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    PlansRepository plansRepository;

    public static void start(Context context) {
        enqueueWork(context, ActiveOnBoardingCheckService.class, JOB_ID, new Intent(context, ActiveOnBoardingCheckService
                .class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Injection has to happen here, before the repositories are handed on, because the fields
        // stay empty until then.
        PrilatiaApplication
                .appComponent(this)
                .inject(this);

        OnBoardingRequestManager onBoardingRequestManager = new OnBoardingRequestManager(
                PrilatiaApplication.instance(getApplicationContext()), venueRepository, userRepository, paymentRepository, plansRepository);

        try {
            // blockingFirst waits on the worker thread for the first emission and rethrows any
            // stream error into the catch below.
            OnBoardingAssets assets = onBoardingRequestManager.getOnBoardingAssets().blockingFirst();
            boolean isShowOnBoarding = OnBoardingAssets.checkAllRequirements(getApplicationContext(), assets, true);
            Timber.tag("optix.onboarding").i("Service - OnBoarding required: " + isShowOnBoarding);
            PersistenceUtil.setActiveOnBoardingDone(getApplicationContext(), !isShowOnBoarding);

        } catch (Throwable e) {
            // On failure the stored flag is left as it was.
            Timber.tag("optix.onboarding").i("Failed to sync on boarding status");
        }
    }

}
