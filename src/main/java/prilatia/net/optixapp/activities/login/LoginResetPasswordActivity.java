/*
 * Lets the user set a new password with the reset code sent to the email address passed in the
 * Intent, then logs them in with that email and the new password. The submit button validates both
 * fields and calls resetPassword. Success triggers login, and a successful login goes home with
 * the back stack cleared. Each click disables the button. It is re-enabled when either field's
 * text changes or when an API call fails, so unchanged input is not resubmitted. A reset failure
 * with code 602 puts an error on the code field, and other failures and login failures open an
 * error dialog with Retry.
 */
package prilatia.net.optixapp.activities.login;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

public class LoginResetPasswordActivity extends LoginBaseActivity implements APIAuthService.APIAuthService_ResetPassword, APIAuthService.APIAuthService_Login {

    private TextInputEditText resetCodeTextField;
    private TextInputEditText newPasswordTextField;
    private TextInputWithHelperLabelLayout resetCodeTextFieldLayout;
    private TextInputWithHelperLabelLayout newPasswordTextFieldLayout;
    private Button setPasswordButton;

    private APIAuthService _service;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_password);

        setAllowTermsAndConditionsCheck(false);

        _service = new APIAuthService(this);

        // This email is used three times: in the helper text, in the reset call, and in the
        // follow-up login.
        email = getIntent().getStringExtra("email");

        //Venue logo
        loadVenueLogo(R.id.logoImageView);

        //Reset code field
        resetCodeTextFieldLayout = findViewById(R.id.resetCodeTextFieldLayout);
        resetCodeTextField = findViewById(R.id.resetCodeTextField);

        //New password field
        newPasswordTextFieldLayout = findViewById(R.id.newPasswordTextFieldLayout);
        newPasswordTextField = findViewById(R.id.newPasswordTextField);

        //Init data
        resetCodeTextFieldLayout.setHelperText(getString(R.string.loginResetPasswordActivity_description, email));

        //Submit button
        setPasswordButton = findViewById(R.id.set_password_button);
        final LoginResetPasswordActivity activity = this;
        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If validation fails, the button stays disabled until the user edits either
                // field, which lets the watcher re-enable it.
                setPasswordButton.setEnabled(false);

                newPasswordTextFieldLayout.setError(null);
                resetCodeTextFieldLayout.setError(null);

                //Validate fields ... and reset API call
                if (TextUtils.isEmpty(resetCodeTextField.getText().toString())) {
                    resetCodeTextFieldLayout.setError(getString(R.string.loginResetPasswordActivity_reset_code_error));
                }
                else {
                    // Java's \W removes everything except ASCII letters, digits and underscore, so
                    // only those count toward the minimum of 8. For example, "ab!@#$%^&*" becomes
                    // "ab" (length 2) and is rejected, and "pass word1" becomes "password1"
                    // (length 9) and passes. Accented letters are removed too.
                    String password = newPasswordTextField.getText().toString().replaceAll("\\W", "");
                    if (password.length() < 8) {
                        newPasswordTextFieldLayout.setError(getString(R.string.loginResetPasswordActivity_password_description));
                    }
                    else {
                        showLoadingScreen();
                        // The unfiltered password text is what gets sent.
                        _service.resetPassword(email, resetCodeTextField.getText().toString(), newPasswordTextField.getText().toString(), activity);
                    }
                }
            }
        });

        //Observe when user changes something on textfields to enable submit button
        watchInputFields();
    }

    private void watchInputFields() {
        // One watcher instance serves both fields, and any edit to either field re-enables the
        // button.
        TextWatcher textWatcher = new OptixViewUtils.TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                setPasswordButton.setEnabled(true);
            }
        };
        resetCodeTextField.addTextChangedListener(textWatcher);
        newPasswordTextField.addTextChangedListener(textWatcher);
    }

    //region API callbacks
    public void apiAuthService_ResetPasswordSuccess() {
        //Once successful, we login the user
    	_service.login(email,newPasswordTextField.getText().toString(),this);
    }

    public void apiAuthService_ResetPasswordFailed(int code, String errorMessage, String errorDescription) {
        //Disable loading and enable UI
        setPasswordButton.setEnabled(true);

        //Handle wrong reset code
        if (code == 602) {
            // For this code, the field error reuses the same string as the helper text instead of
            // opening a dialog.
            resetCodeTextFieldLayout.setError(getString(R.string.loginResetPasswordActivity_description, email));
        }
        else {
            // Captured so the Retry runnable can pass the activity as the callback.
            LoginResetPasswordActivity activity = this;
            ApiErrorDialogButton button = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
                @Override
                public void run() {
                    showLoadingScreen(true);
                    _service.resetPassword(email, resetCodeTextField.getText().toString(), newPasswordTextField.getText().toString(), activity);
                }
            });
            ApiErrorDialogUtil errorAlert = new ApiErrorDialogUtil(this, code, errorMessage, errorDescription, null, null, null, button);
        }

        // Runs after both branches, so the loading screen is hidden whether an inline error or a
        // dialog is shown.
        hideLoadingScreen(false);
    }

    /**
     * Reached only after a successful reset followed by login.
     */
    public void apiAuthService_LoginSuccess(User user) {
    	setPasswordButton.setEnabled(true);
    	OptixNavUtils.navigateToHomeAndClearStack(this);
        hideLoadingScreen(false);
    }

    /**
     * The password has already been changed at this point. Retry repeats only the login, using the
     * new-password field's current text, and Cancel finishes this activity.
     */
    public void apiAuthService_LoginFailed(int code, String errorMessage, String errorDescription) {
        hideLoadingScreen(false);

        //After password has been resetted, if the login fails we provide user
        //the option to retry it

        setPasswordButton.setEnabled(true);

        //Cancel login
        ApiErrorDialogButton cancelButton = new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

        //Retry login
        LoginResetPasswordActivity activity = this;
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                _service.login(email, newPasswordTextField.getText().toString(), activity);
            }
        });

        // The dialog receives both Cancel and Retry, unlike the reset failure dialog, which has
        // only Retry.
        ApiErrorDialogUtil errorAlert = new ApiErrorDialogUtil(this, code, errorMessage, errorDescription, null, null, cancelButton, retryButton);
    }
    //endregion
}
