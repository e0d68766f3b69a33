/*
 * Pairs the callbacks MainActivity implements with the requests its view model answers. Both
 * interfaces extend the shared Lifecycle view and view model contracts.
 */
package prilatia.net.optixapp.activities;

import javax.annotation.Nullable;

import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.user.model.AlertWebview;
import prilatia.net.optixapp.utilities.Lifecycle;

interface MainActivityLifecycle {
    interface View extends Lifecycle.View {
        void continueToApp(UserDetail userDetail);
        void secondStep();
        void showRefreshing(boolean refreshing, boolean instant);
        void showUpdateRequired(@Nullable AlertWebview alertWebview);
        void showOrganizationSelection();
        void showError(int code, String message, String detail);
        void showToast(String message);
        void nextActivity(OnBoardingAssets onBoardingAssets);
        /**
         * Lets the view model check the foreground state before it acts.
         */
        boolean checkIfActivityResumed();
    }
    interface ViewModel extends Lifecycle.ViewModel {
        /**
         * Also requested again by the Retry button of MainActivity's error dialog.
         */
        void getVenue();

        void healthCheck();
        void getOnBoardingExtraAssets();
        /**
         * userId is passed through to the public detail request.
         */
        void getPublicDetail(int userId);
    }
}
