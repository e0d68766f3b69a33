/*
 * Drives the real app screen by screen through Robolectric against the stub server, with no
 * assertions on content. It only checks which screen it ends on. The field current always holds
 * the screen being driven: next polls the main looper for a started intent, opens it in place of
 * the old one and prints it. The loop in start picks which field to fill or button to press by the
 * type of the screen it is on. JobTest.freshProcess runs before the application is first touched,
 * so singletons from an earlier run in the same JVM are cleared.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.onboarding.AllSetActivity;
import prilatia.net.optixapp.activities.onboarding.AutoCheckinActivity;
import prilatia.net.optixapp.activities.onboarding.WelcomeActivity;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import stubserver.StubApiServer;

/**
 * The start program (mvn -B test -Dtest=AppStart): starts the stub API server, launches the app
 * from MainActivity under Robolectric and prints each screen it reaches with its visible texts.
 * From a fresh install it goes through the welcome screens to the login screen, signs in there
 * with -Dstart.email / -Dstart.password (a member of stubs/api-data.json; an empty email stops at
 * the login screen) and reaches the home screen; then it launches again as the signed-in member.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    /**
     * Replaced whenever a new screen opens; the old controller is paused and stopped first, so
     * only one screen is resumed at a time.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Remembers the dialog already printed, so polling every 50 ms does not print the same dialog
     * again.
     */
    private Dialog lastDialog;

    @Test
    public void start() throws Exception {
        // Defaults apply when the system properties are not set.
        String email = System.getProperty("start.email", "member@example.com");
        String password = System.getProperty("start.password", "secret");
        JobTest.freshProcess();
        // The stub server listens on the port of the app's own API_URL, so the app's requests
        // reach it unchanged.
        StubApiServer server = StubApiServer.start(android.net.Uri.parse(BuildConfig.API_URL).getPort());
        System.out.println("Stub API server on " + BuildConfig.API_URL);
        try {
            // A device has an id, which the app sends with its device information.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "3f2a9c41d07b6e85");
            System.out.println("== Fresh install: launching MainActivity");
            current = Robolectric.buildActivity(MainActivity.class).setup();
            print();
            // Each pass runs after next has opened a new screen. The chain of checks is ordered,
            // so the login email screen with an empty email falls through to break. The loop also
            // ends when no new screen starts within 15 s.
            while (next()) {
                Activity screen = current.get();
                if (screen instanceof WelcomeActivity || screen instanceof AllSetActivity) {
                    click(R.id.onboarding_primary_button);
                } else if (screen instanceof AutoCheckinActivity) {
                    click(R.id.onboarding_secondary_button);
                } else if (screen instanceof LoginEmailActivity && !email.isEmpty()) {
                    type(R.id.emailTextField, email);
                    click(R.id.next_button);
                } else if (screen instanceof LoginPasswordActivity) {
                    type(R.id.passwordTextField, password);
                    click(R.id.login_button);
                } else if (screen instanceof OnboardingOverviewActivity) {
                    click(R.id.doneButton);
                } else {
                    break;
                }
            }
            System.out.println("== Reached " + current.get().getClass().getSimpleName());
            // With an empty email the run stops at the login screen. The return still passes
            // through finally, so the server is stopped.
            if (email.isEmpty()) {
                assertEquals(LoginEmailActivity.class, current.get().getClass());
                return;
            }
            assertEquals(HomeActivity.class, current.get().getClass());

            System.out.println("== Signed in as " + email + ": launching MainActivity again");
            current.pause().stop();
            current = Robolectric.buildActivity(MainActivity.class).setup();
            print();
            // On the second launch no buttons are pressed. The loop ends at the home screen, or
            // when a screen starts nothing within 15 s, and then the assertion below fails.
            while (next()) {
                if (current.get() instanceof HomeActivity) break;
            }
            System.out.println("== Reached " + current.get().getClass().getSimpleName());
            assertEquals(HomeActivity.class, current.get().getClass());
        } finally {
            // Runs on failed assertions too, so the server's port is released.
            server.stop();
        }
    }

    /**
     * Sets the text directly, without key events, so it works only for listeners that read the
     * field when the button is clicked.
     */
    private void type(int fieldId, String text) {
        ((EditText) current.get().findViewById(fieldId)).setText(text);
        System.out.println("   typed \"" + text + "\"");
    }

    private void click(int buttonId) {
        // The cast to TextView covers Button as well, which is how getText shows the label;
        // performClick runs the click listener at once, on this thread.
        TextView button = (TextView) current.get().findViewById(buttonId);
        System.out.println("   clicked [" + button.getText() + "]");
        button.performClick();
    }

    /**
     * Waits up to 15 s for the current screen to start another and opens it; prints a dialog or a
     * toast that shows up meanwhile. False when no screen was started.
     */
    private boolean next() throws Exception {
        // The 15 s limit is wall-clock time, because the stub server and network threads run in
        // real time.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // idle runs everything queued on the main looper, where network and Rx callbacks land,
            // before this poll looks for a started screen.
            shadowOf(Looper.getMainLooper()).idle();
            printDialogAndToast();
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // opened only once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                current.pause().stop();
                // The intent goes to the new screen too, so extras set by the previous screen
                // reach it.
                current = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                // The home screen gets 3000 ms to load what it fetches before it is printed; every
                // other screen gets 500 ms.
                settle(current.get() instanceof HomeActivity ? 3000 : 500);
                print();
                return true;
            }
            // The 50 ms pause between polls lets background threads finish replies that the next
            // idle delivers.
            Thread.sleep(50);
        }
        System.out.println("== Stays on " + current.get().getClass().getSimpleName());
        print();
        return false;
    }

    /** Lets the screen load what it fetches for a while before it is printed. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the deadline runs whatever was posted during the last sleep, so the
        // print sees it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printDialogAndToast() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is new and still showing is printed; a dismissed one stays in
        // ShadowDialog but is skipped.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("   toast: " + toast);
            // Clearing the toasts keeps the same toast from being printed again on the next poll.
            ShadowToast.reset();
        }
    }

    private void print() {
        System.out.println("-> " + current.get().getClass().getName());
        printTexts(current.get().getWindow().getDecorView(), "     ");
    }

    /** The shown TextViews with text, buttons in brackets and fields with their hint. */
    private static void printTexts(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so a hidden layout's whole
        // subtree is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            // EditText is checked first because it is also a TextView; fields are printed even
            // when empty, for example as field (hint) "".
            if (view instanceof EditText) {
                System.out.println(indent + "field " + (text.getHint() == null ? "" : "(" + text.getHint() + ") ")
                        + "\"" + shown + "\"");
            } else if (shown != null && shown.toString().trim().length() > 0) {
                System.out.println(indent + (view instanceof Button ? "[" + shown + "]" : shown.toString().trim()));
            }
        }
        // Children are visited in layout order, so the printed lines follow the order of the
        // screen's views.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
