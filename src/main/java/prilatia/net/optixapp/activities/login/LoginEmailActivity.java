/*
 * Takes a member's email address, either typed in or obtained from a Facebook, Google or LinkedIn
 * sign-in, and hands it to a VenueSelectorViewModel that works out the next login step. onCreate
 * injects the repositories, builds the view model and prefills the cached address. It then wires
 * the Next button and the keyboard action, and also the social buttons when the venue has
 * "social_login_enabled". The view model is attached in onResume and detached in onPause, and
 * answers through the VenueSelectorLifecycle.View methods at the end. onActivityResult routes
 * sign-in results back to their provider.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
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
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.login.LoginContainerBaseActivity;
import prilatia.net.optixapp.login.TermsUtil;
import prilatia.net.optixapp.login.VenueSelectorLifecycle;
import prilatia.net.optixapp.login.VenueSelectorViewModel;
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

public class LoginEmailActivity extends LoginContainerBaseActivity implements VenueSelectorLifecycle.View {

    /**
     * Built in onCreate and read by every later callback, so those callbacks assume onCreate has
     * finished; it carries the email and any social user info between steps.
     */
    private VenueSelectorLifecycle.ViewModel viewModel;

    /**
     * These injected fields are set by the inject call in onCreate and must be in place before the
     * view model is built from them.
     */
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

    private TextInputWithHelperLabelLayout emailTextFieldLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the view model is constructed, because its constructor takes six of
        // these injected fields.
        getAppComponent().inject(this);

        // Window features have to be requested before setContentView adds content, hence this
        // order.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setAllowTermsAndConditionsCheck(false);
        // The Up arrow appears only for single sign-on venues; onOptionsItemSelected finishes the
        // activity under the same condition.
        if (APIVenueService.venue.ssoSignOn) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_login_email);

        loadVenueLogo(R.id.logoImageView);

        viewModel = new VenueSelectorViewModel(app, venueRepository, userRepository, paymentRepository, plansRepository, authManager);

        // When nothing is cached, the view model keeps whatever email it already had.
        String cachedEmail = APIAuthService.getCachedEmailAddress(this);
        if (cachedEmail != null) {
            viewModel.setEmail(cachedEmail);
        }

        emailTextFieldLayout = (TextInputWithHelperLabelLayout) findViewById(R.id.emailTextFieldLayout);

        final TextInputEditText emailTextField = (TextInputEditText) findViewById(R.id.emailTextField);
        emailTextField.setText(viewModel.getEmail());

        TextView termsTextView = (TextView) findViewById(R.id.terms_textview);
        // The terms wording depends on the same speciality flag that decides whether the social
        // buttons are shown.
        termsTextView.setText(Html.fromHtml(TermsUtil.getLoginTermsText(Specialities.with(this).hasSpeciality("social_login_enabled"))));
        termsTextView.setClickable(true);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final Button nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any error left by an earlier attempt before this one is checked.
                emailTextFieldLayout.setError(null);
                emailTextFieldLayout.setHelperTextEnabled(true);
                // Reads the field afresh at click time, so edits made after onCreate are used.
                String email = ((TextInputEditText) findViewById(R.id.emailTextField)).getText().toString();
                if (AppUtil.validateEmailStringPattern(email)) {
                    viewModel.setEmail(email);
                    // Dropping the social info keeps an earlier social sign-in from travelling
                    // with a typed address.
                    viewModel.setSocialUserInfo(null);
                    viewModel.openNextActivity(venueRepository.getVenueId());
                } else {
                    emailTextFieldLayout.setError(getString(R.string.loginEmailActivity_description));
                }
            }
        });

        emailTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both a hardware Enter key and the soft keyboard's Done action, and
                // consumes either by returning true.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done action arrives with a null event and clicks at once. An Enter key
                    // sends a down event and an up event, and only the down event clicks, so one
                    // press gives one click, not two.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        nextButton.performClick();
                    return true;
                }
                return false;
            }
        });

        setupSocialLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    /**
     * Kept as fields because onActivityResult needs them; both stay null unless setupSocialLogin
     * built them.
     */
    private FacebookAuthenticator facebookAuthenticator;
    private GoogleAuthenticator googleAuthenticator;

    private void setupSocialLogin() {
        // One callback serves all three providers, so every social sign-in ends the same way.
        SocialAuthenticator.SocialCallback socialCallback = new SocialAuthenticator.SocialCallback() {
            @Override
            public void LoggedIn(SocialLoginUserInfo socialLoginUserInfo) {
                // On success the provider's email replaces the view model's, the full loading
                // screen is shown, and the flow continues through openNextActivity exactly as the
                // Next button does.
                viewModel.setEmail(socialLoginUserInfo.getEmail());
                viewModel.setSocialUserInfo(socialLoginUserInfo);
                LoginEmailActivity.this.showFullRefreshing(true, false);
                viewModel.openNextActivity(venueRepository.getVenueId());
            }

            @Override
            public void LogInFailed(String message) {
                // A failed sign-in only shows the message; the screen is otherwise left unchanged.
                Toast.makeText(LoginEmailActivity.this, message, Toast.LENGTH_LONG).show();
            }
        };

        if (Specialities.with(this).hasSpeciality("social_login_enabled")) {
            findViewById(R.id.social_login_buttons_container).setVisibility(View.VISIBLE);

            FloatingActionButton facebookLoginButton = (FloatingActionButton) findViewById(R.id.facebook_login);
            SocialHelper socialHelper = ((PrilatiaApplication)getApplication()).getSocialHelper();
            facebookAuthenticator = socialHelper.facebook(this, socialCallback);
            facebookLoginButton.setOnClickListener(facebookAuthenticator.loginClickListener());

            FloatingActionButton googleLoginButton = (FloatingActionButton) findViewById(R.id.google_login);
            googleAuthenticator = socialHelper.google(this, socialCallback);
            googleLoginButton.setOnClickListener(googleAuthenticator.loginClickListener());

            FloatingActionButton linkedInLoginButton = (FloatingActionButton) findViewById(R.id.linkedin_login);
            // The LinkedIn authenticator is not kept; onActivityResult passes its result to
            // LISessionManager directly.
            LinkedinAuthenticator linkedinAuthenticator = socialHelper.linkedin(this, socialCallback);
            linkedInLoginButton.setOnClickListener(linkedinAuthenticator.loginClickListener());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook results are checked first and return at once.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            facebookAuthenticator.getCallbackManager().onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The Google branch does not return, so the request code is still compared with 3672
        // afterwards.
        if (requestCode == GoogleAuthenticator.RC_SIGN_IN)
            googleAuthenticator.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3672) {
            // Results with request code 3672 go to the LinkedIn session manager.
            LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
            return;
        }
    }

    static private final String EMAIL_KEY = "email";

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves the view model's email rather than the field's current text.
        savedInstanceState.putString(EMAIL_KEY, viewModel.getEmail());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so a saved address replaces the cached one that onCreate put into
        // the view model.
        viewModel.setEmail(savedInstanceState.getString(EMAIL_KEY));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break, so when the venue has no single sign-on the Up press falls
            // through to the default handling.
            case android.R.id.home:
                if (APIVenueService.venue.ssoSignOn) {
                    finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showNextActivity(LoginUserStatus loginUserStatus) {
        // Forwards the email and social info held by the view model; the two false flags are
        // passed on unchanged.
        super.showNextLoginFlow(loginUserStatus, viewModel.getEmail(), viewModel.getSocialUserInfo(), false, false);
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
        // Stores -1 as the switching venue id, then opens onboarding at page index 0 with the
        // fetched assets.
        PersistenceUtil.setSwitchingVenueId(this, -1);
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    }

    @Override
    public void showRefreshing(boolean show) {
        showFullRefreshing(show, false);
    }

    @Override
    public void showFullRefreshing(boolean show, boolean animation) {
        // The animation flag goes unchanged to whichever of showLoadingScreen or hideLoadingScreen
        // is chosen.
        if (show) {
            showLoadingScreen(animation);
        } else {
            hideLoadingScreen(animation);
        }
    }

    @Override
    public void showError(int code, String message, String detail) {
        // The loading screen is hidden even when the activity is not resumed; only the dialog is
        // skipped in that case.
        showFullRefreshing(false, false);
        if (isActivityResumed()) {
            // The OK button's action does nothing.
            ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
                @Override
                public void run() {

                }
            });
            new ApiErrorDialogUtil(this, code, message, detail, getString(R.string.loginEmailActivity_login_failed), okButton, null, null, null);
        }
    }

    @Override
    public void showVenues(@NonNull List<VenueListItem> venues) {
        // The venue list is not used; whatever it holds, the user only sees a toast.
        Toast.makeText(this, getString(R.string.loginEmailActivity_no_member_request), Toast.LENGTH_LONG).show();
    }
}
