/*
 * Declares the contract between the venue selection screen's view model and its view. The view
 * model loads, searches and refreshes venues, keeps the entered email and social login details,
 * and moves on to the next activity. The view receives the outcomes as venue lists, refresh
 * indicators, errors, onboarding assets and a login status.
 */
package prilatia.net.optixapp.login;

import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.List;

import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface VenueSelectorLifecycle {

    interface ViewModel extends Lifecycle.ViewModel {
        void getOnBoardingExtraAssets();
        void loadVenues();
        void loadVenueNetwork(boolean openNextActivity);
        void searchVenues(String filter);
        void initState(Intent customData);
        void setEmail(String email);
        String getEmail();
        void setSocialUserInfo(SocialLoginUserInfo socialUserInfoInfo);//Used to store social login user info
        SocialLoginUserInfo getSocialUserInfo();//Used to store social login user info
        void loginWithSocial();
        void openNextActivity(int onTheFlyPaymentFlow);
        boolean isLoadingFullVenue();
    }

    interface View extends Lifecycle.View {
        void showVenues(@NonNull List<VenueListItem> venues);
        void showRefreshing(boolean refreshing);
        /**
         * Unlike showRefreshing, this also takes a flag for whether the refresh ended in an error.
         */
        void showFullRefreshing(boolean refreshing,boolean isError);
        void showError(int requestCode, String title, String message);
        void showOnBoardingResult(OnBoardingAssets assets);
        void showNextActivity(LoginUserStatus info);
    }

}
