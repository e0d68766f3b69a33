/*
 * Shows the beacon radar screen and reacts to its view model. It starts the radar view, attaches
 * and detaches the view model on resume and pause, and stops the device connection on destroy. The
 * view model calls back to show connection status toasts, to open the confirm screen for a
 * connected device, to warn that the presence feature is off, or to show an error dialog whose OK
 * button closes the screen.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.widgets.radar.RadarView;

public class BeaconsRadarActivity extends GenericActivity implements BeaconsRadarLifecycle.View {
    private BeaconsRadarLifecycle.ViewModel viewModel;
    /**
     * Status codes passed to setConnectionStatus; each one picks its own toast message.
     */
    public static final int STATUS_CONNECTING_TO_ESTIMOTE = 0;
    public static final int STATUS_SEARCHING = 1;
    public static final int STATUS_CONNECTING_TO_BEACON = 2;

    private Snackbar snackbar;

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, BeaconsRadarActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_radar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When present it becomes the action bar with an up
        // arrow, and the title is set on the toolbar itself because the action bar's own title is
        // hidden.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            assert getSupportActionBar() != null;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.BeaconRadar_title);
        }

        final PrilatiaApplication app = PrilatiaApplication.instance(this);
        // Built directly rather than injected; it exists before onResume first attaches it.
        this.viewModel = new BeaconsRadarViewModel(app);
        buildInitialLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    private void buildInitialLayout() {
        RadarView radarView = (RadarView) findViewById(R.id.radar);
        // The radar starts refreshing as soon as the layout is built, before the view model is
        // attached in onResume.
        radarView.startRefreshing();
    }

    @Override
    public void setConnectionStatus(int connectionStatus) {
        // The checks are independent of each other; any other status value shows nothing.
        if (connectionStatus == STATUS_CONNECTING_TO_ESTIMOTE) {
            Toast.makeText(this, "Connecting to cloud", Toast.LENGTH_SHORT).show();
        }
        if (connectionStatus == STATUS_SEARCHING) {
            Toast.makeText(this, "Searching for devices", Toast.LENGTH_LONG).show();
        }
        if (connectionStatus == STATUS_CONNECTING_TO_BEACON) {
            Toast.makeText(this, "Connecting to device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // By this point onPause has already detached the view model; the device connection is
        // stopped only here.
        viewModel.stopDeviceConnection();
    }

    @Override
        public void deviceConnected(boolean isConnected, ConfigurableDevice device) {
        // A failed connection is ignored; only a connected device opens the confirm screen, and
        // that device is passed along to it.
        if(isConnected) {
            startActivity(BeaconsRadarConfirmActivity.getStartingIntent(this, device));
        }
    }

    @Override
    public void showPresenceFeatureMissing() {

        // A new snackbar is made only when none is shown or queued, so repeated calls do not stack
        // messages.
        if (snackbar == null || !snackbar.isShownOrQueued()) {
            snackbar = Snackbar.make(findViewById(R.id.coordinator), R.string.beacons_presence_feature_disabled, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public void showError(int code, String description, String message) {
        // The only action given to the dialog is OK, which finishes this activity.
        final ApiErrorDialogButton okAction = new ApiErrorDialogButton(getString(R.string.apiError_OK),  new Runnable() {
            @Override
            public void run() {
                BeaconsRadarActivity.this.finish();
            }
        });
        new ApiErrorDialogUtil(this, code, description, message, getString(R.string.BeaconRadar_failed), okAction, null, null);
    }

}
