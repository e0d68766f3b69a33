package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.linkedin.platform.LISessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginRequestAccessActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;

/** A.4: social login, through the LinkedIn button of the email screen. */
public class SocialLoginTest extends SignInScreens {

    @Before
    public void venueOffersSocialLogin() throws Exception {
        restartServerWith("\"social_login\": 0", "\"social_login\": 1");
        loadVenueInfo();
        show(new Intent(app, LoginEmailActivity.class));
    }

    @After
    public void signOutOfLinkedIn() {
        LISessionManager.getInstance(app).setSignedInMember(null);
    }

    private void signInToLinkedIn(String id, String email, String firstName, String lastName) throws Exception {
        LISessionManager.getInstance(app).setSignedInMember(new JSONObject().put("id", id)
                .put("emailAddress", email).put("firstName", firstName).put("lastName", lastName));
    }

    @Test
    public void linkedInMemberOfTheVenueIsSignedIn() throws Exception {
        signInToLinkedIn("li-mia", "member@example.com", "Mia", "Stone");
        click(R.id.linkedin_login);
        assertEquals(OnboardingOverviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("member@example.com", APIAuthService.getAuthenticatedUser(app).email);
    }

    @Test
    public void newcomerFromLinkedInRequestsAccessUnderLinkedInNames() throws Exception {
        signInToLinkedIn("li-nina", "nina@example.com", "Nina", "Reis");
        click(R.id.linkedin_login);
        follow(LoginRequestAccessActivity.class);
        assertEquals("nina@example.com", ((TextView) current.get().findViewById(R.id.emailTextField)).getText().toString());
        assertEquals("Nina", ((TextView) current.get().findViewById(R.id.firstnameTextField)).getText().toString());
        assertEquals("Reis", ((TextView) current.get().findViewById(R.id.lastnameTextField)).getText().toString());
    }

    @Test
    public void nobodySignedInToLinkedInIsToldSo() {
        click(R.id.linkedin_login);
        assertEquals("No LinkedIn member is signed in", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(APIAuthService.getAuthenticatedUser(app));
    }
}
