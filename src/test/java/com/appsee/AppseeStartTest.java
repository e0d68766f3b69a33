/*
 * Runs parts of the analytics SDK under Robolectric: starting a session and tracking foreground
 * and background across activities, and small internals such as the frame pool, the ordering of
 * pending upload files, tap detection, and view helpers that find scroll edges and scrollable
 * ancestors. Each test builds what it needs itself, and the session test prepares the package
 * manager and permissions before any activity is created.
 */
package com.appsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppseeStartTest {

    /** Starts the SDK from an activity, as the app's Analytics does. */
    public static class StartingActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Appsee.start("test-key");
        }
    }

    @Test
    public void startedSessionTracksTheActivityInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // what the SDK checks before it starts: its upload service, and the permissions it names (blanked here)
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, AppseeBackgroundUploader.class));
        shadowOf(app).grantPermissions("");

        // setup() drives the activity through create, start and resume, so onCreate has already
        // started the session when the assertion runs.
        ActivityController<StartingActivity> first = Robolectric.buildActivity(StartingActivity.class).setup();
        assertTrue(SessionManager.getInstance().isSessionActive());

        // The steps follow a real switch between activities: the first pauses, the second comes
        // up, and only then does the first stop. A stop while another activity is in front must
        // not count as going to the background.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertFalse(SessionTracker.getInstance().isInBackground());

        // Once the only visible activity stops, the app must be reported as in the background.
        second.pause().stop();
        assertTrue(SessionTracker.getInstance().isInBackground());
    }

    @Test
    public void framePoolResizedToNoFramesAtTheSameSizeKeepsNone() throws Exception {
        FramePool pool = new FramePool(2, 8, 8);
        // Shrinking to zero frames while keeping the 8 by 8 size must leave obtain() with nothing
        // to hand out, so it returns null.
        pool.resize(0, 8, 8);

        assertNull(pool.obtain());
    }

    @Test
    public void pendingFilesOfTheSameTimeCompareAsEqual() throws Exception {
        File first = File.createTempFile("session", ".log");
        File second = File.createTempFile("session", ".log");
        // The two files have different names but the same modification time, and the comparator
        // must still rank them equal.
        second.setLastModified(first.lastModified());

        assertEquals(0, new FileNameComparator(FileUploader.getInstance()).compare(first, second));
    }

    @Test
    public void quickTapIsDispatched() {
        AppProvider.initApplication();
        List<MotionEvent> taps = new ArrayList<>();
        TapDetector detector = new TapDetector(taps::add);
        // A down at time 0 and an up at 100 ms on the same point make one quick tap, which must
        // reach the callback exactly once.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        detector.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, taps.size());
    }

    @Test
    public void listIsAtAnEdgeAtItsTopButNotInItsMiddle() {
        String[] rows = new String[50];
        Arrays.fill(rows, "row");
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rows));
        list.setSelection(20);
        // The list is measured and laid out at 200 by 300 px so that rows exist. With row 20
        // selected, it is neither at its top nor at its bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 300);
        assertFalse(ViewUtils.isAtEdge(list));

        list.setSelection(0);
        // The list is laid out again at new bounds of the same 300 px height, and the check runs
        // with row 0 selected.
        list.layout(0, 100, 200, 400);
        assertTrue(ViewUtils.isAtEdge(list));
    }

    @Test
    public void scrollableAncestorIsTheNearestOne() {
        ScrollView outer = new ScrollView(RuntimeEnvironment.getApplication());
        ScrollView inner = new ScrollView(RuntimeEnvironment.getApplication());
        View row = new View(RuntimeEnvironment.getApplication());
        inner.addView(row);
        outer.addView(inner);
        // With two scroll views in the chain, the inner one, nearer the row, must be returned and
        // not the outer one.
        assertSame(inner, ViewUtils.findScrollableAncestor(row));
    }
}
