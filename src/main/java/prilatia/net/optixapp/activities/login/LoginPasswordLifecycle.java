/*
 * Defines the contract between the password login screen and its view model. The view shows the
 * spinner, errors and the next onboarding screen, while the view model runs the requests that
 * follow a login.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;

import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface LoginPasswordLifecycle {

    interface View extends Lifecycle.View {

        void nextActivity(final OnBoardingAssets onBoardingAssets);

        void showRefreshing(final boolean refreshing, final boolean animated);

        void showError(final int code, final String message, final String detail);
    }


    interface ViewModel extends Lifecycle.ViewModel {

        /**
         * Stores the view model's state into the given bundle.
         */
        void saveState(final Bundle outState);

        void getOnBoardingExtraAssets();

        void prepareAppAssets();

        /**
         * Loads the full venue information, then continues with prepareAppAssets.
         */
        void loadVenue();
    }
}
