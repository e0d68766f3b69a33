package prilatia.net.optixapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;

/** Base of the Home tab tests: the home screen opened as after sign-in, with its tabs. */
public abstract class HomeScreenTest extends JobTest {

    protected ActivityController<HomeActivity> home;

    /**
     * Signs in as the given member, loads the venue as the password screen then does
     * (LoginPasswordViewModel.loadVenue) and opens the home screen on its first tab.
     */
    protected HomeActivity openHome(String email, String password) {
        signIn(email, password);
        loadVenueInfo();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return home.get();
    }

    protected HomeActivity openHome() {
        return openHome("member@example.com", "secret");
    }

    /** Taps a tab of the bottom navigation (R.id.navigation_icon_1..4). */
    protected void showTab(int navigationId) {
        BottomNavigationView navigation = home.get().findViewById(R.id.bottomNavigation);
        navigation.setSelectedItemId(navigationId);
        waitUntil(() -> true);
    }

    /** The texts of the shown TextViews under view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The screen's content, laid out again so that lists bind what they hold. */
    protected List<String> screenTexts() {
        View root = home.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return texts(root);
    }

    /** Waits until the home screen shows a text. */
    protected void waitForText(String text) {
        try {
            waitUntil(() -> screenTexts().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown in " + screenTexts(), e);
        }
    }

    /** The shown view whose text is text. */
    protected View viewWithText(String text) {
        View found = find(home.get().getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, found != null);
        return found;
    }

    /** Taps the view that shows text: the nearest of it and its parents that listens to clicks. */
    protected void tap(String text) {
        waitForText(text);
        // What started before the tap (such as the terms screen at start) is not the tap's.
        shadowOf(app).clearNextStartedActivities();
        View view = viewWithText(text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(text + " is not clickable", view.performClick());
        waitUntil(() -> true);
    }

    /** The next screen that the app starts, checked to be of the given class. */
    protected Intent started(Class<? extends Activity> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
