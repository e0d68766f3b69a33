package prilatia.net.optixapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.lang.reflect.Modifier;
import java.util.Map;

import java.util.concurrent.Callable;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import stubserver.StubApiServer;

/**
 * Base of the job tests: the real application (PrilatiaApplication, from the manifest) against a
 * fresh stub API server, with the helpers to sign in, wait and follow screens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class JobTest {

    protected StubApiServer server;
    protected PrilatiaApplication app;

    @Before
    public void startServer() throws Exception {
        freshProcess();
        app = (PrilatiaApplication) RuntimeEnvironment.getApplication();
        // A device has an id, which the app sends with its device information.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07b6e85");
        server = StubApiServer.start(android.net.Uri.parse(BuildConfig.API_URL).getPort());
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        // the calls still on their way fail here, on this test's screens, instead of reaching the next test's server
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the job scheduler hands a job service that it starts: the job's id and extras. */
    protected static JobParameters jobParameters(int jobId, PersistableBundle extras) {
        return new JobParameters(null, null, jobId, extras, null, null, 0, false, false, false, null, null, null);
    }

    /**
     * Restarts the stub server with its seed data changed in places (each seed, then what it becomes),
     * e.g. a setting of the venue that the venue's admin would make on the backend.
     */
    protected void restartServerWith(String... seedThenChanged) throws Exception {
        server.stop();
        String data = new String(Files.readAllBytes(Paths.get(StubApiServer.DEFAULT_DATA_FILE)), StandardCharsets.UTF_8);
        for (int k = 0; k < seedThenChanged.length; k += 2) {
            assertTrue(data.contains(seedThenChanged[k]));
            data = data.replace(seedThenChanged[k], seedThenChanged[k + 1]);
        }
        Path file = Files.createTempFile("api-data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        server = StubApiServer.start(android.net.Uri.parse(BuildConfig.API_URL).getPort(), file.toString());
    }

    /**
     * Each test is a new process for the app: the process-wide singletons that would keep the
     * previous test's application (its context, preferences and sign-in) are dropped before the
     * application is made, at the test's first call (LazyApplication).
     */
    static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{Picasso.class, APIService.class, Features.class, Specialities.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // the venue that the previous application loaded
        APIVenueService.venue = null;
        APIVenueService.venueLocations = null;
        APIVenueService.workspaces = null;
        // JobIntentService keeps each service's enqueuer, and with it the JobScheduler of the application that made it
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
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

    /** Loads the venue, its locations and workspaces, as the password screen does after sign-in. */
    protected void loadVenueInfo() {
        final boolean[] loaded = new boolean[1];
        PrilatiaApplication.appComponent(app).venueRepository().getFullVenueInfo(true)
                .subscribe(locations -> loaded[0] = true, error -> fail("venue not loaded: " + error));
        waitUntil(() -> loaded[0]);
    }

    /** Runs the main looper, where Rx and Volley deliver, until the condition holds (30 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30_000;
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
