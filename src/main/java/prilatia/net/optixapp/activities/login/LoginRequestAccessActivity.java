/*
 * Shows an access-request form whose email and name fields are prefilled from the launching
 * Intent, and sends the request through APIAuthService with this activity as the callback.
 * Pressing the request button, or Enter/Done in the last-name field, clears earlier error tints,
 * flags any empty name field in red, and calls requestAccess only when both names pass. On success
 * the logo and form are hidden and an access-request-sent message is shown. On failure the loading
 * screen is hidden and an error dialog offers Retry, which resends the request with the fields'
 * current text.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class LoginRequestAccessActivity extends LoginBaseActivity implements APIAuthService.APIAuthService_RequestAccess {

    private TextInputEditText firstnameTextField;
    private TextInputEditText lastnameTextField;
    private TextInputWithHelperLabelLayout firstnameTextFieldLayout;
    private TextInputWithHelperLabelLayout lastnameTextFieldLayout;
    private EditText emailTextField;

    private APIAuthService _service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_request_access);

        setAllowTermsAndConditionsCheck(false);

        // The service is created once; every requestAccess call passes this activity explicitly as
        // the listener for the result.
        _service = new APIAuthService(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Get parameters
        Intent intent = getIntent();
        // Only the email is read without a hasExtra check, while missing name extras fall back to
        // empty strings so the name fields start blank.
        String email = intent.getStringExtra("email");
        String firstname = "";
        if (intent.hasExtra("firstname"))
            firstname = intent.getStringExtra("firstname");
        String lastname = "";
        if (intent.hasExtra("lastname"))
            lastname = intent.getStringExtra("lastname");

        //Load venue logo
        loadVenueLogo(R.id.logo);

        firstnameTextField = findViewById(R.id.firstnameTextField);
        firstnameTextField.setText(firstname);
        lastnameTextField = findViewById(R.id.lastnameTextField);
        lastnameTextField.setText(lastname);
        firstnameTextFieldLayout = findViewById(R.id.firstnameTextFieldLayout);
        lastnameTextFieldLayout = findViewById(R.id.lastnameTextFieldLayout);
        emailTextField = findViewById(R.id.emailTextField);
        emailTextField.setText(email);

        //Request button
        final Button requestButton = findViewById(R.id.request_button);
        // Kept because inside the anonymous listener below, this refers to the listener, not to
        // the activity that receives the API callbacks.
        final LoginRequestAccessActivity activity = this;
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the red tint left by an earlier attempt, so only fields that still fail
                // are marked after this click.
                firstnameTextField.getBackground().setColorFilter(null);
                lastnameTextField.getBackground().setColorFilter(null);

                String firstname = firstnameTextField.getText().toString().replaceAll("\\W", "");

                Boolean hasError = false;
                // A name counts as empty when nothing remains after removing every character that
                // is not a letter, mark, digit or underscore. For example, " -. " becomes "" and
                // is rejected, while "Zoë" keeps all three characters. Both fields are checked, so
                // both can be flagged at once.
                if (firstnameTextField.getText().toString().replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "").equalsIgnoreCase("")) {
                    hasError = true;
                    // ARGB 0xFFFF0000 is opaque red, and SRC_ATOP paints it over the field's
                    // background drawable.
                    firstnameTextField.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
                }
                if (lastnameTextField.getText().toString().replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "").equalsIgnoreCase("")) {
                    hasError = true;
                    lastnameTextField.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
                }

                if (hasError == false) {
                    showLoadingScreen();
                    // The raw field text is sent, not the filtered text used above, and the email
                    // is passed on unchecked.
                    _service.requestAccess(emailTextField.getText().toString(), firstnameTextField.getText().toString(), lastnameTextField.getText().toString(), activity);
                }
            }
        });

        //Handle "Enter" key on last field
        lastnameTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter counts only on ACTION_DOWN, so its matching key-up does not
                // send a second request. The IME Done action triggers it too.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    requestButton.performClick();
                }
                // Returning false leaves the event unconsumed, so the default handling of the
                // editor action still runs.
                return false;
            }
        });
    }

    /**
     * Replaces the whole form with the access-request-sent message, so no further request can be
     * made from this screen.
     */
    public void apiAuthService_RequestAccessSuccess() {
    	
    	//Show warning message
    	findViewById(R.id.logo).setVisibility(View.GONE);
    	findViewById(R.id.request_layout).setVisibility(View.GONE);
    	WarningMessageLayout warningMessageLayout = (WarningMessageLayout)findViewById(R.id.warningMessageLayout);
    	warningMessageLayout.setMessageType(WarningMessageLayout.MessageType.ACCESS_REQUEST_SENT);
    	warningMessageLayout.setVisibility(View.VISIBLE);
    	
        hideLoadingScreen(false);
    }

    public void apiAuthService_RequestAccessFailed(int code, String errorMessage, String errorDescription) {
        hideLoadingScreen(false);

        LoginRequestAccessActivity activity = this;
        // Retry repeats the same call with whatever the three fields hold when it is pressed.
        ApiErrorDialogButton button = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                _service.requestAccess(emailTextField.getText().toString(), firstnameTextField.getText().toString(), lastnameTextField.getText().toString(), activity);
            }
        });
        ApiErrorDialogUtil errorAlert = new ApiErrorDialogUtil(this, code, errorMessage, errorDescription, null, null, null, button);
    }
}
