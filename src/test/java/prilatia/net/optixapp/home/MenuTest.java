/*
 * Covers the More tab, the fourth bottom tab: its rows, the app's version line, the screens and
 * extras each row starts, and how rows depend on the venue's feature switches and on the signed-in
 * member. GATED lists the rows that the features written in the third test turn off, while the
 * first test expects all of them for the default venue. The last test drives the header, which
 * swaps the menu rows for account rows, across a return from the profile screen.
 */
package prilatia.net.optixapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity;
import prilatia.net.optixapp.activities.more.CustomExtensionActivity;
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.venue.Membership;

/** The More tab: its rows, gated by the venue's features, each opening its screen, and the app's version. */
public class MenuTest extends HomeScreenTest {

    /**
     * Rows that follow the venue's features: all present by default and all absent once those
     * features are off.
     */
    private static final List<String> GATED = Arrays.asList("Book a desk", "Schedule",
            "My desk bookings", "Team", "Plans", "Report issue",
            "Beacons");

    @Test
    public void showsTheVenuesRowsAndOpensInvoices() {
        openHome();
        showTab(R.id.navigation_icon_4);

        waitForText("Invoices");
        assertTrue(screenTexts().containsAll(GATED));
        // The version line is checked literally, so it must match the build's version name and
        // code.
        assertTrue(screenTexts().contains("Version: 5.7.2 (53)"));
        tap("Invoices");
        started(InvoiceListActivity.class);
    }

    @Test
    public void rowsOpenTheirScreens() {
        openHome();
        showTab(R.id.navigation_icon_4);

        tap("Book a room");
        assertEquals("room", started(RoomListingActivity.class)
                .getStringExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE()));
        tap("Schedule");
        started(ScheduleCreateActivity.class);
        // The venue's extension links, fetched with the venue, get a row each.
        tap("House rules");
        // The extension row passes its link as the url extra.
        assertEquals("https://harbourworks.example/rules", started(CustomExtensionActivity.class).getStringExtra("url"));
        tap("Contact host");
        // A regular member gets the chat row; the admin test below expects no such row.
        started(ChatActivity.class);
        tap("Book a desk");
        assertEquals("desk", started(RoomListingActivity.class)
                .getStringExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE()));
    }

    @Test
    public void featuresTheVenueTurnsOffHaveNoRowAndAdminsNoContactHost() throws Exception {
        // The features are written after openHome but before the tab is shown, so the More tab is
        // built from them.
        openHome("host@example.com", "hostpass");
        // The venue turns desks, scheduling, teams, plans, issues and beacons off.
        Features.with(app).writeFeatures(new Membership(new JSONObject("{\"desk_reservations\": 0, \"enable_scheduler\": 0,"
                + " \"enable_organizations\": 0, \"enable_plans\": 0, \"enable_issues\": 0, \"enable_beacons\": 0}")));
        showTab(R.id.navigation_icon_4);

        waitForText("Invoices");
        for (String row : GATED) {
            // The row text is the assertion message, naming whichever row is still shown.
            assertFalse(row, screenTexts().contains(row));
        }
        assertFalse(screenTexts().contains("Contact host"));
        // Booking rooms has no switch among the features written above, so its row stays.
        assertTrue(screenTexts().contains("Book a room"));
    }

    @Test
    public void backFromYourProfileOneTapOnTheHeaderShowsTheAccountRows() {
        openHome();
        showTab(R.id.navigation_icon_4);
        waitForText("House rules");

        // The header switches to the account rows, whose first opens the member's profile.
        tap("member@example.com");
        tap("Your profile");
        Intent profile = started(UserProfileViewActivity.class);
        // The profile screen is opened, left with back, and its result handed to home as it would
        // be on a real return.
        ActivityController<? extends Activity> screen = open(profile);
        screen.get().onBackPressed();
        shadowOf(home.get()).receiveResult(profile, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());

        // Back, the menu rows are shown again, and one tap on the header shows the account rows.
        waitForText("Invoices");
        // One tap must show the account rows again, with the menu rows hidden.
        tap("member@example.com");
        // The screen texts are the failure message, showing what was there instead.
        assertTrue(screenTexts().toString(), screenTexts().contains("Log out"));
        assertFalse(screenTexts().contains("Invoices"));
    }
}
