/*
 * Drives the screen for adding a new beacon or editing an existing one: choosing its workspace,
 * its boundary range and its place on a floor plan. onCreate builds the view model from the
 * injected fields, loads its state from the starting intent and asks for floor plans.
 * refreshLayout fills the floor-plan spinner, and each selection swaps in a FloorPlanFragment,
 * which later supplies the plan id and x/y position. The next button or toolbar save button runs
 * addBeacon, which either adds the device or uploads the edited beacon. The view model is detached
 * in onPause and attached again in onResume, so callbacks reach the activity only while it is
 * resumed.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.floorPlan.FloorPlan;
import prilatia.net.optixapp.beacons.floorPlan.FloorPlanFragment;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity;
import prilatia.net.optixapp.widgets.CustomSpinnerAdapter;

public class BeaconsSetupActivity extends GenericActivity implements BeaconsSetupLifecycle.View {


    public static int SETUP_BEACON_REQUEST = 5689;

    private BeaconsSetupLifecycle.ViewModel viewModel;

    //Injection
    @Inject
    PrilatiaApplication app;
    @Inject
    BeaconsRepository beaconsRepository;
    @Inject
    VenueRepository venueRepository;
    @Inject
    Retrofit retrofit;
    @Inject
    VenueManager venueManager;


    public static final int DEFAULT_BOUNDARY_RANGE = 5;
    /**
     * Stays null until a spinner selection builds a fragment; until then the boundary listener
     * skips resizing and the plan id and location getters return 0.
     */
    private FloorPlanFragment floorPlanFragment;
    private Spinner filterSpinner;


    /**
     * Only meaningful values become extras: null objects, a boundary of 0 or less and a workspace
     * id of 0 or less are left out. The "beacon" key is the same one getDashboardBeacon and
     * setIntent use.
     */
    public static Intent getStartingIntent(Context context, @Nullable ConfigurableDevice device, @Nullable DashboardBeacon beacon, float boundary, int workspaceId) {
        Intent intent = new Intent(context, BeaconsSetupActivity.class);

        if (device != null) {
            intent.putExtra("configurable_device", device);
        }

        if (beacon != null) {
            intent.putExtra("beacon", beacon);
        }

        if (boundary > 0) {
            intent.putExtra("boundary_range", boundary);
        }

        if (workspaceId > 0) {
            intent.putExtra("workspace_id", workspaceId);
        }
        return intent;
    }

    public static DashboardBeacon getDashboardBeacon(@Nullable Intent data) {
        // Yields null both for a null intent and for an intent without a "beacon" extra.
        return data == null ? null : (DashboardBeacon)data.getParcelableExtra("beacon");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view model is built below, because its constructor receives these
        // injected fields and would otherwise get nulls.
        getAppComponent().inject(this);
        setContentView(R.layout.activity_beacon_setup);
        setupDefaultToolbar("");

        viewModel = new BeaconsSetupViewModel(beaconsRepository, venueRepository, app, retrofit, venueManager);
        // State from the intent has to be loaded before the view is attached and floor plans are
        // requested, since both depend on the beacon, device and workspace it holds.
        viewModel.initState(getIntent());
        viewModel.onViewAttached(this);
        viewModel.getFloorPlans();

        // A non-null beacon means edit mode; the same test also switches the buttons in
        // buildLayout and the save path in addBeacon.
        if (viewModel.getBeacon() != null) {
            // set close icon button
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
        }

        // Runs after the view model exists because every part of the layout reads the workspace,
        // beacon or boundary range from it.
        buildLayout();
    }

    private void buildLayout() {
        // Build location layout
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.location_title);
        TextView textView = (TextView) linearLayout.findViewById(R.id.titleTextView);
        textView.setText(R.string.BeaconSetup_location_title);

        // If workspace has been already set
        // For instance from edit beacon screen
        if (viewModel.getWorkspaceFromId(viewModel.getWorkspaceId()) != null) {
            updateLocationLayout(viewModel.getWorkspaceFromId(viewModel.getWorkspaceId()).title,
                    viewModel.getWorkspaceFromId(viewModel.getWorkspaceId()).imgThumb);
        } else {
            updateLocationLayout(null, null);
        }


        buildBoundaryLayout();

        // Add Button
        Button nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBeacon();
            }
        });

        // In edit mode the bottom button is hidden and the toolbar save button takes over; both
        // end in addBeacon.
        if (viewModel.getBeacon() != null) {
            nextButton.setVisibility(View.GONE);
            Button button = (Button) findViewById(R.id.toolbar_save_button);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBeacon();
                }
            });
        }
    }

    /**
     * Saves with the current view-model values. A workspace id of -1 or less counts as no location
     * chosen. Editing first copies the boundary range and workspace into the beacon, then uploads
     * it. Adding also needs a configurable device. In every other case only a toast is shown. The
     * error dialog's retry button calls this again, repeating the whole save.
     */
    private void addBeacon() {
        if (viewModel.getBeacon() != null) {
            // edit beacon
            viewModel.setBeaconInformation(viewModel.getBoundaryRange(), viewModel.getWorkspaceId());

            if (viewModel.getWorkspaceId() > -1) {
                viewModel.updateBeaconWeb(viewModel.getBeacon());
            } else {
                Toast.makeText(this, R.string.BeaconSetup_location_not_set, Toast.LENGTH_LONG).show();
            }

        } else if (viewModel.getWorkspaceId() > -1 && viewModel.getDevice() != null) {
            // add beacon
            viewModel.addBeacon(viewModel.getDevice());
        } else {
            Toast.makeText(this, R.string.BeaconSetup_location_not_set, Toast.LENGTH_LONG).show();
        }
    }

    private void buildBoundaryLayout() {
        // title
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.boundary_title);
        TextView textView = (TextView) linearLayout.findViewById(R.id.titleTextView);
        textView.setText(R.string.BeaconSetup_boundary_title);

        // layout
        LinearLayout boundary = (LinearLayout) findViewById(R.id.boundary);

        // icon
        ImageView imageView = (ImageView) boundary.findViewById(R.id.iconImageView);
        imageView.setImageResource(R.drawable.ic_bluethooth);

        //seek bar
        SeekBar seekBar = (SeekBar) boundary.findViewById(R.id.seekbar);
        // A max of 5 gives six seek-bar positions, 0 to 5, which the view model maps to and from
        // metres.
        seekBar.setMax(5);
        // The progress is set before the listener is attached below, so this initial value does
        // not trigger onProgressChanged.
        seekBar.setProgress(viewModel.convertRangeToProgress(viewModel.getBoundaryRange()));

        //seek bar text view
        final TextView seekBarTextView = (TextView) boundary.findViewById(R.id.seekbar_value);
        // The label shows the raw range with an "m" suffix, for example "5m".
        seekBarTextView.setText(viewModel.getBoundaryRange() + "m");


        // Seek bar listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                if (floorPlanFragment != null) {
                    // Converts the new position to metres, then to the fragment's pixel size.
                    // Re-applying the current scale redraws the boundary at the present zoom.
                    floorPlanFragment.setBoundaryPixelSize(floorPlanFragment.calculateBoundaryPixel(viewModel.convertProgressToRange(position)));
                    floorPlanFragment.zooming(floorPlanFragment.getScale());
                }

                seekBarTextView.setText(viewModel.convertProgressToRange(position) + "m");
                // Storing the range here is what addBeacon later saves.
                viewModel.setBoundaryRange(viewModel.convertProgressToRange(position));
            }
        });
    }

    /**
     * floorPlan may be null when the hint or the no-plan entry is selected. The fragment also gets
     * the edited beacon's entry on this plan, if one exists, so the existing placement can be
     * shown. replace keeps one fragment in the container, and commit applies it asynchronously.
     */
    public void setFloorPlanFragment(FloorPlan floorPlan) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        DashboardBeacon beacon = getSetFloorPlanBeacon(floorPlan);

        floorPlanFragment = FloorPlanFragment.newInstance(floorPlan, beacon);

        transaction.replace(R.id.fragment_container, floorPlanFragment);
        transaction.commit();
    }

    /**
     * A null title shows the placeholder text. A null image URL leaves the avatar as it was. Each
     * call sets a fresh click listener, replacing the previous one. A tap opens the workspace
     * selector, whose result comes back through onActivityResult.
     */
    public void updateLocationLayout(String title, String urlImage) {
        // Location
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.location);
        ImageView avatarImageView = (ImageView) linearLayout.findViewById(R.id.avatarImageView);
        TextView textView = (TextView) linearLayout.findViewById(R.id.titleTextView);

        if (title == null) {
            // If no workspace select
            textView.setText(R.string.BeaconSetup_location);
        } else {
            textView.setText(title);
        }

        if (urlImage != null) {
            Picasso.with(this).load(urlImage).into(avatarImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkspaceSelectorActivity.start(BeaconsSetupActivity.this, viewModel.getWorkspaceId(), null, true);
            }
        });
    }

    @Override
    public void refreshLayout(final List<FloorPlan> floorplans) {
        setupSpinner(floorplans);
    }

    /**
     * Entries are an optional hint, then one name per plan, in list order. A null or empty list
     * gives a single no-floor-plan entry instead.
     */
    private void setupSpinner(final List<FloorPlan> floorplans) {
        // Spinner
        ArrayList<String> categories = new ArrayList<>();

        if (floorplans != null && floorplans.size() != 0) {
            // Set hint text
            if (viewModel.getHasChooseFloorSpinner()) {
                categories.add(getString(R.string.BeaconSetup_floor_plan));
            }

            for (int i = 0; i < floorplans.size(); i++) {
                categories.add(floorplans.get(i).name);
            }
        } else {
            categories.add(getString(R.string.BeaconSetup_no_floor_plan));
        }

        // Spinner element
        filterSpinner = (Spinner) findViewById(R.id.filterSpinner);

        // Creating adapter for spinner
        CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Attaching data adapter to spinner
        filterSpinner.setAdapter(dataAdapter);

        filterSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Check if there is a Hint text
                if (viewModel.getHasChooseFloorSpinner()) {
                    position--;
                }

                // The index -1 from the hint, and the no-plan entry when there are no plans, both
                // lead here to a null floor plan.
                if (floorplans != null && position >= 0 && position < floorplans.size()) {
                    FloorPlan floorPlan = floorplans.get(position);
                    setFloorPlanFragment(floorPlan);
                } else {
                    setFloorPlanFragment(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Runs after the adapter and listener are in place, so a preselection goes through
        // onItemSelected like a user choice.
        openSetFloorPlan(floorplans);
    }

    /**
     * Needs filterSpinner to be assigned by setupSpinner first. Only the first plan containing the
     * edited beacon is selected. In add mode no plan matches, so nothing is preselected.
     */
    public void openSetFloorPlan(List<FloorPlan> floorPlans) {
        if (floorPlans != null) {
            for (int i = 0; i < floorPlans.size(); i++) {
                DashboardBeacon beacon = getSetFloorPlanBeacon(floorPlans.get(i));
                if (beacon != null) {
                    if (viewModel.getHasChooseFloorSpinner()) {
                        // The loop breaks right after, so changing the loop index only adjusts the
                        // spinner position for the hint. For example, a match at plan 0 selects
                        // spinner entry 1.
                        i++;
                    }

                    if (i < filterSpinner.getAdapter().getCount()) {
                        filterSpinner.setSelection(i, true);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Compares beacons by id and returns the plan's own instance, not the view model's. Returns
     * null in add mode or for a null plan; floorPlan.beacons must not be null.
     */
    public DashboardBeacon getSetFloorPlanBeacon(FloorPlan floorPlan) {
        if (floorPlan != null && viewModel.getBeacon() != null) {
            for (DashboardBeacon dashboardBeacon : floorPlan.beacons) {
                if (viewModel.getBeacon().getBeaconId() == dashboardBeacon.getBeaconId()) {
                    return dashboardBeacon;
                }
            }
        }
        return null;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The up button, which is the close icon in edit mode, acts as back.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; anything else is not passed on.
        if (resultCode == RESULT_OK) {
            if (WorkspaceSelectorActivity.WORKSPACE_SELECTOR  == requestCode) {
                int id = WorkspaceSelectorActivity.getSelectedWorkspaceId(data);
                String title = WorkspaceSelectorActivity.getSelectedWorkspaceName(data);
                String urlImage = WorkspaceSelectorActivity.getSelectedWorkspaceIconUrl(data);

                // The selected title and icon are shown right away. The id only reaches the view
                // model, so the saved location changes on the next addBeacon.
                updateLocationLayout(title, urlImage);
                viewModel.setWorkspaceId(id);
            }else{
                super.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public int getFloorPlanId() {
        // 0 stands for no floor plan shown; the x and y getters below likewise return 0.
        return floorPlanFragment != null ? floorPlanFragment.getFloodPlanId() : 0;
    }

    @Override
    public float getLocationX() {
        return floorPlanFragment != null ? floorPlanFragment.getLocationX() : 0;
    }

    @Override
    public float getLocationY() {
        return floorPlanFragment != null ? floorPlanFragment.getLocationY() : 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already attached the view once; this attaches it again after every pause.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean isUserAction) {
        if (refreshing) {
            showLoadingScreen(isUserAction);
        } else {
            hideLoadingScreen(isUserAction);
        }
    }

    @Override
    public void showError(int code, String message, String details) {
        ApiErrorDialogButton cancelButtonCallback = new ApiErrorDialogButton(
                getString(R.string.apiError_OK),
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
        ApiErrorDialogButton retryButtonCallback = new ApiErrorDialogButton(
                getString(R.string.apiError_Retry),
                new Runnable() {
                    @Override
                    public void run() {
                        addBeacon();
                    }
                });
        ApiErrorDialogUtil errorDialogUtil = new ApiErrorDialogUtil(
                this,
                code,
                message,
                details,
                getString(R.string.BeaconSetup_failed),
                cancelButtonCallback,  /* Cancel button callback*/
                null,  /*Continue button callback*/
                retryButtonCallback  /*Retry button callback*/
        );
    }

    @Override
    protected void loadingScreenAnimationCompleted(){
        super.loadingScreenAnimationCompleted(true);

        // The beacon name is read from the view model and followed by the add-complete text.
        Toast.makeText(this, viewModel.getBeaconName() + " " + getString(R.string.BeaconSetup_add_complete), Toast.LENGTH_LONG).show();


        Intent intent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it,
        // including this one, are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // open beacon tab
        OptixNavUtils.Misc.showBeacons(this, true);
    }

    /**
     * The result must be set before finish so the caller receives the edited beacon.
     */
    @Override
    public void finishEdit(DashboardBeacon beacon) {
        setIntent(beacon);
        Toast.makeText(this, getString(R.string.BeaconSetup_edit_complete), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Takes a beacon rather than an Intent. A null beacon sets no result, so the caller sees the
     * default cancelled result. When the activity is hosted in a parent, the result is set on the
     * parent instead.
     */
    public void setIntent(DashboardBeacon beacon) {
        if (beacon != null) {
            Intent intent = new Intent();
            intent.putExtra("beacon", beacon);
            if (getParent() == null) {
                setResult(RESULT_OK, intent);
            } else {
                getParent().setResult(RESULT_OK, intent);
            }
        }
    }
}
