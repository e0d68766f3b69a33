/*
 * Handles the password step of sign-in. It reads the password and submits it with the email passed
 * in from the previous screen, then hands a successful login to LoginPasswordViewModel, which
 * loads venue data and chooses between onboarding and home. On a showcase venue the user's admin
 * venues are fetched first, and the first one is selected before the view model's loadVenue runs.
 * The view model is attached in onCreate and in every onResume and detached in onPause, so its
 * requests live only while the screen is in the foreground. The activity implements the view
 * interface that the view model calls for the spinner, errors and the next screen.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

public class LoginPasswordActivity
        extends LoginBaseActivity
        implements
        LoginPasswordLifecycle.View,
        APIAuthService.APIAuthService_Login,
        APIVenueService.APIVenueService_GetUserAdminVenues {
    private APIAuthService service;
    private APIVenueService venueService;
    private LoginPasswordLifecycle.ViewModel viewModel;


    private User user;

    private String email;
    private String password;
    private TextInputWithHelperLabelLayout passwordTextFieldLayout;
    private TextInputEditText passwordTextField;

    @Inject VenueRepository venueRepository;
    @Inject UserRepository userRepository;
    @Inject PaymentRepository paymentRepository;
    @Inject PlansRepository plansRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first because the view model built below takes the injected
        // repositories.
        getAppComponent().inject(this);

        service = new APIAuthService(this);
        setContentView(R.layout.activity_login_password);
        viewModel = new LoginPasswordViewModel(
                PrilatiaApplication.instance(this),
                venueRepository,
                userRepository,
                paymentRepository,
                plansRepository);
        // Attaching here and again in onResume means a first launch attaches twice; the second
        // call replaces this container before any login can add a request to it.
        viewModel.onViewAttached(this);
        venueService = new APIVenueService(getApplicationContext());

        setAllowTermsAndConditionsCheck(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        loadVenueLogo(R.id.logoImageView);
        // The email comes only from the launching intent or, after recreation, from saved state
        // under the same key.
        email = intent.getStringExtra("email");

        passwordTextFieldLayout = (TextInputWithHelperLabelLayout)
                findViewById(R.id.passwordTextFieldLayout);
        passwordTextField = (TextInputEditText) findViewById(R.id.passwordTextField);
        // password is still null on a fresh start, so the field starts empty, and it is not
        // written to the saved state.
        passwordTextField.setText(password);
        final LoginPasswordActivity activity = this;
        passwordTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key event or the keyboard's Done action submits;
                // returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    login(activity);
                }
                return false;
            }
        });

        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(activity);
            }
        });

        final Button forgotPasswordButton = (Button) findViewById(R.id.forgot_password_button);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed password is read into the field before leaving, but only the email is
                // passed to the reset screen.
                passwordTextFieldLayout.setError(null);
                EditText passwordTextField = (EditText) findViewById(R.id.passwordTextField);
                password = passwordTextField.getText().toString();

                Intent i = new Intent(forgotPasswordButton.getContext(),
                        LoginForgotPasswordActivity.class);
                i.putExtra("email", email);
                startActivity(i);
            }
        });
    }

    /**
     * Clears any earlier inline error, reads the current password and shows the loading screen;
     * the service answers through the apiAuthService_Login callbacks on the given delegate.
     */
    public void login(LoginPasswordActivity delegate) {
        passwordTextFieldLayout.setError(null);
        EditText passwordTextField = (EditText) findViewById(R.id.passwordTextField);
        password = passwordTextField.getText().toString();
        showLoadingScreen();
        service.login(email, password, delegate);
    }

    @Override protected void startScreenRecording() {
        analytics().startScreenRecording(this, R.id.passwordTextField);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewModel.saveState(outState);
        // Only the email is saved here, and onRestoreInstanceState reads it back under the same
        // key.
        outState.putString("email", email);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        email = savedInstanceState.getString("email");
    }

    //region VOLLEY DELEGATE - START

    @Override
    public void apiAuthService_LoginSuccess(User user) {
        // A showcase venue first needs the user's admin venues, whose callbacks call loadVenue,
        // which then runs prepareAppAssets. Other venues go straight to prepareAppAssets.
        if(venueRepository.isOptixShowcase()) {
            venueService.getUserAdminVenue(this);
        } else {
            viewModel.prepareAppAssets();
        }

        // The login is tracked as soon as it succeeds, before the venue and asset requests finish.
        analytics().trackLogin("password");
    }

    @Override
    public void apiAuthService_LoginFailed(int code, String message, String detail) {
        // Code 402 is shown inline under the password field, and any other code opens an error
        // dialog; the loading screen is hidden in both cases.
        if (code == 402) {
            passwordTextFieldLayout.setError(message);
        } else {
            new ApiErrorDialogUtil(LoginPasswordActivity.this, code, message, detail, null,
                    null, null, null);
        }
        hideLoadingScreen(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaching gives the view model a new container. Of the requests cleared in onPause,
        // only a pending venue load is restarted.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    public void nextActivity(final OnBoardingAssets onBoardingAssets) {
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
        hideLoadingScreen(false);
    }

    @Override
    public void showRefreshing(final boolean refreshing, final boolean animation) {
        if (refreshing) {
            // The animation flag is passed through to the loading screen when it is both shown and
            // hidden.
            showLoadingScreen(animation);
        } else {
            hideLoadingScreen(animation);
        }
    }

    @Override
    public void showError(int code, final String message, final String detail) {
        // Errors that arrive while the screen is not resumed are dropped, matching the view
        // model's own check for a detached view.
        if (isActivityResumed()) {
            ApiErrorDialogButton retryButton =
                    new ApiErrorDialogButton(getString(R.string.apiError_Retry),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Retry re-requests the onboarding assets through the view
                                    // model.
                                    viewModel.getOnBoardingExtraAssets();
                                }
                            });
            new ApiErrorDialogUtil(this, code, message, detail, null, retryButton);
        }
    }

    //region GET VENUES - START

    @Override
    public void apiVenueService_GetUserAdminVenueSuccess(ArrayList<Venue> venueArrayList) {
        hideLoadingScreen(false);

        // A null or empty list leaves the current venue unchanged.
        if (venueArrayList != null && venueArrayList.size() > 0) {
            venueRepository.setVenueId(venueArrayList.get(0).venueId);
            // The toast reads the name from the static APIVenueService.venue, not from the list
            // entry chosen above.
            Toast.makeText(this, "Venue set to: " + APIVenueService.venue.name, Toast.LENGTH_SHORT).show();
        }

        // loadVenue runs whether or not a venue was chosen, and also after the failure below, so
        // sign-in continues either way.
        viewModel.loadVenue();
    }

    @Override
    public void apiVenueService_GetUserAdminVenuesFailed(int code, String message, String detail) {
        hideLoadingScreen(false);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // A failure is shown only as a toast, and loading continues with whatever venue is already
        // set.
        viewModel.loadVenue();
    }
}
