/*
 * The contract between the login onboarding screen and its view model. The view is told to advance
 * with loaded onboarding assets, to show or hide loading, or to show an error. The view model
 * loads extra assets, prepares app assets and saves its state.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;

import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface LoginOnboardingLifecycle {

  interface View extends Lifecycle.View {

    void nextActivity(OnBoardingAssets onBoardingAssets);

    void showRefreshing(boolean refreshing, boolean animation);

    void showError(int errorCode, String errorMessage, String developerMessage);
  }

  interface ViewModel extends Lifecycle.ViewModel {

    void getOnBoardingExtraAssets();

    void prepareAppAssets();

    void saveState(Bundle outState);
  }
}
