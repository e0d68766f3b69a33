/*
 * Runs the forgot-password step as the listener for APIAuthService's reset-code request. The send
 * button posts the address and waits, while a second button skips sending and goes straight to the
 * reset screen. The request's result arrives through the two callback methods, which either move
 * on or offer a retry.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;

/**
 * Asks the server to email a password reset code for the address entered, which starts as the one
 * passed in. It then opens LoginResetPasswordActivity with that same address.
 */
public class LoginForgotPasswordActivity extends LoginBaseActivity implements APIAuthService.APIAuthService_SendPasswordResetCode {

    /**
     * Starts as the "email" extra and is replaced by the field text on each send; the success and
     * retry callbacks use this stored value.
     */
    private String email;
    private APIAuthService service;
    private EditText emailTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgot_password);

        setAllowTermsAndConditionsCheck(false);

        // Created once and reused by both the send button and the retry action.
        service = new APIAuthService(this);

        email = getIntent().getStringExtra("email");
        emailTextView = (EditText) findViewById(R.id.email_text_view);
        emailTextView.setText(email);

        loadVenueLogo(R.id.logoImageView);

        // Captured because inside the anonymous listener, this refers to the listener, while the
        // service needs the activity as its callback.
        final LoginForgotPasswordActivity activity = this;
        final Button emailCodeButton = (Button) findViewById(R.id.email_code_button);
        emailCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                // Sends the email currently entered in emailTextView and keeps it for the next
                // screen.
                email = emailTextView.getText().toString();
                service.sendPasswordResetCode(email, activity);
            }
        });

        // This path sends no request and passes the field's current text rather than the stored
        // email.
        final Button resetButton = (Button) findViewById(R.id.reset_code_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(resetButton.getContext(), LoginResetPasswordActivity.class);
                i.putExtra("email", emailTextView.getText().toString());
                startActivity(i);
            }
        });
    }

    @Override
    public void apiAuthService_SendPasswordResetCodeSuccess() {
        // Uses the address from the last send, so edits made to the field after sending are not
        // carried over.
        final Intent i = new Intent(this, LoginResetPasswordActivity.class);
        i.putExtra("email", email);
        this.startActivity(i);

        // The loading screen is hidden only after the next activity has been started.
        hideLoadingScreen(false);
    }

    @Override
    public void apiAuthService_SendPasswordResetCodeFailed(int errorCode, String errorTitle, String errorMssage) {
        hideLoadingScreen(false);
        final LoginForgotPasswordActivity activity = this;
        // Retry resends the stored address without reading the field again, and this time shows an
        // animated loading screen.
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                service.sendPasswordResetCode(email, activity);
            }
        });
        new ApiErrorDialogUtil(this, errorCode, errorTitle, errorMssage, null, null, null, retryButton);
    }
}
