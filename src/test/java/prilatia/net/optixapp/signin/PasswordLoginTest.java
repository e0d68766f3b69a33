/*
 * Tests sign-in with email and password. A valid address leads to the password screen with the
 * address passed as the "email" extra; the right password signs the member in and opens the
 * checklist. A wrong password shows an error under its field and leaves no user signed in. A
 * malformed address is refused on the email screen itself, and no screen is started.
 */
package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;

/** Log in with email and password. */
public class PasswordLoginTest extends SignInScreens {

    @Test
    public void emailThenPasswordSignsTheMemberIn() {
        loadVenueInfo();
        show(new Intent(app, LoginEmailActivity.class));
        type(R.id.emailTextField, "member@example.com");
        click(R.id.next_button);
        Intent password = follow(LoginPasswordActivity.class);
        // The email screen hands the typed address on under the "email" extra.
        assertEquals("member@example.com", password.getStringExtra("email"));

        type(R.id.passwordTextField, "secret");
        click(R.id.login_button);
        // A first sign-in goes on to the venue's onboarding checklist.
        assertEquals(OnboardingOverviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the login the signed-in user is stored and carries the typed address.
        assertEquals("member@example.com", APIAuthService.getAuthenticatedUser(app).email);
    }

    @Test
    public void wrongPasswordIsRefusedUnderTheField() {
        loadVenueInfo();
        show(new Intent(app, LoginPasswordActivity.class).putExtra("email", "member@example.com"));
        type(R.id.passwordTextField, "not-the-password");
        click(R.id.login_button);

        TextInputLayout field = (TextInputLayout) current.get().findViewById(R.id.passwordTextFieldLayout);
        // The refusal comes back from the server, so the test waits for the error to appear.
        waitUntil(() -> field.getError() != null);
        assertEquals("Incorrect email or password", field.getError().toString());
        assertNull(APIAuthService.getAuthenticatedUser(app));
        // A refused login signs no one in and starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void malformedEmailIsRefusedBeforeAnyRequest() {
        loadVenueInfo();
        show(new Intent(app, LoginEmailActivity.class));
        // The address has no dot in its domain.
        type(R.id.emailTextField, "member@example");
        click(R.id.next_button);
        TextInputLayout field = (TextInputLayout) current.get().findViewById(R.id.emailTextFieldLayout);
        // The error is checked without waiting, because the address is refused before any request
        // is made.
        assertEquals(app.getString(R.string.loginEmailActivity_description), field.getError().toString());
        // Even once pending work has run, no screen has been started.
        waitUntil(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
