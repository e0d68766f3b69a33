/*
 * Covers the venue features a signed-in member reaches from Home: switching and picking locations,
 * a location's profile and hours, the venue disk cache, and reporting an issue. Each test first
 * signs in and loads the venue, then drives screens by opening the intents they start and handing
 * results back by hand. It polls with waitUntil until the asynchronous work shows on screen. The
 * helpers click by visible text, send touch events as a finger would, and give views a phone-sized
 * layout so lists create their rows.
 */
package prilatia.net.optixapp.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.more.CustomExtensionActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.home.HomeScreenTest;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.presence.PresenceTest;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;
import prilatia.net.optixapp.venue.venueLocation.WrongLocationBottomFragment;

public class VenueTest extends JobTest {

    /** Signs in and loads the venue as the password screen does (LoginPasswordViewModel). */
    private void signInWithVenue() {
        signIn();
        loadVenueInfo();
    }

    /**
     * A member seen at another location than the selected one is offered to switch to it on
     * Home; accepting makes it Home's location.
     */
    @Test
    public void wrongLocationPromptSwitchesLocation() {
        signInWithVenue();
        // Location 2 is selected, and the toolbar shows it as Riverside. Once the member accepts
        // the prompt, the id becomes 1 and the title Downtown.
        PersistenceUtil.selectVenueLocationId(app, 2);
        // Reports a ranged beacon through PresenceTest's helper, so Home sees the member somewhere
        // other than the selected location.
        PresenceTest.reportRanged(app, "4368", "1");

        ActivityController<? extends Activity> home = open(new Intent(app, HomeActivity.class));
        Toolbar toolbar = home.get().findViewById(R.id.toolbar);
        waitUntil(() -> "Harbour Works Riverside".equals(String.valueOf(toolbar.getTitle())));
        final DialogFragment[] prompt = new DialogFragment[1];
        // The lambda stores the fragment in a one-element array, because a lambda can only capture
        // effectively final locals, and the test needs the fragment once the wait ends.
        waitUntil(() -> (prompt[0] = (DialogFragment) ((FragmentActivity) home.get()).getSupportFragmentManager()
                .findFragmentByTag("wrongLocation")) != null);
        assertTrue(prompt[0] instanceof WrongLocationBottomFragment);
        // The done button is the prompt's accept action.
        prompt[0].getView().findViewById(R.id.doneButton).performClick();
        waitUntil(() -> "Harbour Works Downtown".equals(String.valueOf(toolbar.getTitle())));
        assertEquals(1, PersistenceUtil.getSelectedVenueLocationId(app));
    }

