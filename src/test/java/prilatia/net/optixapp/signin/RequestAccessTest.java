/*
 * Tests access requests at the venue. An address the venue doesn't know leads from the email
 * screen to the request screen; sending first and last names shows a warning message and hides the
 * form. The same address then leads to completing a pending account, which sets a password, signs
 * the user in and opens the checklist. Where the venue takes no requests, the email screen shows a
 * toast and starts nothing.
 */
package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginOnboardingActivity;
import prilatia.net.optixapp.activities.login.LoginRequestAccessActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;

/** A newcomer requests access, then completes the registration and is signed in. */
public class RequestAccessTest extends SignInScreens {

    @Test
    public void newcomerRequestsAccessThenCompletesRegistration() {
        loadVenueInfo();
        show(new Intent(app, LoginEmailActivity.class));
        type(R.id.emailTextField, "nina@example.com");
        click(R.id.next_button);
        // An address the venue doesn't know leads to the request screen, which gets the address as
        // the "email" extra.
        assertEquals("nina@example.com", follow(LoginRequestAccessActivity.class).getStringExtra("email"));
        type(R.id.firstnameTextField, "Nina");
        type(R.id.lastnameTextField, "Reis");
        click(R.id.request_button);
        // The request's answer arrives later, so the test waits for the warning layout to show.
        waitUntil(() -> current.get().findViewById(R.id.warningMessageLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, current.get().findViewById(R.id.request_layout).getVisibility());

        // The request left a pending account: the same address now leads to completing it.
        show(new Intent(app, LoginEmailActivity.class));
        type(R.id.emailTextField, "nina@example.com");
        click(R.id.next_button);
        // The pending account is handed to the completion screen as a parcelable "user" extra.
        User pending = follow(LoginOnboardingActivity.class).getParcelableExtra("user");
        assertEquals("nina@example.com", pending.email);
        // Nobody is signed in until the password is set.
        assertNull(APIAuthService.getAuthenticatedUser(app));

        type(R.id.passwordTextField, "harbour-2027");
        click(R.id.done_button);
        assertEquals(OnboardingOverviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        User user = APIAuthService.getAuthenticatedUser(app);
        assertEquals("nina@example.com", user.email);
        // The first name given in the request is kept on the account.
        assertEquals("Nina", user.firstname);
    }

    @Test
    public void newcomerIsToldNoAccessWhereTheVenueTakesNoRequests() throws Exception {
        // Flips request_membership from 1 to 0, so the venue takes no requests.
        restartServerWith("\"request_membership\": 1,", "\"request_membership\": 0,");
        loadVenueInfo();
        show(new Intent(app, LoginEmailActivity.class));
        type(R.id.emailTextField, "nina@example.com");
        click(R.id.next_button);
        // The toast appears only after the server's answer, so the test waits for it.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.loginEmailActivity_no_member_request), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
