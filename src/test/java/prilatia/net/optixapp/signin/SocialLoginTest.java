/*
 * Tests the Facebook, Google and LinkedIn buttons on the email screen of a venue with social login
 * switched on. Before each test the server's flag is set, the venue is loaded and the email screen
 * is shown; after each test the signed-in members of the Facebook and LinkedIn managers are
 * cleared. Each test sets the social account first and then clicks its button; a known email
 * reaches the checklist and, after Done, Home, while an unknown email opens the request screen
 * filled with the social names. With no LinkedIn member, a toast is shown and nothing is started.
 */
package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.linkedin.platform.LISessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginRequestAccessActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.social.GoogleAuthenticator;

/** Social login, through the Facebook, Google and LinkedIn buttons of the email screen. */
public class SocialLoginTest extends SignInScreens {

    @Before
    public void venueOffersSocialLogin() throws Exception {
        // Flips social_login from 0 to 1, so the email screen offers the social buttons.
        restartServerWith("\"social_login\": 0", "\"social_login\": 1");
        loadVenueInfo();
        show(new Intent(app, LoginEmailActivity.class));
    }

    @After
    public void signOut() {
        // Clears both signed-in members, so no account carries over into the next test.
        LISessionManager.getInstance(app).setSignedInMember(null);
        LoginManager.getInstance().setSignedInMember(null);
    }

    /** From the social login to the checklist, whose Done opens Home signed in as that member. */
    private void reachHomeAs(String email) {
        // A social sign-in lands on the checklist first; its Done then opens Home.
        follow(OnboardingOverviewActivity.class);
        click(R.id.doneButton);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(email, APIAuthService.getAuthenticatedUser(app).email);
    }

    @Test
    public void facebookMemberOfTheVenueReachesHome() throws Exception {
        // The Facebook member is set before the click, since the button signs in whoever is set.
        LoginManager.getInstance().setSignedInMember(new JSONObject().put("id", "fb-mia")
                .put("email", "member@example.com").put("first_name", "Mia").put("last_name", "Stone"));
        click(R.id.facebook_login);
        reachHomeAs("member@example.com");
    }

    /** Google Play services answers the sign-in screen with the account, as getSignedInAccountFromIntent reads it. */
    @Test
    public void googleMemberOfTheVenueReachesHome() throws Exception {
        click(R.id.google_login);
        // The Google button starts a screen for a result, under the request code
        // GoogleAuthenticator.RC_SIGN_IN.
        Intent signIn = nextStarted();
        assertEquals(GoogleAuthenticator.RC_SIGN_IN, shadowOf(current.get()).getNextStartedActivityForResult().requestCode);
        // The account is built from a JSON string of its fields.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-mia")
                .put("email", "member@example.com").put("givenName", "Mia").put("familyName", "Stone")
                .put("expirationTime", "4102444800").put("obfuscatedIdentifier", "g-mia")
                .put("grantedScopes", new JSONArray().put("email").put("profile")).toString());
        // The account is returned with RESULT_OK under the "googleSignInAccount" extra, for the
        // intent the button started.
        shadowOf(current.get()).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        reachHomeAs("member@example.com");
    }

    private void signInToLinkedIn(String id, String email, String firstName, String lastName) throws Exception {
        // The member JSON uses LinkedIn's field names: id, emailAddress, firstName and lastName.
        LISessionManager.getInstance(app).setSignedInMember(new JSONObject().put("id", id)
                .put("emailAddress", email).put("firstName", firstName).put("lastName", lastName));
    }

    @Test
    public void linkedInMemberOfTheVenueIsSignedIn() throws Exception {
        signInToLinkedIn("li-mia", "member@example.com", "Mia", "Stone");
        click(R.id.linkedin_login);
        // A known LinkedIn member is signed in and sent to the checklist.
        assertEquals(OnboardingOverviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("member@example.com", APIAuthService.getAuthenticatedUser(app).email);
    }

    @Test
    public void newcomerFromLinkedInRequestsAccessUnderLinkedInNames() throws Exception {
        signInToLinkedIn("li-nina", "nina@example.com", "Nina", "Reis");
        click(R.id.linkedin_login);
        // An email the venue doesn't know leads to the request screen.
        follow(LoginRequestAccessActivity.class);
        assertEquals("nina@example.com", ((TextView) current.get().findViewById(R.id.emailTextField)).getText().toString());
        assertEquals("Nina", ((TextView) current.get().findViewById(R.id.firstnameTextField)).getText().toString());
        // The request form is filled in from the LinkedIn first and last names.
        assertEquals("Reis", ((TextView) current.get().findViewById(R.id.lastnameTextField)).getText().toString());
    }

    @Test
    public void nobodySignedInToLinkedInIsToldSo() {
        click(R.id.linkedin_login);
        // With no LinkedIn member set, the click only shows a toast: nothing is started and nobody
        // is signed in.
        assertEquals("No LinkedIn member is signed in", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(APIAuthService.getAuthenticatedUser(app));
    }
}
