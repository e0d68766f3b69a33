package prilatia.net.optixapp.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.Callback;
import org.altbeacon.beacon.service.RangingData;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.location.Geofence;

import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.geofence.GPSAlarm;
import prilatia.net.optixapp.beacons.geofence.GeoFenceTransitionsIntentService;
import prilatia.net.optixapp.beacons.monitoring.RangingAlarm;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.beacons.service.BeaconsRangingService;
import prilatia.net.optixapp.beacons.ui.BeaconsEditActivity;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.beacons.service.ReportingService;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.venue.VenueManagerFactory;
import stubserver.StubApiServer;

public class PresenceTest extends JobTest {

    static final String VENUE_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    /**
     * The fallback ranging alarm fires: its broadcast starts the ranging service, which binds to
     * AltBeacon's scanning service and ranges. Bluetooth is a device: the beacon it would see is
     * handed back the way AltBeacon's service hands each scan cycle's beacons (four make one
     * ranging). The ranging service then reports through the ReportingService (each service run
     * as the system would).
     */
    public static void reportRanged(PrilatiaApplication app, String major, String minor) {
        // A device always has an ANDROID_ID, the device id of the report; this one has Bluetooth LE,
        // on and allowed, and AltBeacon's scanning service for the ranging service to bind to.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        BeaconService scanner = Robolectric.buildService(BeaconService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class), scanner.onBind(null));

        app.sendBroadcast(new Intent(app, RangingAlarm.class));
        Robolectric.buildService(BeaconsRangingService.class, nextService(app, BeaconsRangingService.class)).create().startCommand(0, 1);
        waitUntil(() -> !BeaconManager.getInstanceForApplication(app).getRangingNotifiers().isEmpty());
        Region region = new Region("prilatia.net.optixapp.samplevenue", Identifier.parse(VENUE_UUID), null, null);
        Beacon seen = new Beacon.Builder().setId1(VENUE_UUID).setId2(major).setId3(minor)
                .setRssi(-60).setTxPower(-59).build();
        for (int cycle = 0; cycle < 4; cycle++) {
            new Callback(app.getPackageName()).call(app, "rangingData", new RangingData(Collections.singletonList(seen), region).toBundle());
        }
        final boolean[] reported = new boolean[1];
        RxBus.instance().observe().subscribe(e -> reported[0] |= e instanceof PresenceReportEvent);
        Robolectric.buildService(ReportingService.class, nextService(app, ReportingService.class)).create().startCommand(0, 1);
        waitUntil(() -> reported[0]);
    }

    /** Waits for the app to start a service of the given class, passing over the others it starts. */
    private static Intent nextService(PrilatiaApplication app, Class<?> service) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> {
            while ((started[0] = shadowOf(app).getNextStartedService()) != null) {
                if (started[0].getComponent() != null && service.getName().equals(started[0].getComponent().getClassName())) return true;
            }
            return false;
        });
        return started[0];
    }

    private Presence whereAmI() {
        final Presence[] presence = new Presence[1];
        new BeaconsRepository(app, PrilatiaApplication.appComponent(app).retrofit(),
                PrilatiaApplication.appComponent(app).gson(), VenueManagerFactory.Companion.getInstance(app).getManager())
                .presence(true).subscribe(p -> presence[0] = p);
        waitUntil(() -> presence[0] != null);
        return presence[0];
    }

    /** Signs in and loads the venue as the password screen does (LoginPasswordViewModel). */
    private void signInWithVenue() {
        signInWithVenue("member@example.com", "secret");
    }

    private void signInWithVenue(String email, String password) {
        signIn(email, password);
        loadVenueInfo();
    }

    /** A ranged beacon of a workspace places the member at its location. */
    @Test
    public void rangedBeaconIsReported() {
        signInWithVenue();
        reportRanged(app, "4368", "1");
        Presence presence = whereAmI();
        assertTrue(presence.inVenue);
        assertEquals(1, presence.locationId);
    }

    /**
     * Entering a venue's geofence restarts beacon ranging (the venue has beacons: the
     * ranging service starts) and puts the next GPS check an hour out.
     */
    @Test
    public void geofenceEntryStartsRanging() {
        signInWithVenue();
        Location at = new Location("fused");
        at.setLatitude(38.7071);
        at.setLongitude(-9.1355);
        Intent transition = new Intent(app, GeoFenceTransitionsIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.triggering_location", at);
        Robolectric.buildIntentService(GeoFenceTransitionsIntentService.class, transition).create().startCommand(0, 1);

        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(BeaconsRangingService.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildService(BeaconsRangingService.class, started[0]).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(GPSAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * The venue admin's beacon list shows the venue's beacon; its edit screen removes it
     * from the venue, and the list then has none.
     */
    @Test
    public void adminRemovesBeacon() throws Exception {
        signInWithVenue("host@example.com", "hostpass");
        Activity home = open(new Intent(app, HomeActivity.class)).get();
        OptixNavUtils.Misc.showBeacons(home);
        Activity list = open(nextStarted()).get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        assertEquals("Lighthouse Room beacon", ((TextView) rows.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        rows.getChildAt(0).performClick();

        Activity edit = open(nextStarted()).get();
        assertTrue(edit instanceof BeaconsEditActivity);
        // With the server out of reach the delete fails, and its error shows; a second try removes it.
        int port = server.port();
        server.stop();
        edit.findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Unable to delete beacon.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        server = StubApiServer.start(port);
        signIn("host@example.com", "hostpass"); // the restarted server holds no session
        edit.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(edit::isFinishing);

        OptixNavUtils.Misc.showBeacons(home, true);
        Activity refreshed = open(nextStarted()).get();
        RecyclerView after = refreshed.findViewById(R.id.recyclerView);
        waitUntil(() -> refreshed.findViewById(R.id.warningMessage).getVisibility() == View.VISIBLE);
        assertEquals(0, after.getAdapter().getItemCount());
    }

    /** A refresh of the beacon list that fails (server out of reach) ends its spinner. */
    @Test
    public void aFailedBeaconListRefreshStopsItsSpinner() throws Exception {
        signInWithVenue("host@example.com", "hostpass");
        Activity home = open(new Intent(app, HomeActivity.class)).get();
        OptixNavUtils.Misc.showBeacons(home);
        ActivityController<? extends Activity> list = open(nextStarted());
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        rows.getChildAt(0).performClick();
        Intent edit = nextStarted();

        int port = server.port();
        server.stop();
        list.pause();
        shadowOf(list.get()).receiveResult(edit, Activity.RESULT_OK, new Intent());
        list.resume();
        long settled = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertFalse(((SwipeRefreshLayout) list.get().findViewById(R.id.refreshLayout)).isRefreshing());
        server = StubApiServer.start(port);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Ranging runs in the region of the venue's beacons, stored when the venue loads; after
     * a shutdown (logout) it stays off until the venue is loaded again.
     */
    @Test
    public void rangingNeedsTheVenueRegion() {
        signInWithVenue();
        assertEquals(VENUE_UUID.toLowerCase(), String.valueOf(BeaconsMachine.getRegionUUID(app)));
        assertTrue(BeaconsMachine.startBeaconRanging(app));
        assertEquals(BeaconsRangingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        BeaconsMachine.shutdown(app);
        while (shadowOf(app).getNextStartedService() != null) { }
        assertFalse(BeaconsMachine.startBeaconRanging(app));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
