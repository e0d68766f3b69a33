/*
 * Covers writing a post from the Feed tab's post box: the post screen names the target location, a
 * message of only spaces is refused with a toast, the location picker changes the target, and a
 * sent post closes the screen. Each test starts with openPostBox, which leaves the home screen
 * paused and stopped under the post screen. After posting, the post screen is destroyed and home
 * is restarted and resumed so the feed shows again. The picker's result is handed back by hand
 * with receiveResult, since Robolectric starts no activity from an intent on its own.
 */
package prilatia.net.optixapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.feed.ui.CreatePostActivity;
import prilatia.net.optixapp.feed.ui.LocationSelectionActivity;

/** Creating a post from the post box of the Feed tab; the post then shows in the feed. */
public class CreatePostTest extends HomeScreenTest {

    /**
     * A post already in Downtown's feed; waiting for its text shows the feed has loaded.
     */
    private static final String LUNCH = "Anyone up for a lunch walk along the river today?";

    @Test
    public void aNewPostShowsInTheFeed() {
        ActivityController<? extends Activity> create = openPostBox();
        TextView location = create.get().findViewById(R.id.locationTextView);
        waitUntil(() -> "Posting to Harbour Works Downtown".contentEquals(location.getText()));

        ((EditText) create.get().findViewById(R.id.messageEditText)).setText("The printer on floor 2 works again");
        shadowOf(create.get()).clickMenuItem(R.id.menu_item_feed_post);
        waitUntil(() -> create.get().isFinishing());
        assertEquals("Posted to Harbour Works Downtown.", ShadowToast.getTextOfLatestToast());

        // Back on the feed, the post is read from the server.
        create.pause().stop().destroy();
        // Restarting then resuming home brings the feed back to the front, where the new post must
        // appear.
        home.restart().resume();
        waitForText("The printer on floor 2 works again");
    }

    @Test
    public void anEmptyPostIsRefusedAndAPostGoesToTheChosenLocation() {
        ActivityController<? extends Activity> create = openPostBox();
        ((EditText) create.get().findViewById(R.id.messageEditText)).setText("   ");
        shadowOf(create.get()).clickMenuItem(R.id.menu_item_feed_post);
        // The condition holds at once, so this call counts only for what waitUntil does before its
        // first check; the toast is read right after.
        waitUntil(() -> true);
        assertEquals("Your new post cannot be empty. Please include a message.", ShadowToast.getTextOfLatestToast());
        // The screen stays open on refusal, so the message can still be corrected.
        assertFalse(create.get().isFinishing());

        // The location picker: Riverside instead of Downtown.
        create.get().findViewById(R.id.locationSwitcher).performClick();
        Intent pick = started(LocationSelectionActivity.class);
        ActivityController<? extends Activity> picker = open(pick);
        RecyclerView list = picker.get().findViewById(R.id.desksRecyclerView);
        // The wait ends once the adapter holds both offered locations.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView has no child views until it is measured and laid out, so without this
        // getChildAt below would return null.
        layOut(picker.get());
        // Tapping the first row and then the second leaves the second chosen, which the check
        // below expects to be Riverside.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        shadowOf(picker.get()).clickMenuItem(R.id.confirm);
        assertTrue(picker.get().isFinishing());
        // The post screen is paused while the picker's result code and intent are delivered to it,
        // then resumed, as on a real return from a started screen.
        create.pause();
        shadowOf(create.get()).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        create.resume();
        TextView location = create.get().findViewById(R.id.locationTextView);
        waitUntil(() -> "Posting to Harbour Works Riverside".contentEquals(location.getText()));

        ((EditText) create.get().findViewById(R.id.messageEditText)).setText("Quiet day at the river");
        shadowOf(create.get()).clickMenuItem(R.id.menu_item_feed_post);
        waitUntil(() -> create.get().isFinishing());
        create.pause().stop().destroy();
        home.restart().resume();
        // Switching to the first tab and back reloads the feed; the Riverside post must then be
        // absent from Downtown's feed.
        showTab(R.id.navigation_icon_1);
        showTab(R.id.navigation_icon_2);
        waitForText(LUNCH);
        assertFalse(screenTexts().contains("Quiet day at the river"));
    }

    /** Leaving the post screen while a post is on its way: back on it, Post sends the post. */
    @Test
    public void postingAgainAfterLeavingTheScreenMidPost() {
        ActivityController<? extends Activity> create = openPostBox();
        TextView location = create.get().findViewById(R.id.locationTextView);
        waitUntil(() -> "Posting to Harbour Works Downtown".contentEquals(location.getText()));
        ((EditText) create.get().findViewById(R.id.messageEditText)).setText("Desk 4 is free this afternoon");
        shadowOf(create.get()).clickMenuItem(R.id.menu_item_feed_post);
        // Pausing and resuming right after the first Post press stands for leaving the screen
        // while the post is on its way; the second press must still send it and close the screen.
        create.pause().resume();
        shadowOf(create.get()).clickMenuItem(R.id.menu_item_feed_post);
        waitUntil(() -> create.get().isFinishing());
    }

    /** Opens the Feed tab and taps its post box, which opens the post screen over the home screen. */
    private ActivityController<? extends Activity> openPostBox() {
        openHome();
        showTab(R.id.navigation_icon_2);
        waitForText(LUNCH);
        RecyclerView feed = home.get().findViewById(R.id.recyclerView);
        // The post box is the feed's first child; performClick returns true only when a click
        // listener ran, so the assertion fails if the box is not clickable.
        assertTrue(feed.getChildAt(0).performClick());
        Intent intent = started(CreatePostActivity.class);
        // Home is paused and stopped before the post screen opens, as when a new screen covers it;
        // the tests restart it later.
        home.pause().stop();
        return open(intent);
    }

    /**
     * Measures and lays out the picker's window at a fixed 1080 by 2000 pixels so its list creates
     * and binds row views that can be clicked.
     */
    private static void layOut(Activity screen) {
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
    }
}
