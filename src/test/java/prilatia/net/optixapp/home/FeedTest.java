/*
 * Exercises the Feed tab against the test server: the location's posts, likes from the card and
 * from the detail screen, comments, the like list, deleting a post or a comment, an entry with a
 * null attachment, and opening a post from a push. Cards are found by walking up from a message's
 * TextView to the card view, and small tree walks find a TextView by text in any screen or the
 * ListView inside a popup. Screens started from the feed are opened by hand from the intent that
 * started returns, and their results are passed back to home with receiveResult.
 */
package prilatia.net.optixapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity;
import prilatia.net.optixapp.feed.ui.FeedLikeActivity;

/** The Feed tab: read the posts, like, open one, comment, see who liked it, delete. */
public class FeedTest extends HomeScreenTest {

    /**
     * Message of the welcome post, which the null-attachment test alters through its fixture
     * entry.
     */
    private static final String WELCOME = "Welcome to Harbour Works! Coffee is on us every Friday morning.";
    private static final String LUNCH = "Anyone up for a lunch walk along the river today?";
    /**
     * A post of the Riverside location, used to check that a feed holds only its own location's
     * posts.
     */
    private static final String STUDIO = "The Riverside studio is perfect for recording, highly recommended.";

    @Test
    public void readLikeAndCommentOnAPost() {
        openHome();
        showTab(R.id.navigation_icon_2);
        waitForText(LUNCH);
        assertTrue(screenTexts().contains(WELCOME));
        // The post of the other location is not in this location's feed.
        assertFalse(screenTexts().contains(STUDIO));

        // The like is made from the card itself, and the card's count must then read 1.
        click(card(LUNCH), R.id.likeButton);
        assertEquals("1", text(card(LUNCH), R.id.likeNumberTextView));

        tap(LUNCH);
        Activity detail = open(started(FeedDetailActivity.class)).get();
        ((EditText) detail.findViewById(R.id.formEditText)).setText("See you at the door");
        detail.findViewById(R.id.sendButton).performClick();
        // The comment shows in the detail only once the send completes, hence the wait.
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("See you at the door"));

