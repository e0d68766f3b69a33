/*
 * The contract between the plan onboarding screen and its view model. The view shows loading,
 * errors and the plan cards, while the view model loads assets from the intent and keeps the
 * public plan list and the selected plan.
 */
package prilatia.net.optixapp.onboarding.onBoardingPlan;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface PlanOnboardingLifecycle {

    interface View extends Lifecycle.View {

        void showRefreshing(boolean loading, boolean shouldAnimate);

        void showError(int errorCode, String message, String detail);

        void showCardLayout(ArrayList<MemberPlan> plan);
    }

    interface ViewModel extends Lifecycle.ViewModel {

        void initState(Intent intent);

        void saveState(Bundle outState);
        /**
         * The argument is an index into the public plan list. The activity passes 0 when it builds
         * the cards.
         */
        void setSelectedPlan(int selectedItem);
        MemberPlan getSelectedPlan();

        ArrayList<MemberPlan> getPublicPlanList();
        void setPublicPlanList(ArrayList<MemberPlan> plan);
        OnBoardingAssets getOnBoardingAssets();


    }
}
