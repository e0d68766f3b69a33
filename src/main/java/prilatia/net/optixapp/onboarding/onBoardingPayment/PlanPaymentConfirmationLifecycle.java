/*
 * Defines the contract between the plan payment confirmation screen and its view model. The screen
 * calls ViewModel methods to load and save state, request a plan price and subscribe the member.
 * The view model reports back through the View methods.
 */
package prilatia.net.optixapp.onboarding.onBoardingPayment;

import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface PlanPaymentConfirmationLifecycle {
    interface ViewModel extends Lifecycle.ViewModel {
        public void initState(Intent intent);
        public void saveState(Bundle outState);
        public void getPlanPrice(int memberId, int planId, String startDate, String endDate);
        /**
         * The confirmation screen passes whether the plan's start date is today as chargePlan; a
         * null endDate means an open-ended plan.
         */
        public void subscribeToPlan(int memberId, int planId, String startDate, String endDate, boolean chargePlan);

        public OnBoardingAssets getOnBoardingAssets();
    }

    public interface View extends Lifecycle.View{
        public void showRefreshing(boolean refreshing, boolean hideContent);
        public void showError(int code, String message, String errorMessage);
        public void showPaymentError(int code, String message, String errorMessage);
        public void showToast(String message);
        public void nextOnBoarding();
        /**
         * The screen ignores a null invoice and keeps its placeholder row.
         */
        public void updatePaymentListLayout(MemberPlan plan, Invoice invoice);
    }
}
