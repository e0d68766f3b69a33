package prilatia.net.optixapp.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import prilatia.net.optixapp.dataModels.CustomProperty;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.model.PayoutGateway;
import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * Contract between the onboarding overview screen and its view model, split into two nested roles.
 */
public interface OnboardingOverviewLifecycle {

    interface ViewModel extends Lifecycle.ViewModel {

        void loadPaymentMethods();
        void getPayoutMethods();
        void finishOnboarding(Context context);
        OnBoardingAssets getOnBoardingAssets();
        boolean isOnBoardingDone(OnBoardingAssets onBoardingAssets);
        boolean getActiveOnBoarding();
        void setSelectedPlan(MemberPlan selectedPlan);
        /**
         * initState takes the Intent that opened the screen, carrying the saved state after a
         * recreate. saveState writes the assets and the active flag into the outState Bundle of
         * the save-instance pass, under the intent's keys.
         */
        void initState(Intent onboardingIntent);
        /**
         * Builds the rows that are later handed to View.refreshListView.
         */
        ArrayList<OnBoardingOptionItem> getOnBoardingOptionItems(OnBoardingAssets onBoardingAssets);
        void setSavedCustomProperties(ArrayList<CustomProperty> customProperties,UserDetail userDetail,boolean fromOnboarding);
        void saveState(Bundle outState);
    }

    interface View extends Lifecycle.View{

        void refreshListView(ArrayList<OnBoardingOptionItem> onBoardingOptionItems);
        void showError(int errorCode, String title, String error);
        void showRefreshing(boolean isRefreshing, boolean allowUserInteraction);
        void addCardPressed(PayoutGateway gateway);
    }
}
