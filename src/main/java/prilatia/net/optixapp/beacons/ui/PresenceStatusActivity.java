/*
 * Lists the prerequisites for beacon presence detection (Bluetooth, location services, push
 * notifications, any missing permissions) plus a switch for sharing beacon data, shown as rows of
 * OptionItem. State comes from a PresenceSettingsActivityDelegate that is attached with a callback
 * in onResume and detached in onPause. Both the callback and resume rebuild the whole list.
 * Tapping a row either opens device settings or requests permissions, branching on the row's icon.
 * A permissions result syncs device settings and starts BeaconsMachine once fine location is
 * granted. Venue admins and debug users also get a menu entry to manage beacons, which is allowed
 * only after checkAllRequirements passes.
 */
package prilatia.net.optixapp.beacons.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.adapters.OptionItem;
import prilatia.net.optixapp.adapters.OptionItemRecyclerAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.monitoring.PresenceSettingsActivityDelegate;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class PresenceStatusActivity extends SimpleActiveBookingActivity implements
        OptionItemRecyclerAdapter.ItemClickListener,
        OptionItemRecyclerAdapter.SwitchClickListener {

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, PresenceStatusActivity.class);
    }

    /**
     * Injected together with app in onCreate.
     */
    @Inject
    BeaconsRepository repository;

    @Inject
    PrilatiaApplication app;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_UNKNOWN, STATUS_ON, STATUS_OFF})
    @interface Status {
    }

    /**
     * Both the location and Bluetooth requests use this same code, so onRequestPermissionsResult
     * looks at the permission names rather than the code.
     */
    public static final int PERMISSIONS_CHECK_REQUEST_CODE = 1;
    public static final int STATUS_UNKNOWN = 1;
    public static final int STATUS_ON = 2;
    public static final int STATUS_OFF = 3;

    /**
     * Stays UNKNOWN until the delegate's location callback reports. While it is UNKNOWN,
     * checkAllRequirements fails and the row shows the unknown string.
     */
    private @Status
    int locationSettingsStatus = STATUS_UNKNOWN;

    private PresenceSettingsActivityDelegate settingsDelegate;
    private RecyclerView recyclerView;

    // METHODS: Activity
    // -------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presence_status);
        setupDefaultToolbar(R.string.beacons_presence_screen_title);
        getAppComponent().inject(this);

        // init
        settingsDelegate = new PresenceSettingsActivityDelegate();
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onLocationStateChanged is the only place that updates locationSettingsStatus. Both
        // callbacks rebuild the list so the subtitles and badges follow the device state.
        settingsDelegate.onAttach(this, new PresenceSettingsActivityDelegate.Callback() {
            @Override
            public void onBluetoothStateChanged(boolean enabled) {
                refreshItems();
            }

            @Override
            public void onLocationStateChanged(boolean hasLocationServicesEnabled) {
                locationSettingsStatus = hasLocationServicesEnabled ? STATUS_ON : STATUS_OFF;
                refreshItems();
            }
        });
        // This first rebuild may still show location as unknown. The status request on the next
        // line is what leads to the location callback above.
        refreshItems();
        settingsDelegate.getLocationServicesStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Device settings are synced after every permission result, whichever request it answers
        // and whether or not anything was granted.
        SyncManager.syncDeviceSettings(this);

        // The beacon machine starts only when fine location was part of this request and is now
        // granted. A Bluetooth-only result never triggers it.
        if (Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                DeviceMetrics.hasFineLocationPermissionGranted(this)) {
            BeaconsMachine.powerUp(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onAttach in onResume, so callbacks stop while the screen is paused.
        settingsDelegate.onDetach(this);
    }

    // METHODS: Options Menu
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        User user = APIAuthService.getAuthenticatedUser(this);
        // With no signed-in user, no menu is inflated here.
        if (user == null) {
            return super.onCreateOptionsMenu(menu);
        }

        // Only an admin of the current venue or a debug user gets the manage-beacons entry.
        boolean canManageBeacons = user.isVenueAdmin(APIVenueService.venue) || user.isDebugUser(this);
        if (canManageBeacons) {
            getMenuInflater().inflate(R.menu.presence_status_screen, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.manageBeacons: {
                // Navigation happens only when every requirement passes. Otherwise
                // checkAllRequirements has already shown a toast naming the first unmet
                // requirement.
                if (checkAllRequirements()) {
                    OptixNavUtils.Misc.showBeacons(this);
                }
                break;
            }
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    // METHODS: Option items
    // -------------------------------------------------------------------------------------------------------------

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        getBottomSheetDelegate().setSheetOffsetForScrollableElement(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Safe because changes to the item list do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        OptionItemAdapter adapter = new OptionItemAdapter(this);
        adapter.setItemClickListener(this);
        adapter.setSwitchClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a fresh list on every call and hands all of it to the adapter. Clicks look rows up by
     * position, so they always read the list that is currently shown.
     */
    private void refreshItems() {
        List<OptionItem> itemList = new ArrayList<>();

        // Settings
        itemList.add(new OptionItem("Settings", "", -1));

        itemList.add(new OptionItem("Bluetooth",
                getTurnedOnString(settingsDelegate.isBluetoothEnabled()), R.drawable.ic_bluetooth_menu, true));
        itemList.add(new OptionItem("Location services on phone", getEnabledString(locationSettingsStatus), R.drawable.ic_pin, true));
        itemList.add(new OptionItem("Push notifications", getEnabledString(settingsDelegate.isPushNotificationEnabled()), R.drawable.ic_push_notifications, true));

        // Permissions
        itemList.add(new OptionItem("Permissions", "", -1));
        // Permission rows are added only while the permission is missing, so their subtitle is
        // always the revoked string and they always show the attention badge.
        if (!settingsDelegate.hasLocationPermissions()) {
            itemList.add(new OptionItem("Location permissions",
                    getGrantedString(settingsDelegate.hasLocationPermissions()), R.drawable.ic_locked, true));
        }
        if (!settingsDelegate.hasBluetoothPermissions()) {
            itemList.add(new OptionItem("Bluetooth permissions",
                    getGrantedString(settingsDelegate.hasBluetoothPermissions()), R.drawable.ic_bluetooth_menu, true));
        }

        // App settings
        itemList.add(new OptionItem("Send beacon data to Optix", "", R.drawable.ic_sync_up,
                PersistenceUtil.getAcceptedSharingBeaconData(this)));
        ((OptionItemRecyclerAdapter) recyclerView.getAdapter()).setItems(itemList);
    }

    @Override
    public void onItemClicked(int pos) {
        OptionItem item = ((OptionItemRecyclerAdapter) recyclerView.getAdapter()).getItemAtPosition(pos);
        // Dispatch depends on the icon resource. Section headers (-1) and the sync row match no
        // case, so tapping them does nothing.
        switch (item.iconRes) {
            case R.drawable.ic_locked:
                checkLocationPermissions();
                break;
            case R.drawable.ic_bluetooth_menu:
                // Two rows share the Bluetooth icon. "Bluetooth permissions" contains
                // "permissions" and asks for permissions; the plain "Bluetooth" row opens system
                // settings.
                if (item.title.contains("permissions"))
                    checkBluetoothPermissions();
                else
                    OptixNavUtils.Misc.openBluetoothDeviceSettings(this);
                break;
            case R.drawable.ic_pin:
                OptixNavUtils.Misc.openLocationDeviceSettings(this);
                break;
            case R.drawable.ic_push_notifications:
                OptixNavUtils.Misc.openPushNotificationDeviceSettings(this);
                break;
        }
    }

    @Override
    public void onSwitchClicked(boolean turnedOn, int pos) {
        OptionItem item = ((OptionItemRecyclerAdapter) recyclerView.getAdapter()).getItemAtPosition(pos);
        switch (item.iconRes) {
            // Saves the sharing choice, then turns the application's remote logging on or off to
            // match it.
            case R.drawable.ic_sync_up:
                PersistenceUtil.setAcceptedSharingBeaconData(this, turnedOn);
                if (turnedOn) {
                    PrilatiaApplication.instance(this).enableSematextLogging();
                } else {
                    PrilatiaApplication.instance(this).disableSematextLogging();
                }
                break;
        }
    }

    // METHODS: Helpers
    // -------------------------------------------------------------------------------------------------------------

    private String getTurnedOnString(boolean isOn) {
        if (isOn) {
            return getString(R.string.generic_turned_on);
        } else {
            return getString(R.string.generic_turned_off);
        }
    }

    private String getCheckInStatusString(boolean isCheckedIn) {
        if (isCheckedIn) {
            return getString(R.string.generic_checked_in);
        } else {
            return getString(R.string.generic_checked_out);
        }
    }

    private String getEnabledString(boolean isEnabled) {
        if (isEnabled) {
            return getString(R.string.generic_enabled);
        } else {
            return getString(R.string.generic_disabled);
        }
    }

    /**
     * Maps the three status values to labels; any other int throws.
     */
    private String getEnabledString(@Status int status) {
        switch (status) {
            case STATUS_UNKNOWN:
                return getString(R.string.generic_unknown);
            case STATUS_ON:
                return getString(R.string.generic_enabled);
            case STATUS_OFF:
                return getString(R.string.generic_disabled);
            default:
                throw new IllegalArgumentException("Missing status.");
        }
    }

    /**
     * The attention badge in OptionItemAdapter detects a missing permission by matching this
     * revoked string.
     */
    private String getGrantedString(boolean isGranted) {
        if (isGranted) {
            return getString(R.string.generic_granted);
        } else {
            return getString(R.string.generic_revoked);
        }
    }

    private void checkLocationPermissions() {
        boolean permissionsGranted = settingsDelegate.hasLocationPermissions();
        if (permissionsGranted) {
            Toast.makeText(this, "All required permissions granted.", Toast.LENGTH_SHORT).show();
        } else {
            // Request access coarse/fine location permissions
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
            // Requests coarse and fine location together. The answer comes back through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_CHECK_REQUEST_CODE);
        }
    }

    private void checkBluetoothPermissions() {
        boolean bluetoothPermissionGranted = settingsDelegate.hasBluetoothPermissions();
        if (bluetoothPermissionGranted) {
            Toast.makeText(this, "All required permissions granted.", Toast.LENGTH_SHORT).show();
        } else {
            // Request bluetooth permissions
            String[] permissions = {
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
            };
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_CHECK_REQUEST_CODE);
        }
    }


    /**
     * Checks run in a fixed order: beacon feature, Bluetooth permission, Bluetooth on, location
     * permission, location services on. Only the first failure is shown. Example: with Bluetooth
     * off and location unknown, only the Bluetooth message appears.
     */
    private boolean checkAllRequirements() {
        if (!Features.with(this).hasFeature("feature.beacons")) {
            Toast.makeText(this, R.string.beacons_enable_beacon_venue, Toast.LENGTH_LONG).show();
            return false;
        } else if (!settingsDelegate.hasBluetoothPermissions()) {
            Toast.makeText(this, R.string.beacons_enable_bt_permission_message, Toast.LENGTH_LONG).show();
            return false;
        } else if (!settingsDelegate.isBluetoothEnabled()) {
            Toast.makeText(this, R.string.beacons_enable_bt_message, Toast.LENGTH_LONG).show();
            return false;
        } else if (!settingsDelegate.hasLocationPermissions()) {
            Toast.makeText(this, R.string.beacons_enable_location_permission_message, Toast.LENGTH_LONG).show();
            return false;
        } else if (locationSettingsStatus != STATUS_ON) {
            Toast.makeText(this, R.string.beacons_enable_location_message, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    // CLASSES: Option Item Recycler Adapter
    // -------------------------------------------------------------------------------------------------------------

    private final class OptionItemAdapter extends OptionItemRecyclerAdapter {

        public OptionItemAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            OptionItem item = getItemAtPosition(position);
            // Example: icon -1 gives type 1 (section header), ic_sync_up gives 3 (switch row), and
            // any other icon gives 2 (normal row).
            return item.iconRes == -1 ? 1 : item.iconRes == R.drawable.ic_sync_up ? 3 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            super.onBindViewHolder(viewHolder, i);

            // Switch rows never get the attention badge.
            if (viewHolder.getItemViewType() == 3) return;

            OptionItemViewHolder holder = (OptionItemViewHolder) viewHolder;
            if (holder.amountTextView != null) {
                OptionItem item = getItemAtPosition(i);
                // Subtitles are built from these same string resources, so exact equality works.
                // For example, Bluetooth off yields turned_off, which shows "!".
                boolean requiresAttention = getString(R.string.generic_disabled).equals(item.subtitle) ||
                        getString(R.string.generic_revoked).equals(item.subtitle) ||
                        getString(R.string.generic_turned_off).equals(item.subtitle);

                if (requiresAttention) {
                    holder.amountTextView.setText("!");
                    holder.amountTextView.setTextColor(ContextCompat.getColor(PresenceStatusActivity.this, R.color.white));
                    holder.amountTextView.setBackgroundResource(R.drawable.circle_in_app_notification_bg);
                    holder.amountTextView.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the badge clears one left over when a holder is recycled from a row
                    // that had it.
                    holder.amountTextView.setVisibility(View.GONE);
                }
            }
        }
    }
}
