package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.onboarding.AllSetActivity;
import prilatia.net.optixapp.activities.onboarding.AutoCheckinActivity;
import prilatia.net.optixapp.activities.onboarding.WelcomeActivity;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;

/**
 * The launch job: MainActivity, through PrilatiaApplication, against the stub API server routes a
 * fresh install to the welcome screen and a signed-in member to the home screen.
 */
public class LaunchTest extends JobTest {

    private ActivityController<? extends Activity> current;

    @Test
    public void freshInstallRoutesToWelcome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PrilatiaApplication);
        current = Robolectric.buildActivity(MainActivity.class).setup();

        follow(WelcomeActivity.class);
    }

    @Test
    public void signedInMemberRoutesToHome() {
        // A member signs in on the app's own screens: the intro, then email and password.
        current = Robolectric.buildActivity(MainActivity.class).setup();
        follow(WelcomeActivity.class);
        click(R.id.onboarding_primary_button);
        if (follow(null) instanceof AutoCheckinActivity) {
            click(R.id.onboarding_secondary_button);
            follow(AllSetActivity.class);
        }
        click(R.id.onboarding_primary_button);
        follow(LoginEmailActivity.class);
        ((EditText) current.get().findViewById(R.id.emailTextField)).setText("member@example.com");
        click(R.id.next_button);
        follow(LoginPasswordActivity.class);
        ((EditText) current.get().findViewById(R.id.passwordTextField)).setText("secret");
        click(R.id.login_button);
        // A first sign-in passes the checklist of what the venue asks that the profile lacks.
        if (follow(null) instanceof OnboardingOverviewActivity) {
            click(R.id.doneButton);
            follow(HomeActivity.class);
        }
        assertTrue(current.get() instanceof HomeActivity);

        // The next launch finds the member signed in.
        current.pause().stop();
        current = Robolectric.buildActivity(MainActivity.class).setup();
        follow(HomeActivity.class);
    }

    private void click(int buttonId) {
        assertTrue(current.get().findViewById(buttonId).performClick());
    }

    /** Opens the next screen that the current one starts, and checks that it is the expected one (any when null). */
    private Activity follow(Class<? extends Activity> expected) {
        Intent next = nextStarted();
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        current.pause().stop();
        current = open(next);
        return current.get();
    }
}
