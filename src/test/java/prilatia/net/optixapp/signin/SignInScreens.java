package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.android.controller.ActivityController;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.PrilatiaApplication;
import stubserver.StubApiServer;

/** Sign-in screens, one after the other, against the stub server: the screen shown now and how to drive it. */
abstract class SignInScreens extends JobTest {

    protected ActivityController<? extends Activity> current;

    /** Loads the venue, its workspaces and locations as the launch does, so that the screens find them. */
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