    /**
     * Home's toolbar opens the location list, where the member picks Riverside; it becomes
     * Home's location, and the Home tab's location details open its profile.
     */
    @Test
    public void pickALocationAndOpenItsProfile() {
        signInWithVenue();
        ActivityController<? extends Activity> home = open(new Intent(app, HomeActivity.class));
        Toolbar toolbar = home.get().findViewById(R.id.toolbar);
        waitUntil(() -> "Harbour Works Downtown".equals(String.valueOf(toolbar.getTitle())));
        toolbar.performClick();
        Intent listIntent = nextStarted();
        assertEquals(VenueLocationSelectionActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity list = open(listIntent).get();
        // tapText returns false until the list has shown a row with that name, so the wait retries
        // until the row exists and is clicked.
        waitUntil(() -> tapText(list, "Harbour Works Riverside"));
        waitUntil(list::isFinishing);
        // Robolectric does not return a result to the opener by itself. This passes the list's
        // result code and data to Home's onActivityResult.
        shadowOf(home.get()).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitUntil(() -> "Harbour Works Riverside".equals(String.valueOf(toolbar.getTitle())));
        assertEquals(2, PersistenceUtil.getSelectedVenueLocationId(app));

        shadowOf(app).clearNextStartedActivities(); // the terms screen, that each screen starts at first
        // clickMenuItem returns true only if Home handled the item.
        assertTrue(shadowOf(home.get()).clickMenuItem(R.id.action_location_profile));
        Intent profileIntent = nextStarted();
        assertEquals(VenueLocationProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        Activity profile = open(profileIntent).get();
        waitUntil(() -> HomeScreenTest.texts(profile.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Harbour Works Riverside", "A quiet studio floor with a river view.", "4 Rua do Cais, 2nd floor, Porto, Portugal")));
    }

    /** A location that closes at noon on Saturdays shows it on its profile. */
    @Test
    public void locationProfileShowsNoonClosing() throws Exception {
        // Saturday's close_time for the served venue becomes 12:00 PM instead of 4:00 PM. The
        // profile of location 2 should then show noon as "12:00 PM".
        restartServerWith("\"Saturday\", \"open\": 1, \"open_time\": \"10:00 AM\", \"close_time\": \"4:00 PM\"",
                "\"Saturday\", \"open\": 1, \"open_time\": \"10:00 AM\", \"close_time\": \"12:00 PM\"");
        signInWithVenue();
        Activity profile = open(new Intent(app, VenueLocationProfileActivity.class).putExtra("venue_location_id", 2)).get();
        waitUntil(() -> HomeScreenTest.texts(profile.getWindow().getDecorView()).contains("10:00 AM - 12:00 PM"));
    }

    /** The venue's disk cache, once emptied (as for a sign-out), no longer holds the venue, and still stores the next. */
    @Test
    public void anEmptiedVenueCacheHoldsNoVenue() throws Exception {
        signInWithVenue();
        // A new temporary directory keeps this cache apart from the app's own.
        DiskCache cache = new DiskCache(Files.createTempDirectory("cache").toFile());
        assertTrue(cache.put("venue", APIVenueService.venue));
        cache.emptyCache();
        // get returns an Optional, which is empty once the cache has been emptied.
        assertFalse(cache.get("venue", Venue.class).isPresent());
        assertTrue(cache.put("venue", APIVenueService.venue));
    }

    /**
     * An issue picked on the grid, with an option and a note, is sent to the venue; the
     * summary then closes with success and the grid with it. Submitting without an option is
     * refused on the screen.
     */
    @Test
    public void reportIssue() {
        signInWithVenue();
        OptixNavUtils.ReportIssue.selectIssue(open(new Intent(app, HomeActivity.class)).get());
        ActivityController<? extends Activity> grid = open(nextStarted());
        RecyclerView cells = grid.get().findViewById(R.id.gridView);
        // A RecyclerView creates child views only after it is measured and laid out. Without this
        // step, getChildAt(0) would find no row to click.
        layOut(cells);
        cells.getChildAt(0).performClick();
        Intent summaryIntent = nextStarted();
        assertEquals(ReportFeedbackSummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());

        ReportFeedbackSummaryActivity summary = (ReportFeedbackSummaryActivity) open(summaryIntent).get();
        // Submitting with no option chosen should show the missing-option toast and leave the
        // summary open.
        summary.findViewById(R.id.submitButton).performClick();
        assertEquals(summary.getString(R.string.report_issue_missing_option), ShadowToast.getTextOfLatestToast());

        // The option is tapped with touch events, not performClick, so its touch handling runs as
        // it would for a finger.
        tap(summary.findViewById(R.id.option1));
        // Gives the note as the text-entry callback would. The first two arguments are not used
        // here.
        summary.onReturnText(null, 0, "The tap by the window drips");
        summary.findViewById(R.id.submitButton).performClick();
        waitUntil(summary::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
        assertEquals(summary.getString(R.string.report_issue_success), ShadowToast.getTextOfLatestToast());

        // Hands RESULT_OK to the grid as the finished summary would, and the grid then finishes
        // too.
        shadowOf(grid.get()).receiveResult(summaryIntent, Activity.RESULT_OK, null);
        assertTrue(grid.get().isFinishing());

        // Temperature has two options, on the outer views; the right one is its second option.
        OptixNavUtils.ReportIssue.selectIssue(open(new Intent(app, HomeActivity.class)).get());
        RecyclerView again = open(nextStarted()).get().findViewById(R.id.gridView);
        layOut(again);
        // The fourth cell of the laid-out grid is Temperature.
        again.getChildAt(3).performClick();
        ReportFeedbackSummaryActivity temperature = (ReportFeedbackSummaryActivity) open(nextStarted()).get();
        // Temperature's middle option view is hidden, and only the outer ones show.
        assertEquals(View.GONE, temperature.findViewById(R.id.option2).getVisibility());
        assertEquals("Too hot", ((TextView) temperature.findViewById(R.id.option3).findViewById(R.id.titleTextView)).getText().toString());
        tap(temperature.findViewById(R.id.option3));
        temperature.findViewById(R.id.submitButton).performClick();
        waitUntil(temperature::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(temperature).getResultCode());
    }

    /** The grid's help link opens the FAQ page, and again after coming back from it. */
    @Test
    public void helpLinkOpensTheFaqAgainOnReturn() {
        signInWithVenue();
        OptixNavUtils.ReportIssue.selectIssue(open(new Intent(app, HomeActivity.class)).get());
        ActivityController<? extends Activity> grid = open(nextStarted());
        View help = grid.get().findViewById(R.id.helpTextView);
        tap(help);
        waitUntil(() -> true);
        assertEquals(CustomExtensionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Moves the grid through stop and restart, as on returning from the FAQ, and then checks
        // that the link still opens it.
        grid.pause().stop().restart().start().resume();
        tap(help);
        waitUntil(() -> true);
        assertEquals(CustomExtensionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A report that the venue rejects (its location is gone) is shown as failed, and the
     * summary stays open.
     */
    @Test
    public void rejectedReportShowsFailure() {
        signInWithVenue();
        OptixNavUtils.ReportIssue.selectIssue(open(new Intent(app, HomeActivity.class)).get());
        RecyclerView cells = open(nextStarted()).get().findViewById(R.id.gridView);
        layOut(cells);
        cells.getChildAt(0).performClick();
        ReportFeedbackSummaryActivity summary = (ReportFeedbackSummaryActivity) open(nextStarted()).get();
        // The location changes after the summary is open, so the report goes out with id 99.
        PersistenceUtil.selectVenueLocationId(app, 99);
        tap(summary.findViewById(R.id.option1));
        summary.findViewById(R.id.submitButton).performClick();
        // Waits for any toast and then checks that it is the failure one, so a wrong message fails
        // the test instead of timing out.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(summary.getString(R.string.report_issue_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(summary.isFinishing());
    }

    /** Clicks the first touchable view that shows the text; false while none does. */
    private static boolean tapText(Activity activity, String text) {
        // Searches only views under the content frame that getTouchables lists, in that order, and
        // matches a view when its texts or its children's texts include the text.
        for (View view : activity.getWindow().getDecorView().findViewById(android.R.id.content).getTouchables()) {
            if (HomeScreenTest.texts(view).contains(text)) {
                // Returns performClick's result, which is true only when a click listener ran.
                return view.performClick();
            }
        }
        return false;
    }

    private static void tap(View view) {
        // DOWN and UP at (10, 10) in the view's own coordinates, 50 ms apart. The gap is well
        // under the long-press timeout, so the view handles it as a click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void layOut(View view) {
        // Exact 1080×1920 specs give the view a fixed size whatever its layout params.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