        // Who liked the post comes from the server.
        tapIn(detail, "1 likes");
        Activity likes = open(started(FeedLikeActivity.class)).get();
        waitUntil(() -> texts(likes.getWindow().getDecorView()).contains("Mia Stone"));
    }

    /** A post whose first attachment is null is passed over; the rest of the feed shows. */
    @Test
    public void aPostWithANullAttachmentLeavesTheRestOfTheFeed() throws Exception {
        // The two strings differ only by an attachments list holding null, so that fixture entry,
        // the welcome post, gets a null first attachment.
        restartServerWith("\"liked_by\": [101, 102], \"pinned\": 1}", "\"liked_by\": [101, 102], \"pinned\": 1, \"attachments\": [null]}");
        openHome();
        showTab(R.id.navigation_icon_2);
        waitForText(LUNCH);
        // The lunch post still loads while the welcome post, with its null attachment, is left
        // out.
        assertFalse(screenTexts().contains(WELCOME));
    }

    @Test
    public void theAuthorDeletesAPostAndOthersCannot() {
        openHome("leo@example.com", "secret");
        showTab(R.id.navigation_icon_2);
        waitForText(LUNCH);
        // Only the author's own posts offer the menu.
        assertEquals(View.GONE, card(WELCOME).findViewById(R.id.buttonMore).getVisibility());

        // The card's more button opens a popup whose first entry deletes the post.
        click(card(LUNCH), R.id.buttonMore);
        chooseFirstPopupItem();
        waitUntil(() -> !screenTexts().contains(LUNCH));

        // Reloaded from the server, the post stays gone.
        showTab(R.id.navigation_icon_1);
        showTab(R.id.navigation_icon_2);
        waitForText(WELCOME);
        assertFalse(screenTexts().contains(LUNCH));
    }

    @Test
    public void unlikeAndDeleteACommentInTheDetail() {
        openHome();
        showTab(R.id.navigation_icon_2);
        waitForText(LUNCH);
        tap(LUNCH);
        Activity detail = open(started(FeedDetailActivity.class)).get();
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("Count me in at 1pm."));

        // Mia's own comment offers its menu, whose entry deletes it.
        detail.findViewById(R.id.moreButton).performClick();
        // Robolectric keeps the last shown PopupMenu; its click listener is called with the first
        // item directly instead of a tap on the menu.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        waitUntil(() -> !texts(detail.getWindow().getDecorView()).contains("Count me in at 1pm."));

        // The welcome post, liked by Mia and Leo: unliking leaves Leo alone in the list.
        detail.finish();
        // tap clears earlier started screens first, so started below sees only the welcome
        // detail's intent.
        tap(WELCOME);
        Intent welcomeIntent = started(FeedDetailActivity.class);
        Activity welcome = open(welcomeIntent).get();
        waitUntil(() -> texts(welcome.getWindow().getDecorView()).contains("2 likes"));
        welcome.findViewById(R.id.likeButton).performClick();
        // Unliking as Mia drops the count from 2 to 1.
        waitUntil(() -> texts(welcome.getWindow().getDecorView()).contains("1 likes"));
        tapIn(welcome, "1 likes");
        Activity likes = open(started(FeedLikeActivity.class)).get();
        // Only the start of Leo's entry is fixed here, so it is matched by prefix.
        waitUntil(() -> texts(likes.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Leo")));
        assertFalse(texts(likes.getWindow().getDecorView()).contains("Mia Stone"));

        // Back on the feed, the card takes the detail's like count.
        welcome.onBackPressed();
        // Going back sets the detail's result; handing its code and intent to home stands in for
        // the return, and the card's count must follow from 2 to 1.
        org.robolectric.Shadows.shadowOf(home.get()).receiveResult(welcomeIntent,
                org.robolectric.Shadows.shadowOf(welcome).getResultCode(), org.robolectric.Shadows.shadowOf(welcome).getResultIntent());
        waitUntil(() -> "1".equals(text(card(WELCOME), R.id.likeNumberTextView)));
    }

    @Test
    public void aPushAboutAPostOpensItsDetailOnce() {
        openHome();
        // Clears the screens home started so the next started call sees the one the service opens.
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities();
        // Starts FeedDetailSetUpService for post 802, the lunch post, with start id 1; the detail
        // that follows shows the post and its comment.
        Robolectric.buildService(FeedDetailSetUpService.class, FeedDetailSetUpService.getIntent(app, 802))
                .create().startCommand(0, 1);
        Activity detail = open(started(FeedDetailActivity.class)).get();
        waitUntil(() -> texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(LUNCH, "Count me in at 1pm.")));

        // A push about the post on screen opens no second copy of it.
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities();
        // The same push again with start id 2, while that post's detail is on screen.
        Robolectric.buildService(FeedDetailSetUpService.class, FeedDetailSetUpService.getIntent(app, 802))
                .create().startCommand(0, 2);
        // Gives the second push two seconds of wall time to act; after that no started screen may
        // be queued.
        long done = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > done);
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** The card of the feed that shows a message. */
    private View card(String message) {
        // Walks up the parents from the message's TextView to the enclosing view with id cardView;
        // the message must sit inside a card.
        View view = viewWithText(message);
        while (view.getId() != R.id.cardView) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * performClick is true only when the view has a click listener, so the assertion catches a
     * button that does nothing.
     */
    private static void click(View card, int id) {
        assertTrue(card.findViewById(id).performClick());
        waitUntil(() -> true);
    }

    private static String text(View card, int id) {
        return ((android.widget.TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the text anywhere in the given screen's window, then clicks that TextView itself,
     * unlike tap, which climbs to a clickable parent.
     */
    private static void tapIn(Activity screen, String text) {
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains(text));
        View view = findText(screen.getWindow().getDecorView(), text);
        assertTrue(view.performClick());
        waitUntil(() -> true);
    }

    /**
     * Depth-first search by exact text; unlike find in HomeScreenTest it does not skip hidden
     * views, and it returns null when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Chooses the first entry of the popup menu on screen. */
    private static void chooseFirstPopupItem() {
        // Robolectric tracks the application's latest PopupWindow; the popup menu's entries sit in
        // a ListView inside its content view.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        // A null view is enough for performItemClick; the id passed is the adapter's id for
        // position 0.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        waitUntil(() -> true);
    }

    /**
     * Depth-first; returns the first ListView met, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
