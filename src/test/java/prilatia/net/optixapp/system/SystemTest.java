package prilatia.net.optixapp.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import timber.log.Timber;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.more.ChangePasswordActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.fragments.MainNavigationFragment;
import prilatia.net.optixapp.notifications.NotificationHandlerService;
import prilatia.net.optixapp.services.DeviceSettingsService;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.services.SyncJob;
import prilatia.net.optixapp.venue.WorkspacesSyncService;
import prilatia.net.optixapp.services.MyFirebaseMessagingService;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class SystemTest extends JobTest {

    /** Signs in and loads the venue as the password screen does (LoginPasswordViewModel). */
    private void signInWithVenue() {
        signIn();
        loadVenueInfo();
    }

    /**
     * A notification switch turned off on the settings screen stays off when the screen is
     * opened again.
     */
    @Test
    public void settingsKeepNotificationChoice() {
        signInWithVenue();
        Activity settings = open(SettingsActivity.getStartingIntent(app)).get();
        SwitchCompat confirmation = settings.findViewById(R.id.bookingConfirmationNotificationCell).findViewById(R.id.switchButton);
        SwitchCompat reminder = settings.findViewById(R.id.bookingReminderPushNotificationCell).findViewById(R.id.switchButton);
        waitUntil(() -> confirmation.isChecked() && reminder.isChecked());
        reminder.performClick();
        assertFalse(reminder.isChecked());
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);

        Activity again = open(SettingsActivity.getStartingIntent(app)).get();
        SwitchCompat confirmationAgain = again.findViewById(R.id.bookingConfirmationNotificationCell).findViewById(R.id.switchButton);
        SwitchCompat reminderAgain = again.findViewById(R.id.bookingReminderPushNotificationCell).findViewById(R.id.switchButton);
        waitUntil(confirmationAgain::isChecked);
        assertFalse(reminderAgain.isChecked());
    }

    /**
     * A push as Google Play services delivers it: the c2dm broadcast, which the manifest's
     * firebase receiver hands to the app's messaging service (bound as the system would).
     */
    private Notification push(String... data) {
        Intent c2dm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (int i = 0; i < data.length; i += 2) c2dm.putExtra(data[i], data[i + 1]);
        assertEquals(FirebaseInstanceIdReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(c2dm, 0).get(0).activityInfo.name);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, new ComponentName(app, MyFirebaseMessagingService.class),
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onBind(event));
        final boolean[] handled = new boolean[1];
        app.sendOrderedBroadcast(c2dm, null, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                handled[0] = true;
            }
        }, null, 0, null, null);
        waitUntil(() -> handled[0]);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (String.valueOf(shadowOf(shown).getContentTitle()).equals(c2dm.getStringExtra("title"))) return shown;
        }
        return null;
    }

    /**
     * A chat message push shows a notification that opens the conversations; a new-post
     * push opens the post through FeedDetailSetUpService; a wake-up push shows nothing.
     */
    @Test
    public void pushNotificationsOpenTheirScreens() {
        signInWithVenue();
        assertEquals(null, push("type", "wakey-wakey", "title", "Wake up", "body", ""));

        Notification chat = push("type", "new-message", "title", "Leo", "body", "Lunch at one?");
        assertEquals("Leo", shadowOf(chat).getContentTitle().toString());
        assertEquals("Lunch at one?", shadowOf(chat).getContentText().toString());
        Intent opens = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals(ConversationsActivity.class.getName(), opens.getComponent().getClassName());

        Notification post = push("type", "new-post", "title", "Harbour Works", "body", "Pizza Friday", "post_id", "701");
        assertTrue(shadowOf(post.contentIntent).isServiceIntent());
        assertEquals(FeedDetailSetUpService.class.getName(), shadowOf(post.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * A push that arrives before the venue is loaded is queued as the notification job, which
     * shows it and then finishes.
     */
    @Test
    public void pushBeforeTheVenueIsShownByItsJob() {
        signIn();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("optix@fcm.googleapis.com")
                .addData("type", "new-message").addData("title", "Leo").addData("body", "Lunch at one?").build());
        JobInfo queued = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1007);
        NotificationHandlerService job = Robolectric.buildService(NotificationHandlerService.class).create().get();
        assertTrue(job.onStartJob(jobParameters(1007, queued.getExtras())));
        waitUntil(() -> shadowOf(job).getIsJobFinished());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Leo", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
    }

    /**
     * An https link of the venue's emails opens the app at the linked screen: it resolves
     * to MainActivity, which hands it to EmailDeepLinkService (a queued job, run here as the
     * system would), which opens the bookings.
     */
    @Test
    public void emailLinkOpensItsScreen() throws Exception {
        signInWithVenue();
        // A member past the welcome screens and the profile checklist.
        PersistenceUtil.finishOnboarding(app);
        PersistenceUtil.setOnBoardingDone(app, true);
        Uri link = Uri.parse("https://workspace.example/bookings");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        open(view.setClassName(app, handler.activityInfo.name));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitUntil(() -> jobs.getPendingJob(1101) != null);

        EmailDeepLinkService service = Robolectric.buildService(EmailDeepLinkService.class).create().get();
        Method work = EmailDeepLinkService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent().putExtra("data", link));
        Intent opened = nextStarted();
        assertEquals(MyRoomBookingsActivity.class.getName(), opened.getComponent().getClassName());

        // A link shared in the app (a post's or a notification's) to the settings opens them.
        FragmentActivity home = (FragmentActivity) open(new Intent(app, HomeActivity.class)).get();
        ((MainNavigationFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .openSharedDeepLinks("user/edit");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Home asks the venue's NPS question; a score with feedback is sent and thanked for,
     * and the next Home asks nothing more.
     */
    @Test
    public void npsSurveyAnswered() {
        signInWithVenue();
        FragmentActivity home = (FragmentActivity) open(new Intent(app, HomeActivity.class)).get();
        final DialogFragment[] survey = new DialogFragment[1];
        waitUntil(() -> (survey[0] = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("npsScore")) != null);
        View dialog = survey[0].getView();
        assertEquals("How likely are you to recommend Harbour Works to a friend?",
                ((TextView) dialog.findViewById(R.id.nps_title)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(9);
        dialog.findViewById(R.id.dialogOKButton).performClick();
        ((EditText) dialog.findViewById(R.id.editTextView)).setText("More quiet rooms");
        dialog.findViewById(R.id.dialogOKButton).performClick();
        waitUntil(() -> "Thank you for answering!".equals(ShadowToast.getTextOfLatestToast()));

        FragmentActivity next = (FragmentActivity) open(new Intent(app, HomeActivity.class)).get();
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(null, next.getSupportFragmentManager().findFragmentByTag("npsScore"));
    }

    /**
     * The app schedules its sync every 12 hours on charge and Wi-Fi, kept over reboots; the
     * sync job queues the members' background syncs (device settings, workspaces...), and none
     * while signed out.
     */
    @Test
    public void backgroundSyncQueuesTheSyncs() throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo daily = jobs.getPendingJob(SyncJob.JOB_ID);
        assertEquals(TimeUnit.HOURS.toMillis(12), daily.getIntervalMillis());
        assertTrue(daily.isRequireCharging());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, daily.getNetworkType());
        // Android keeps a job over reboots only for an app that asks for the boot broadcast.
        assertTrue(daily.isPersisted() && Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));

        SyncJob job = Robolectric.buildService(SyncJob.class).create().get();
        assertFalse(job.onStartJob(null));
        assertEquals(1, jobs.getAllPendingJobs().size());

        signInWithVenue();
        job.onStartJob(null);
        List<String> queued = new ArrayList<>();
        for (JobInfo info : jobs.getAllPendingJobs()) queued.add(info.getService().getClassName());
        assertTrue(queued.toString(), queued.contains(DeviceSettingsService.class.getName()));
        assertTrue(queued.toString(), queued.contains(WorkspacesSyncService.class.getName()));
    }

    /** The app's log file keeps the presence (beacon) log lines and no others. */
    @Test
    public void beaconLogsGoToTheLogFile() throws Exception {
        BeaconsLog.i("Ranging event created with beacons size: %s", "2");
        Timber.tag("optix.jobs-scheduler").d("App sync triggered!");

        StringBuilder written = new StringBuilder();
        File[] files = new File(app.getFilesDir(), "logs").listFiles();
        for (File file : files) written.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(written.toString(), written.toString().contains("Ranging event created with beacons size: 2"));
        assertFalse(written.toString(), written.toString().contains("App sync triggered!"));
    }

    /**
     * The settings' password row opens the password change; a short new password is refused
     * on the screen, a wrong current one by the server; the right one changes the password that
     * signs in.
     */
    @Test
    public void changePassword() {
        signInWithVenue();
        Activity settings = open(SettingsActivity.getStartingIntent(app)).get();
        // one tap on the row, through the window as a finger's, opens the screen once
        View root = settings.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        settings.findViewById(R.id.passwordChangeCell).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        settings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        settings.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        shadowOf(Looper.getMainLooper()).idle(); // the click that the lift posts
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(next.getComponent().getClassName());
        assertEquals(1, started.stream().filter(ChangePasswordActivity.class.getName()::equals).count());
        Activity change = open(new Intent(app, ChangePasswordActivity.class)).get();
        EditText current = change.findViewById(R.id.passwordTextField);
        EditText fresh = change.findViewById(R.id.newPasswordTextField);
        View button = change.findViewById(R.id.set_password_button);

        current.setText("secret");
        fresh.setText("short");
        button.performClick();
        assertTrue(((TextInputLayout) change.findViewById(R.id.newPasswordTextFieldLayout)).getError() != null);

        current.setText("not-my-password");
        fresh.setText("harbour2027");
        button.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(button.isEnabled());
        assertFalse(change.isFinishing());

        current.setText("secret");
        button.performClick();
        waitUntil(change::isFinishing);
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        signIn("member@example.com", "harbour2027");
    }

    /** Logging out (the menu's item) signs the member out and opens the sign-in screen. */
    @Test
    public void logout() {
        signInWithVenue();
        HomeActivity home = (HomeActivity) open(new Intent(app, HomeActivity.class)).get();
        home.logout();
        assertTrue(nextStarted().getComponent().getClassName().startsWith("prilatia.net.optixapp.activities.login.Login"));
        assertFalse(APIAuthService.isLoggedIn(app));
    }
}
