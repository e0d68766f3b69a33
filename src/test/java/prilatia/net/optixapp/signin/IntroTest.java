/*
 * Drives the first-run intro through the SignInScreens helpers: each test loads the venue data,
 * opens a screen, clicks its buttons and uses follow to check which screen is started next.
 * Declining auto check-in leads to the all-set screen and then to the email login. A venue with
 * SSO enabled ends instead on the sign-in method choice. The location permission is asked for when
 * it is missing, and the intro goes on whether it is denied or was already granted. Onboarding
 * counts as finished only after the all-set screen's primary button is clicked.
 */
package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.onboarding.AllSetActivity;
import prilatia.net.optixapp.activities.onboarding.AutoCheckinActivity;
import prilatia.net.optixapp.activities.onboarding.WelcomeActivity;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;

/** The first-run intro and the auto-check-in opt-in, on to the login screen. */
public class IntroTest extends SignInScreens {

    @Test
    public void introSkipsAutoCheckinAndEndsOnLogin() {
        loadVenueInfo();
        OptixNavUtils.Login.showWelcomeScreen(app);
        follow(WelcomeActivity.class);
        assertEquals(app.getString(R.string.welcomeActivity_welcome_text),
                ((TextView) current.get().findViewById(R.id.onboarding_main_title)).getText().toString());
        // isShown is false when the view or any of its ancestors is not visible, so this passes as
        // long as the terms button cannot be seen.
        assertFalse("nothing on the welcome screen wires the terms", current.get().findViewById(R.id.terms_button).isShown());

        // The venue reports locations, so the intro asks about auto check-in; the member declines.
        click(R.id.onboarding_primary_button);
        follow(AutoCheckinActivity.class);
        click(R.id.onboarding_secondary_button);
        follow(AllSetActivity.class);
        // Reaching the all-set screen does not yet mark onboarding as finished; only its primary
        // button does.
        assertFalse(PersistenceUtil.isOnboardingFinished(app));

        click(R.id.onboarding_primary_button);
        Intent login = follow(LoginEmailActivity.class);
        assertTrue(PersistenceUtil.isOnboardingFinished(app));
        // Masking the intent's flags with both bits and comparing the result to both bits requires
        // each to be set, whatever other flags the intent also has.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void ssoVenueEndsTheIntroOnTheSignInChoice() throws Exception {
        // The strings pair an SSO block that is disabled with an empty URL against one that is
        // enabled with a URL.
        restartServerWith("\"sso\": {\"enabled\": false, \"url\": \"\"}", "\"sso\": {\"enabled\": true, \"url\": \"https://harbourworks.example/sso/\"}");
        loadVenueInfo();
        // Opened straight at the all-set screen, without the earlier intro steps.
        show(new Intent(app, AllSetActivity.class));
        click(R.id.onboarding_primary_button);
        follow(LoginMethodSelectionActivity.class);
    }

    @Test
    public void autoCheckinAsksForLocationAndGoesOnEvenWhenDenied() {
        loadVenueInfo();
        // Only an unrelated permission is granted, so the screen still lacks fine location and
        // must ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS); // not the permission asked for
        show(new Intent(app, AutoCheckinActivity.class));
        click(R.id.onboarding_primary_button);
        // The first permission of the last request the screen made must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(current.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The system's permission dialog is all that opens until it answers.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // A second read finds nothing, so the permission dialog was the only start.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // The denial is delivered by hand with request code 2, and the screen must still move on.
        current.get().onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        follow(AllSetActivity.class);
    }

    @Test
    public void autoCheckinGoesOnWhereLocationIsAlreadyAllowed() {
        loadVenueInfo();
        // With fine location already granted, the primary button leads on at once, with no
        // permission answer to wait for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        show(new Intent(app, AutoCheckinActivity.class));
        click(R.id.onboarding_primary_button);
        follow(AllSetActivity.class);
    }
}
