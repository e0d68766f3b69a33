package prilatia.net.optixapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;
import stubserver.StubApiServer;

/**
 * Base of the job tests: the real application (PrilatiaApplication, from the manifest) against a
 * fresh stub API server, with the helpers to sign in, wait and follow screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StubApiServer server;
    protected PrilatiaApplication app;

    @Before
    public void startServer() throws Exception {
        server = StubApiServer.start(android.net.Uri.parse(BuildConfig.API_URL).getPort());
        app = (PrilatiaApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // ImageLoader makes Picasso's JVM-wide singleton with each application: let the next one make its own
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        server.stop();
    }

    /** Signs in the way the password screen does, through APIAuthService.login. */
    protected User signIn(String email, String password) {
        final User[] user = new User[1];
        final String[] failure = new String[1];
        new APIAuthService(app).login(email, password, new APIAuthService.APIAuthService_Login() {
            @Override public void apiAuthService_LoginSuccess(User u) {
                user[0] = u;
            }

            @Override public void apiAuthService_LoginFailed(int code, String message, String details) {
                failure[0] = code + " " + message;
            }
        });
        waitUntil(() -> user[0] != null || failure[0] != null);
        if (failure[0] != null) {
            fail("sign-in refused: " + failure[0]);
        }
        return user[0];
    }

    protected User signIn() {
        return signIn("member@example.com", "secret");
    }

    /** Runs the main looper, where Rx and Volley deliver, until the condition holds (15 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen that the app starts and returns its intent. */
    protected Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Opens the screen that an intent names, as the system would. */
    protected static ActivityController<? extends Activity> open(Intent intent) {
        try {
            return Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
