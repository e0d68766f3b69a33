/*
 * Tests the forgot-password flow and its reset. The forgot screen asks for a code for the typed
 * address and opens the reset screen with that address. The test reads the code from the stub
 * server's output, sets a new password and expects Home and a signed-in member, and the new
 * password then works for a fresh sign-in. A short password is refused locally under its field,
 * and a wrong code is refused by the server under the code field, with the old password still
 * working.
 */
package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.login.LoginForgotPasswordActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.login.LoginResetPasswordActivity;
import prilatia.net.optixapp.api.APIAuthService;

/** Forgot password, then reset it with the code the venue sends. */
public class PasswordResetTest extends SignInScreens {

    @Test
    public void mailedCodeSetsANewPasswordAndSignsIn() {
        loadVenueInfo();
        show(new Intent(app, LoginPasswordActivity.class).putExtra("email", "member@example.com"));
        click(R.id.forgot_password_button);
        follow(LoginForgotPasswordActivity.class);

        // There is no mail service here: the stub server writes the mail's code to its output.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // Standard output is swapped for an auto-flushing buffer for the duration of the click,
        // and the finally block puts it back even if an assertion fails.
        System.setOut(new PrintStream(mail, true));
        try {
            click(R.id.email_code_button);
            assertEquals("member@example.com", follow(LoginResetPasswordActivity.class).getStringExtra("email"));
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("code for member@example.com: (\\d+)").matcher(mail.toString());
        // find fails when no code was written for that address.
        assertTrue(code.find());

        type(R.id.resetCodeTextField, code.group(1));
        type(R.id.newPasswordTextField, "harbour-2027");
        click(R.id.set_password_button);
        // Setting the password leads straight to Home, not to the checklist.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("member@example.com", APIAuthService.getAuthenticatedUser(app).email);
        // The new password is accepted by a fresh sign-in.
        assertNotNull(signIn("member@example.com", "harbour-2027"));
    }

    /** The code goes to the address typed on the screen, not to the one the screen opened with. */
    @Test
    public void codeGoesToTheAddressTypedOnTheScreen() {
        loadVenueInfo();
        // The screen is opened with one address, but a different one is typed into its field.
        show(new Intent(app, LoginForgotPasswordActivity.class).putExtra("email", "member@example.com"));
        type(R.id.email_text_view, "leo@example.com");
        click(R.id.email_code_button);
        assertEquals("leo@example.com", follow(LoginResetPasswordActivity.class).getStringExtra("email"));
    }

    @Test
    public void shortPasswordOrWrongCodeIsRefusedUnderItsField() {
        loadVenueInfo();
        show(new Intent(app, LoginResetPasswordActivity.class).putExtra("email", "member@example.com"));
        TextInputLayout codeField = (TextInputLayout) current.get().findViewById(R.id.resetCodeTextFieldLayout);
        TextInputLayout passwordField = (TextInputLayout) current.get().findViewById(R.id.newPasswordTextFieldLayout);

        // Eight word characters at least; punctuation doesn't count.
        type(R.id.resetCodeTextField, "123456");
        type(R.id.newPasswordTextField, "ab!@#$%^&*");
        click(R.id.set_password_button);
        // The password error is set at once, without a request to the server.
        assertEquals(app.getString(R.string.loginResetPasswordActivity_password_description), passwordField.getError().toString());

        // No code was sent for this address, so the server refuses any.
        type(R.id.newPasswordTextField, "harbour-2027");
        click(R.id.set_password_button);
        // The code refusal comes from the server, so the test waits for it to appear under the
        // code field.
        waitUntil(() -> codeField.getError() != null);
        // The valid password leaves no error on its own field.
        assertNull(passwordField.getError());
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the failed reset the old password still signs the member in.
        assertNotNull(signIn("member@example.com", "secret"));
    }
}
