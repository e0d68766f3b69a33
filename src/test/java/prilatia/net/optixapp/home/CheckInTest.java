package prilatia.net.optixapp.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.notifications.NotificationCheckInService;
import prilatia.net.optixapp.venue.Membership;
import stubserver.StubApiServer;

/** Manual check-in and check-out from the check-in card of the Home tab, or a notification. */
public class CheckInTest extends HomeScreenTest {

    @Test
    public void theCheckInCardTogglesTheMembersStatusOnTheServer() {
        openHome();

        tap("Check in");
        waitForText("Checked in");

        // The server holds the check-in: a new home screen reads it back.
        home.pause().stop().destroy();
        openHome();
        waitForText("Checked in");

        tap("Checked in");
        waitForText("Check in");
        home.pause().stop().destroy();
        openHome();
        waitForText("Check in");
    }

    @Test
    public void noCheckOutWhereTheVenueTakesNoCancelAndAFailedCheckInShowsAnError() throws Exception {
        openHome();
        tap("Check in");
        waitForText("Checked in");

        // At a venue that takes no cancelled check-ins, the card does not check out.
        Specialities.with(app).writeSpecialities(new Membership(new JSONObject("{\"enable_checkins_cancel\": 0}")));
        tap("Checked in");
        long decided = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > decided);
        assertTrue(screenTexts().contains("Checked in"));
        home.pause().stop().destroy();
        openHome();
        waitForText("Checked in");

        // With the server out of reach, the card stays as it was and an error shows.
        tap("Checked in");
        waitForText("Check in");
        int port = server.port();
        server.stop();
        tap("Check in");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((SwipeRefreshLayout) home.get().findViewById(R.id.refreshLayout)).isRefreshing());
        assertTrue(screenTexts().contains("Check in"));
        server = StubApiServer.start(port);
    }

    @Test
    public void theNotificationActionChecksInAndTheCardFollows() {
        openHome();
        waitForText("Check in");

        Robolectric.buildService(NotificationCheckInService.class,
                NotificationCheckInService.getIntent(app, 7, 1)).create().startCommand(0, 1);

        waitForText("Checked in");
    }
}
