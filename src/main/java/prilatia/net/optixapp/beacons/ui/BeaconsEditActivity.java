/*
 * Shows one dashboard beacon for editing: its cloud sync status, whether it is in range and how
 * far away it is, and the workspace it is placed in, with a delete action. The activity is the
 * view for a BeaconsEditViewModel, which reads its state from the starting intent. The view model
 * is attached on create and on resume and detached on pause. Tapping the location row opens the
 * setup screen, and the beacon it returns is handed back to the view model, which looks up the new
 * workspace. The view model calls back through the View interface to show progress or errors, or
 * to finish with RESULT_OK.
 */
package prilatia.net.optixapp.beacons.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class BeaconsEditActivity extends GenericActivity implements BeaconsEditLifecycle.View {
    public static int EDIT_BEACON_REQUEST = 5649;

    @Inject
    PrilatiaApplication app;

    @Inject
    VenueRepository venueRepository;
    @Inject
    BeaconsRepository beaconsRepository;

    private BeaconsEditLifecycle.ViewModel viewModel;

    /**
     * Extras are added only when meaningful: a null beacon or MAC address is left out, and any
     * distance of -1 or lower is omitted, so a caller can pass -1 for an unknown distance.
     */
    public static Intent getStartingIntent(Context context, DashboardBeacon beacon, double distance, String macAddress) {
        Intent intent = new Intent(context, BeaconsEditActivity.class);
        if (beacon != null)
            intent.putExtra("dashboard_beacon", beacon);
        if (distance > -1)
            intent.putExtra("distance", distance);

        if (macAddress != null) {
            intent.putExtra("mac_address", macAddress);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the view model is built, since it is constructed from the
        // injected repositories and application.
        getAppComponent().inject(this);

        setContentView(R.layout.activity_beacon_edit);

        viewModel = new BeaconsEditViewModel(venueRepository, beaconsRepository, app);
        // initState must run before the toolbar is set up, because the title is read from the view
        // model's beacon.
        viewModel.initState(getIntent());
        viewModel.onViewAttached(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            assert getSupportActionBar() != null;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            toolbar.setTitle(viewModel.getDashboardBeacon().getName());
        }

        buildCloudLayout();
        buildRangeLayout();
        buildLocationLayout();

        Button deleteButton = (Button) findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(BeaconsEditActivity.this,
                    getString(R.string.BeaconSetup_delete_title),
                    getString(R.string.BeaconSetup_delete_title_description));
            }
        });
    }

    private void buildCloudLayout() {
        LinearLayout cloud_title = (LinearLayout) findViewById(R.id.cloud_title);
        TextView title = ((TextView) cloud_title.findViewById(R.id.titleTextView));
        title.setText(R.string.BeaconSetup_cloud_title);

        LinearLayout cloud = (LinearLayout) findViewById(R.id.cloud);
        ImageView icon = ((ImageView) cloud.findViewById(R.id.iconImageView));
        icon.setImageResource(R.drawable.ic_sync);

        TextView subTitle = ((TextView) cloud.findViewById(R.id.titleTextView));
        subTitle.setText(R.string.BeaconSetup_cloud_synced);
    }

    private void buildRangeLayout() {
        LinearLayout range = (LinearLayout) findViewById(R.id.range);
        ImageView rangeIcon = ((ImageView) range.findViewById(R.id.iconImageView));
        // The Bluetooth icon is tinted white so it stays visible over the coloured circle
        // background set below.
        Drawable iconDrawable = ContextCompat.getDrawable(this, R.drawable.ic_bluethooth);
        OptixViewUtils.tintDrawable(iconDrawable, ContextCompat.getColor(this, R.color.white));

        // The icon is a 40dp square with a 16dp left margin, converted to pixels for the layout
        // params.
        int size = AppUtil.dpToPixel(40);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size, size);
        param.setMargins(AppUtil.dpToPixel(16), 0, 0, 0);
        rangeIcon.setLayoutParams(param);
        rangeIcon.setScaleType(ImageView.ScaleType.CENTER);
        rangeIcon.setBackgroundResource(R.drawable.circle);
        rangeIcon.setImageDrawable(iconDrawable);

        String distanceValue;
        int colorValue;

        // Double.MAX_VALUE marks a beacon that is not in range; any other value is shown as
        // metres.
        if (viewModel.getDistance() == Double.MAX_VALUE) {
            ((TextView) range.findViewById(R.id.titleTextView)).setText(R.string.BeaconSetup_not_in_range);
            colorValue = ContextCompat.getColor(this, R.color.silver);
            distanceValue = getString(R.string.beacons_out_of_range);
        } else {
            ((TextView) range.findViewById(R.id.titleTextView)).setText(R.string.BeaconSetup_in_range);
            colorValue = ContextCompat.getColor(this, R.color.mountain_meadow);

            // Formats to two decimals in the default locale, so 3.456 shows as "3.46m" in an
            // English locale.
            distanceValue = String.format(Locale.getDefault(), "%.02fm", viewModel.getDistance());
        }

        // The colour filter paints the circle silver when the beacon is out of range and
        // mountain_meadow when it is in range.
        rangeIcon.getBackground().setColorFilter(colorValue, PorterDuff.Mode.SRC);
        ((TextView) range.findViewById(R.id.subtitleTextView)).setText(distanceValue);

        // Resets the location row to its default text with no image and installs its click
        // listener; buildLocationLayout runs after this and fills in the real workspace.
        updateLocationLayout(null, null);
    }

    private void buildLocationLayout() {
        LinearLayout location_title = (LinearLayout) findViewById(R.id.location_title);
        TextView title = ((TextView) location_title.findViewById(R.id.titleTextView));
        title.setText(R.string.BeaconSetup_location_title);

        String titleStr = null;
        String thumbURL = null;

        // Workspaces come from static fields on APIVenueService. When no venue or no workspaces
        // are loaded, both values stay null and the default location text is shown.
        if (APIVenueService.venue != null && APIVenueService.workspaces.size() > 0) {
            // The loop has no break, so if several workspaces share the beacon's workspace id, the
            // last one wins.
            for (int i = 0; i < APIVenueService.workspaces.size(); i++) {
                if (APIVenueService.workspaces.get(i).wsId == viewModel.getDashboardBeacon().getWorkspaceId()) {
                    titleStr = APIVenueService.workspaces.get(i).title;
                    thumbURL = APIVenueService.workspaces.get(i).imgThumb;
                }
            }
        }

        updateLocationLayout(titleStr, thumbURL);
    }

    @Override
    public void updateLocationLayout(String titleStr, String thumbURL) {
        LinearLayout location = (LinearLayout) findViewById(R.id.location);
        ImageView icon = (ImageView) location.findViewById(R.id.avatarImageView);
        TextView subTitle = ((TextView) location.findViewById(R.id.titleTextView));
        // A null title falls back to the generic location string, and a null thumbnail leaves the
        // current image as it is.
        if (titleStr == null) {
            subTitle.setText(R.string.BeaconSetup_location);
        } else {
            subTitle.setText(titleStr);
        }
        if (thumbURL != null) {
            // Picasso loads the thumbnail asynchronously; both callbacks are empty, so a failed
            // load is ignored.
            Picasso.with(this).load(thumbURL).into(icon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }

        // Each call replaces the listener. The beacon, its range and its workspace id are read
        // from the view model at click time, not when the listener is set.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(BeaconsSetupActivity.getStartingIntent(
                    BeaconsEditActivity.this,
                    null,
                    viewModel.getDashboardBeacon(),
                    viewModel.getDashboardBeacon().getRange(),
                    viewModel.getDashboardBeacon().getWorkspaceId()
                ), BeaconsSetupActivity.SETUP_BEACON_REQUEST);
            }
        });
    }

    public void showDeleteDialog(Activity activity, String dialogTitle, String dialogDescription) {
        Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
        dialog.alert(dialogTitle, dialogDescription);
        dialog.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.withPositive("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button deletes; the cancel button does nothing and the view
                // model receives the beacon's id.
                viewModel.deleteBeacon(viewModel.getDashboardBeacon().getBeaconId());
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; other result codes, including those of unrelated
        // requests, are not passed to super.
        if (resultCode == RESULT_OK) {
            if (BeaconsSetupActivity.SETUP_BEACON_REQUEST == requestCode) {
                // The beacon returned by setup replaces the one in the view model, and its
                // workspace id is passed to getWorkspaceFromId to look up the new location.
                final DashboardBeacon dashboardBeacon = BeaconsSetupActivity.getDashboardBeacon(data);
                final int wsId = dashboardBeacon.getWorkspaceId();
                viewModel.setDashboardBeacon(dashboardBeacon);
                viewModel.getWorkspaceFromId(wsId);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is attached here as well as in onCreate, so the first resume attaches it a
        // second time; every pause detaches it.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    public void showRefreshing(boolean active, boolean forced) {
        // forced is passed to the loading-screen helpers unchanged.
        if (active) showLoadingScreen(forced);
        else hideLoadingScreen(forced);
    }

    @Override
    public void finishActivity() {
        // The result is set before finish so the caller's onActivityResult receives RESULT_OK.
        setIntent();
        finish();
    }

    @Override
    public void setIntent() {
        Intent returnIntent = new Intent();
        // When this activity is embedded in a parent, the result goes to the parent instead; the
        // returned intent carries no extras.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    @Override
    public void showError(int code, String errDescription, String errInfo) {
        // The OK button of the error dialog closes this activity.
        final ApiErrorDialogButton okAction = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

        ApiErrorDialogUtil apiErrorDialogUtil = new ApiErrorDialogUtil(this, code, errDescription, errInfo, getString(R.string.BeaconRadar_failed), okAction, null, null);
    }
}
