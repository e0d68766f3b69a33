/*
 * Decides from the venue's speciality and feature flags whether onboarding must collect a payment
 * method or a plan. It also logs a snapshot of an OnBoardingAssets under the "optix.onboarding"
 * tag. Every method is static and keeps no state. Each check reads flags through a Specialities or
 * Features helper built from the given context.
 */
package prilatia.net.optixapp.onboarding;

import android.content.Context;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;

import timber.log.Timber;

public class OnBoardingCheckUtil {
    public static final String TAG = "optix.onboarding";


    /**
     * See if payment method is required
     */
    public static boolean isPaymentRequired(Context context) {
        // Both flags are read. Payment counts as required only when the required flag is present
        // and the disabled flag is absent, so disabled wins when both are set.
        return Specialities.with(context).hasSpeciality("speciality.payment_methods_required") && !Specialities.with(context).hasSpeciality("speciality.payment_methods_disabled");
    }

    /**
     * See if a plan is required
     */
    public static boolean isPlanRequired(Context context) {
        // The speciality alone is not enough; the plans feature must also be present. Features is
        // built from the application context, not from the passed one.
        return Specialities.with(context).hasSpeciality("speciality.require_member_plan") && Features.with(context.getApplicationContext()).hasFeature("feature.plans");
    }

    /**
     * Log the simplified on boarding details
     */
    public static void logOnBoardingDetails(OnBoardingAssets onBoardingAssets){
        // onBoardingAssets must be non-null, since its fields are read directly.
        Timber.tag(OnBoardingCheckUtil.TAG).i("Member id: " + onBoardingAssets.memberId);
        Timber.tag(OnBoardingCheckUtil.TAG).i("Org id: " + onBoardingAssets.orgId);

        Timber.tag(OnBoardingCheckUtil.TAG).i("Member Payment Method Exempt: " + onBoardingAssets.memberPaymentMethodExempt);
        Timber.tag(OnBoardingCheckUtil.TAG).i("Member status: " + onBoardingAssets.memberStatus);

        Timber.tag(OnBoardingCheckUtil.TAG).i("TeamAdmin: " + onBoardingAssets.teamAdmin);
        Timber.tag(OnBoardingCheckUtil.TAG).i("TeamUser: " + onBoardingAssets.teamUser);

        // The "Card" and "Plan" lines log the results of OnBoardingAssets' own checks, not raw
        // fields, so they show the decision onboarding actually acts on.
        Timber.tag(OnBoardingCheckUtil.TAG).i("Card Required: " + OnBoardingAssets.checkPaymentMethodRequirements(onBoardingAssets));
        Timber.tag(OnBoardingCheckUtil.TAG).i("Card Set: " + OnBoardingAssets.isPaymentMethodSet(onBoardingAssets));

        Timber.tag(OnBoardingCheckUtil.TAG).i("Plan Required: " + OnBoardingAssets.checkPlanRequirements(onBoardingAssets));
        Timber.tag(OnBoardingCheckUtil.TAG).i("Plan Required and not originally set: " + OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets));
        Timber.tag(OnBoardingCheckUtil.TAG).i("Plan Set: " + OnBoardingAssets.isPlanSet(onBoardingAssets));

    }

}
