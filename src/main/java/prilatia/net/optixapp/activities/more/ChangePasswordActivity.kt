/*
 * Lets the member change their password. Both fields are checked locally, then
 * APIUserService.resetPassword is called with this activity as its callback. While the request
 * runs, the button is disabled and the loading screen is shown. Success shows a toast and finishes
 * the activity; failure re-enables the button and shows the API error dialog with a single OK
 * button.
 */
package prilatia.net.optixapp.activities.more

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.widget.Button
import android.widget.Toast
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout

/**
 * Changes the signed-in member's password: the current one and a new one of at least 8
 * characters, the rule of the reset screen.
 */
class ChangePasswordActivity : GenericActivity(), APIUserService.APIUserService_ResetPassword {

    private lateinit var passwordTextField: TextInputEditText
    private lateinit var newPasswordTextField: TextInputEditText
    private lateinit var passwordTextFieldLayout: TextInputWithHelperLabelLayout
    private lateinit var newPasswordTextFieldLayout: TextInputWithHelperLabelLayout
    private lateinit var setPasswordButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setupDefaultToolbar("Change password")

        passwordTextFieldLayout = findViewById(R.id.passwordTextFieldLayout)
        passwordTextField = findViewById(R.id.passwordTextField)
        newPasswordTextFieldLayout = findViewById(R.id.newPasswordTextFieldLayout)
        newPasswordTextField = findViewById(R.id.newPasswordTextField)
        setPasswordButton = findViewById(R.id.set_password_button)

        setPasswordButton.setOnClickListener { submit() }
    }

    private fun submit() {
        // Earlier errors are cleared on each tap, so only the current problem is shown.
        passwordTextFieldLayout.error = null
        newPasswordTextFieldLayout.error = null
        // A null text counts as empty, which the checks below reject.
        val password = passwordTextField.text?.toString() ?: ""
        val newPassword = newPasswordTextField.text?.toString() ?: ""

        // Only the first failing check shows an error, so an empty current password hides any
        // problem with the new one. In the length check, "pass-word!" becomes "password", which
        // has 8 characters and passes, while "abc-def-g" becomes "abcdefg", which has 7 and fails.
        when {
            password.isEmpty() -> passwordTextFieldLayout.error = "Enter your current password"
            // Counted without non-word characters, as on the reset screen.
            newPassword.replace(Regex("\\W"), "").length < 8 ->
                newPasswordTextFieldLayout.error = getString(R.string.loginResetPasswordActivity_password_description)
            else -> {
                // The button stays disabled until a callback arrives, so the request cannot be
                // sent twice.
                setPasswordButton.isEnabled = false
                showLoadingScreen()
                APIUserService(this).resetPassword(password, newPassword, this)
            }
        }
    }

    override fun apiUserService_ResetPasswordSuccess() {
        hideLoadingScreen(false)
        Toast.makeText(this, "Your password has been changed", Toast.LENGTH_LONG).show()
        finish()
    }

    override fun apiUserService_ResetPasswordFailed(error: Int, errorString: String?, statusCode: String?) {
        hideLoadingScreen(false)
        setPasswordButton.isEnabled = true
        // The OK action does nothing more, so the typed values stay in the form for another try.
        val ok = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable { })
        ApiErrorDialogUtil(this, error, errorString, statusCode, null, ok, null, null)
    }
}
