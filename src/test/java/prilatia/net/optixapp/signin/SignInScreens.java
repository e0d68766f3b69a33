package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.PrilatiaApplication;

/** Sign-in screens, one after the other, against the stub server: the screen shown now and how to drive it. */
abstract class SignInScreens extends JobTest {

    protected ActivityController<? extends Activity> current;

    /** Loads the venue, its workspaces and locations as the launch does, so that the screens find them. */
    /** Opens the screen of the intent as the current one. */
    protected Activity show(Intent intent) {
        current = open(intent);
        return current.get();
    }

    /** Waits for the screen that the current one starts, checks its class and shows it. */
    protected Intent follow(Class<? extends Activity> expected) {
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        if (current != null) current.pause().stop();
        show(next);
        return next;
    }

    protected void click(int id) {
        assertTrue(current.get().findViewById(id).performClick());
    }

    protected void type(int id, String text) {
        ((TextView) current.get().findViewById(id)).setText(text);
    }
}
