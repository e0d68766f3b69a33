/*
 * Collects a user's email, or a social sign-in result, and drives the container login flow through
 * a VenueSelectorViewModel that this activity builds from its injected repositories. Both the Next
 * button and the social callback store the email on the view model. They then load either the
 * venue network or the plain venue list, depending on the VenueRepository's network and container
 * flags. The view model reports back through the VenueSelectorLifecycle.View methods here: a
 * single venue opens the next step directly, otherwise the user's venue list is shown, and loading
 * state, errors and onboarding results are rendered. The view model is attached in onResume and
 * detached in onPause.
 */
package prilatia.net.optixapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.linkedin.platform.LISessionManager;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.social.FacebookAuthenticator;
import prilatia.net.optixapp.social.GoogleAuthenticator;
import prilatia.net.optixapp.social.LinkedinAuthenticator;
import prilatia.net.optixapp.social.SocialAuthenticator;
import prilatia.net.optixapp.social.SocialHelper;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

public class LoginContainerEmailActivity extends LoginContainerBaseActivity implements
        VenueSelectorLifecycle.View {
    @Inject
    VenueRepository venueRepository;
    @Inject
    UserRepository userRepository;
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    PlansRepository plansRepository;
    @Inject
    PrilatiaApplication app;
    @Inject
    AuthManager authManager;

    /**
     * Kept as fields, unlike the LinkedIn authenticator, because onActivityResult forwards results
     * to them.
     */
    private GoogleAuthenticator googleAuthenticator;
    private FacebookAuthenticator facebookAuthenticator;
    /**
     * Created in onCreate and used by every listener and callback below; it holds the current
     * email and social user info that later steps read back.
     */
    private VenueSelectorLifecycle.ViewModel viewModel;
    private TextInputEditText emailTextField;
    private TextInputWithHelperLabelLayout emailTextFieldLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that anything the superclass reads during its own
        // onCreate already sees false.
        requireVenueInfo = false;
        super.onCreate(savedInstanceState);
        // Injection must happen before the view model is built, since its constructor receives the
        // injected app, repositories and AuthManager.
        PrilatiaApplication.appComponent(this).inject(this);

        // Window features have to be requested before setContentView; Android rejects a request
        // made after content is set.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setAllowTermsAndConditionsCheck(false);
        setContentView(R.layout.activity_container_login_email);
        viewModel = new VenueSelectorViewModel(app, venueRepository, userRepository,
                paymentRepository, plansRepository, authManager);

        // A cached address from an earlier sign-in, if any, prefills the view model and, through
        // it, the text field.
        String email = APIAuthService.getCachedEmailAddress(this);
        if (email != null) {
            viewModel.setEmail(email);
        }

        emailTextFieldLayout = findViewById(R.id.emailTextFieldLayout);
        emailTextField = findViewById(R.id.emailTextField);
        emailTextField.setText(viewModel.getEmail());

        TextView termsTextView = findViewById(R.id.terms_textview);
        termsTextView.setText(Html.fromHtml(TermsUtil.getContainerLoginTermsText(true)));
        termsTextView.setClickable(true);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final Button nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earlier error is cleared and the helper text re-enabled before validation,
                // so each attempt starts from a clean field.
                emailTextFieldLayout.setError(null);
                emailTextFieldLayout.setHelperTextEnabled(true);
                // The text is read from the view on each click, so whatever the user last typed is
                // what gets validated.
                String typedEmail = ((TextInputEditText)findViewById(R.id.emailTextField)).getText().toString();

                // Only input that passes the email pattern check reaches the view model; on
                // failure the view model keeps its previous email and the description string is
                // shown as the field error.
                if (AppUtil.validateEmailStringPattern(typedEmail)) {
                    viewModel.setEmail(typedEmail);
                    // Clearing social info here stops an earlier social sign-in from being carried
                    // into an email-only attempt.
                    viewModel.setSocialUserInfo(null);
                    // A network venue that is not the Optix container loads the venue network;
                    // every other combination loads the plain venue list.
                    if (venueRepository.isNetwork() && !venueRepository.isOptixContainer()) {
                        viewModel.loadVenueNetwork(true);
                    } else {
                        viewModel.loadVenues();
                    }
                } else {
                    emailTextFieldLayout.setError(getString(R.string.loginEmailActivity_description));
                }
            }
        });

        emailTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Either an Enter key event or the IME Done action triggers submission; the event
                // is null when the action comes from the soft keyboard's Done key.
                if((event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)|| actionId == EditorInfo.IME_ACTION_DONE) {
                    // A hardware Enter delivers both a down and an up event, so clicking only on
                    // ACTION_DOWN submits once, while the up event is still reported as handled
                    // and consumed.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        nextButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Runs after setContentView because it looks up the social buttons by id.
        setupSocialLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching while resumed and detaching in onPause bounds the time the view model holds
        // this activity as its view.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The email is saved under the key "email" and read back by onRestoreInstanceState.
        outState.putString("email", viewModel.getEmail());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate and only when a saved state exists, so a restored
        // email replaces the cached one set in onCreate.
        viewModel.setEmail(savedInstanceState.getString("email"));
    }

    @Override
    public void showVenues(@NonNull List<VenueListItem> venues) {
        // Exactly one venue skips the list and opens that venue's next step; zero or several
        // venues both fall through to the venue list screen.
        if (venues.size() == 1) {
            viewModel.openNextActivity(venues.get(0).venueId);
        } else {
            login();
        }
    }

    public void login() {
        // The loading overlay is hidden first, with the background colour left unchanged, before
        // navigating with the view model's email and social info.
        showFullRefreshing(false, false);
        OptixNavUtils.Login.showUserVenueList(this, viewModel.getEmail(), viewModel.getSocialUserInfo());
    }

    private SocialAuthenticator.SocialCallback setupSocialCallback() {
        return new SocialAuthenticator.SocialCallback() {
            @Override
            public void LoggedIn(SocialLoginUserInfo socialLoginUserInfo) {
                // Unlike the Next button, the social path keeps the returned user info on the view
                // model, so later screens receive it alongside the email.
                viewModel.setEmail(socialLoginUserInfo.getEmail());
                viewModel.setSocialUserInfo(socialLoginUserInfo);
                if (venueRepository.isNetwork() && !venueRepository.isOptixContainer()) {
                    viewModel.loadVenueNetwork(true);
                } else {
                    viewModel.loadVenues();
                }
            }

            @Override
            public void LogInFailed(String error) {
                // A failure only shows the error text as a long toast; the view model is left
                // untouched.
                Toast.makeText(LoginContainerEmailActivity.this, error, Toast.LENGTH_LONG).show();
            }
        };
    }

    private void setupSocialLogin() {
        SocialAuthenticator.SocialCallback socialCallback = setupSocialCallback();
        // The button container is made visible explicitly before the three sign-in buttons are
        // wired.
        findViewById(R.id.social_login_buttons_container).setVisibility(View.VISIBLE);

        FloatingActionButton facebookLoginButton = findViewById(R.id.facebook_login);
        // All three authenticators come from the application's SocialHelper and share one
        // callback, so any provider ends in the same LoggedIn path.
        SocialHelper socialHelper = ((PrilatiaApplication)getApplication()).getSocialHelper();
        facebookAuthenticator = socialHelper.facebook(this, socialCallback);
        facebookLoginButton.setOnClickListener(facebookAuthenticator.loginClickListener());

        FloatingActionButton googleLoginButton = findViewById(R.id.google_login);
        googleAuthenticator = socialHelper.google(this, socialCallback);
        googleLoginButton.setOnClickListener(googleAuthenticator.loginClickListener());

        FloatingActionButton linkedInLoginButton = findViewById(R.id.linkedin_login);
        // LinkedIn results are routed through LISessionManager in onActivityResult, so this
        // authenticator needs no field.
        LinkedinAuthenticator linkedinAuthenticator = socialHelper.linkedin(this, socialCallback);
        linkedInLoginButton.setOnClickListener(linkedinAuthenticator.loginClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook request codes go to its callback manager; any other code is compared separately
        // with the Google and LinkedIn codes, and a code matching neither is ignored here.
        if(FacebookSdk.isFacebookRequestCode(requestCode)) {
            facebookAuthenticator.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else {
            // Google sign-in request code
            if (requestCode == GoogleAuthenticator.RC_SIGN_IN)
                googleAuthenticator.onActivityResult(requestCode, resultCode, data);
            // LinkedIn SDK request code
            if (requestCode == 3672)
                LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void showNextActivity(LoginUserStatus loginUserStatus) {
        // Routing is left to the base class, which receives the view model's email and social info
        // plus the current logged-in state from AuthManager.
        super.showNextLoginFlow(loginUserStatus, viewModel.getEmail(), viewModel.getSocialUserInfo(), authManager.isLoggedIn(), true);
    }

    @Override
    public void getOnBoardingExtraAssets() {
        viewModel.getOnBoardingExtraAssets();
    }

    @Override
    public void loginWithSocial() {
        viewModel.loginWithSocial();
    }

    @Override
    public void showOnBoardingResult(OnBoardingAssets onBoardingAssets) {
        showFullRefreshing(false, false);
        // The stored switching venue id is reset to -1 before the first onboarding page, index 0,
        // is opened with the fetched assets.
        PersistenceUtil.setSwitchingVenueId(this, -1);
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    }

    @Override
    public void showRefreshing(boolean isRefreshing) {
        // A plain refresh never swaps the background colour.
        showFullRefreshing(isRefreshing, false);
    }

    @Override
    public void showFullRefreshing(boolean isRefreshing, boolean replaceBackgroundColor) {
        // True shows the loading screen and false hides it; the colour flag is passed through
        // unchanged either way.
        if (isRefreshing)
            showLoadingScreen(replaceBackgroundColor);
        else hideLoadingScreen(replaceBackgroundColor);
    }

    @Override
    public void showError(int statusCode, String title, String description) {
        // Loading is hidden even when no dialog ends up being shown.
        showFullRefreshing(false, false);

        // The dialog is built only when isActivityResumed reports true; otherwise the error is
        // dropped once the loading screen is hidden.
        if (isActivityResumed()) {
            ApiErrorDialogButton okAction = new ApiErrorDialogButton(
                    getString(R.string.apiError_OK), new Runnable() {
                @Override
                public void run() {
                }
            });

            new ApiErrorDialogUtil(this, statusCode, title, description, null, okAction, null, null, null);
        }
    }
}
