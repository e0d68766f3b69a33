/*
 * Acts as the launch screen that decides where the user goes next. onCreate injects the
 * repositories and builds a MainActivityViewModel from them and the launching Intent. The view
 * model is attached in onResume and detached in onPause, so it is handed this view only while the
 * screen is in the foreground. Through the MainActivityLifecycle.View callbacks the view model
 * drives routing. secondStep picks login, welcome or a beacon error dialog. continueToApp picks a
 * deep link, updated terms or home. The other callbacks show the update, organization-selection
 * and error screens.
 */
package prilatia.net.optixapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import javax.annotation.Nullable;
import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.login.LoginBaseActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.activities.onboarding.WelcomeActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.MemberStatusService;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.user.model.AlertWebview;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public class MainActivity extends LoginBaseActivity implements MainActivityLifecycle.View {
    /**
     * Set by secondStep once an authenticated user is found; it stays null until then.
     */
    User user;

    private MainActivityLifecycle.ViewModel mainViewModel;
    @Inject UserRepository userRepository;
    @Inject VenueRepository venueRepository;
    @Inject PaymentRepository paymentRepository;
    @Inject PlansRepository plansRepository;
    @Inject AuthManager authManager;

    /**
     * requireVenueInfo is assigned before super.onCreate so it is already false while the parent's
     * onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Override parent functionality
        requireVenueInfo = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Injection must come before the view model is built below, because the view model is
        // given the injected repositories; constructed earlier, it would receive nulls.
        PrilatiaApplication.appComponent(this).inject(this);
        mainViewModel = new MainActivityViewModel(
                PrilatiaApplication.instance(this),
                venueRepository, userRepository,
                paymentRepository, plansRepository, authManager,
                getIntent());

        // Don't allow the terms and conditions screen to display
        setAllowTermsAndConditionsCheck(false);

        // INVISIBLE rather than GONE keeps the space of the powered-by views in the layout, so the
        // rest of the screen does not shift.
        if (venueRepository.isOptixContainer()) {
            findViewById(R.id.poweredByLogo).setVisibility(View.INVISIBLE);
            findViewById(R.id.poweredByText).setVisibility(View.INVISIBLE);
        }

        loadVenueLogo(R.id.venueLogoImageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainViewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching on pause means the view model holds this view only between onResume and
        // onPause.
        mainViewModel.onViewDetached();
    }

    @Override
    public boolean checkIfActivityResumed() {
        return this.isActivityResumed();
    }

    @Override
    public void secondStep() {
        // Onboarding state is read from persistence on every call. Unfinished onboarding skips the
        // user check entirely and goes to the beacon check.
        boolean onboardingFinished = PersistenceUtil.isOnboardingFinished(this);
        if(onboardingFinished) {
            User user = APIAuthService.getAuthenticatedUser(this);
            // No stored authenticated user means a login screen. The venue's ssoSignOn flag
            // chooses method selection over email login.
            if ( user == null ) {
                // Create a new login activity and point it to the correct one depending on the type of login
                    if (APIVenueService.venue.ssoSignOn == true) {
                        Intent i = new Intent(this, LoginMethodSelectionActivity.class);
                        // CLEAR_TASK combined with NEW_TASK starts login in a fresh task, so Back
                        // cannot return to this screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(this, LoginEmailActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
            } else {
                // With a user present, the view model's health check decides what follows, and the
                // user id is attached to crash reports.
                this.user = user;
                mainViewModel.healthCheck();
                reportUserDataToCrashlytics(user);
            }
        } else {
            // Check if the beacons are duplicate or not to follow the flow
            if (Workspace.checkForDuplicateBeacon(APIVenueService.workspaces).compareTo("") == 0) {
                OptixNavUtils.Login.showWelcomeScreen(this);
            } else {
                // checkForDuplicateBeacon is called twice: once to test and once for the dialog
                // text. An empty result leads to the welcome screen above, and any other string
                // becomes the alert message.
                Dialogs.DialogCreator dialog = new Dialogs.DialogCreator( this );
                dialog.alert( "Beacon Error",
                        Workspace.checkForDuplicateBeacon(APIVenueService.workspaces));
                dialog.withOk( new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // Confirming the beacon error still continues to the welcome screen, with
                        // the task cleared.
                        Intent i = new Intent(MainActivity.this, WelcomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                } );
                dialog.show();
            }
        }
    }

    @Override
    public void continueToApp(UserDetail userDetail) {
        // When navigateFromDeepLink handles the Intent, nothing else here runs: there is no terms
        // check, sync, member status service start or profile image update.
        if(!OptixNavUtils.navigateFromDeepLink(this, getIntent())){

            // Check if we should display the updated terms and conditions
            if(userDetail != null && TermsUpdateActivity.shouldDisplayUpdate(userDetail.termsVersion)) {
                // Open the terms update activity
                OptixNavUtils.Misc.openUpdatedTermsAndConditionsScreen(this);
            } else {
                // Continue as usual
                OptixNavUtils.navigateToHomeAndClearStack(this);
            }

            // Sync, the status service and the image update run after navigation is started,
            // whichever of the terms or home screen was chosen. A null userDetail still reaches
            // home and this sync.
            SyncManager.syncAllNow(this);

            // start service that will check the user's membership status
            MemberStatusService.start(this);

            // update the user's profile pictures, if needed
            if (userDetail != null && (userDetail.largeImage != null && userDetail.xlargeImage!= null)) {
                // Both image sizes must be non-null; if either is missing, no image update is
                // made.
                APIAuthService.setProfileImage(this,userDetail.largeImage, userDetail.xlargeImage);                
            }
        }
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean instant) {
        // no refreshing indicator on this screen
        return;
    }

    @Override
    public void showUpdateRequired(@Nullable AlertWebview alertWebview) {
        // Without an alert webview display the upgrade required screen
        if(alertWebview == null) {
            OptixNavUtils.Misc.openUpgradeRequiredScreen(this);
        } else {
            // The page URL and title come from the server-supplied alert, and false is passed
            // through as the third option.
            OptixNavUtils.Misc.openCustomExtensions(this, alertWebview.getUrl(),
                    alertWebview.getTitle(), false);
        }
    }

    @Override
    public void showOrganizationSelection() {
        // Three outcomes are possible. Not onboarded goes to welcome. Onboarded and in the middle
        // of a venue switch lists venues for the cached email, with null as the last argument.
        // Otherwise the container login screen opens.
        if(PersistenceUtil.isOnboardingFinished(this)) {
            if (PersistenceUtil.isInMiddleOfSwitchingVenue(this)) {
                OptixNavUtils.Login.showUserVenueList(this, APIAuthService.getCachedEmailAddress(this), null);
            } else {
                OptixNavUtils.Login.showContainerAppLoginScreen(this);
            }
        } else {
            OptixNavUtils.Login.showWelcomeScreen(this);
        }
    }

    @Override
    public void showError(int code, String message, String detail) {

        if (this.isActivityResumed()) {
            // The error dialog only appears while the activity is resumed
            ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
                @Override
                public void run() {
                    mainViewModel.getVenue();
                }
            });

            ApiErrorDialogButton cancelButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
                @Override
                public void run() {
                    logout();
                }
            });

            // A 401 offers only OK, which logs out; any other code offers Retry. For example, a
            // 500 shows Retry and a 401 shows OK.
            if (code == 401) {
                new ApiErrorDialogUtil(this, code, message, detail, null, cancelButton);
            } else {
                new ApiErrorDialogUtil(this, code, message, detail, null, retryButton);
            }
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void nextActivity(OnBoardingAssets onBoardingAssets) {
        // Onboarding always starts at page 0 with the supplied assets.
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    }

    private void reportUserDataToCrashlytics(User user) {
        // Only the numeric userId is sent, converted to a string; for example, 42 becomes "42".
        Crashlytics.setUserIdentifier(String.valueOf(user.userId));
    }

}
