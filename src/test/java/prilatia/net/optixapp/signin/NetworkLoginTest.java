/*
 * Tests network sign-in on the container's email screen. When the venue's membership data marks it
 * as a network, the repository's network flag turns true; the email step then opens the password
 * screen with the address and leaves the repository holding the member's venue id. The second test
 * presses Enter on the email field and checks that exactly one password screen is started, even
 * after the looper has run for a while.
 */
package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Network sign-in in the form this build has (it is not the container flavour): a venue that is a network of
 * venues signs in through the container's email screen, which finds the member's venue in the
 * network before the password.
 */
public class NetworkLoginTest extends SignInScreens {

    @Test
    public void networkFindsTheMembersVenueThenAsksForThePassword() throws Exception {
        // The membership JSON gains an app_config with is_network set to 1, so the venue reports
        // itself as a network.
        restartServerWith("\"membership\": {\"membership_id\": 1,", "\"membership\": {\"app_config\": {\"is_network\": 1}, \"membership_id\": 1,");
        VenueRepository venues = PrilatiaApplication.appComponent(app).venueRepository();
        // A one-element array, so that the lambda can write the flag; waitUntil then polls until
        // the subscription has delivered true.
        final boolean[] network = new boolean[1];
        venues.getIsNetwork().subscribe(is -> network[0] = is);
        waitUntil(() -> network[0]);
        assertTrue(venues.isNetwork());
        loadVenueInfo();

        show(new Intent(app, LoginContainerEmailActivity.class));
        type(R.id.emailTextField, "member@example.com");
        click(R.id.next_button);
        assertEquals("member@example.com", follow(LoginPasswordActivity.class).getStringExtra("email"));
        // After the email step the repository's venue id is the member's venue found in the
        // network.
        assertEquals(14368, venues.getVenueId());
    }

    @Test
    public void enterOnAKeyboardGoesOnOnce() throws Exception {
        loadVenueInfo();
        show(new Intent(app, LoginContainerEmailActivity.class));
        type(R.id.emailTextField, "member@example.com");
        TextView email = current.get().findViewById(R.id.emailTextField);
        // Enter is sent as a down event and then an up event, as a hardware key press would be.
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(LoginPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A hundred rounds of idling the main looper with 20 ms sleeps, about two seconds in all,
        // give any delayed or background work time to start a second screen.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Null here means that Enter started the password screen just once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
