/*
 * Lists beacons with a filter spinner, a search box and swipe-to-refresh, and hands every load and
 * search to the list view model. The view model calls back through the View interface to show
 * refreshing, to fill the list, or to raise snackbars about Bluetooth, missing permissions or a
 * missing presence feature. Loads start from several places: onResume, a swipe, a spinner
 * selection, a permission result and Bluetooth switching on or off. Each of them goes through
 * refreshBeacons, which reads the spinner's current position. Tapping a row opens the edit screen
 * for a result. A successful edit sets a flag, and the next onResume consumes that flag as a
 * forced reload.
 */
package prilatia.net.optixapp.beacons.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.utilities.rx.DelayedSwipeRefresh;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.CustomSpinnerAdapter;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class BeaconsListActivity extends GenericActivity implements BeaconsListLifecycle.View {

    /**
     * Passed to requestPermissions from the snackbar action, then matched in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_CHECK_REQUEST_CODE = 1;

    @Inject
    VenueRepository venueRepository;

    @Inject
    MeasurementsStorage measurementsStorage;

    @Inject
    PrilatiaApplication app;

    /**
     * Registered in onResume and unregistered in onPause, so Bluetooth changes only trigger
     * reloads while the screen is in the foreground.
     */
    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();
    private RecyclerView recyclerView;
    private WarningMessageLayout emptyState;
    private DelayedSwipeRefresh swipeToRefresh;

    private Snackbar snackbar;

    private BeaconsListLifecycle.ViewModel viewModel;
    /**
     * A pending request for a forced reload. It is seeded from the launching intent and set again
     * after a successful edit. onResume consumes it once and then resets it.
     */
    private boolean forceRefresh = false;
    private Spinner filterSpinner;

    /**
     * getChildAdapterPosition returns -1 (NO_POSITION) for a view that is not bound to a position.
     * getItemFromPosition maps that to null, so such taps launch nothing.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            BeaconsAdapter adapter = (BeaconsAdapter) recyclerView.getAdapter();
            BeaconsListItem item = adapter.getItemFromPosition(position);

            if (item != null) {
                Intent intent = BeaconsEditActivity.getStartingIntent(BeaconsListActivity.this, item.getDashboardBeacon(), item.getComputedDistance(), item.getMacAddress());
                // Started for a result so that onActivityResult can force a reload after a
                // successful edit.
                BeaconsListActivity.this.startActivityForResult(intent, BeaconsEditActivity.EDIT_BEACON_REQUEST);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the view model is built, because the constructor below reads
        // the injected fields.
        getAppComponent().inject(this);

        setContentView(R.layout.activity_beacons_list);

        setupDefaultToolbar("");

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeaconsListActivity.this.startActivity(BeaconsRadarActivity.getStartingIntent(BeaconsListActivity.this));
            }
        });

        this.viewModel = new BeaconsListViewModel(this.app,
                this.venueRepository,
                this.measurementsStorage);

        this.forceRefresh = this.viewModel.startWithForceRefresh(getIntent());

        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setHasFixedSize(true);

        BeaconsAdapter listAdapter = new BeaconsAdapter(this, this.itemClickListener);
        this.recyclerView.setAdapter(listAdapter);

        this.emptyState = (WarningMessageLayout) findViewById(R.id.warningMessage);

        // Must run before any refresh: refreshBeacons reads filterSpinner, and the first call
        // comes from onResume, which runs after onCreate.
        setupSpinner();

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshBeacons(true);
            }
        });
        // Every showRefreshing call goes through this wrapper instead of the raw layout.
        this.swipeToRefresh = DelayedSwipeRefresh.from(swipeRefreshLayout, 200, 800);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_beacons_list, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        setupSearchView(searchItem, searchView);

        return true;
    }

    private void setupSearchView(MenuItem searchItem, SearchView searchView) {
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView);
        searchView.setQueryHint(getString(R.string.beacons_search_label));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting runs the search. Returning false leaves the SearchView's default
                // submit handling in place.
                viewModel.searchBeacons(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never searches. Only a cleared field resets the search, by passing
                // null to the view model.
                if (s == null || s.length() == 0) {
                    viewModel.searchBeacons(null);
                }

                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing the action view also clears the search. Returning true lets the
                // collapse happen.
                viewModel.searchBeacons(null);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view is attached before refreshing so the load's callbacks have a view to update.
        // The force flag is then reset, so only the first resume after a request forces a reload.
        this.viewModel.onViewAttached(this);
        refreshBeacons(this.forceRefresh);
        this.forceRefresh = false;

        registerReceiver(this.bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The receiver is removed before detaching, so no broadcast can start a load once the view
        // model has let go of this view.
        unregisterReceiver(this.bluetoothReceiver);
        this.viewModel.onViewDetached();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-OK result stops here, including results for other request codes, which
        // therefore never reach the base class.
        if (resultCode != Activity.RESULT_OK) return;

        if (BeaconsEditActivity.EDIT_BEACON_REQUEST == requestCode) {
            // onActivityResult runs before onResume, so the reload in onResume picks up this flag.
            this.forceRefresh = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (BeaconsListActivity.PERMISSIONS_CHECK_REQUEST_CODE != requestCode) {
            // Unknown request codes are passed on to the base class implementation.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Reloads for every request code and whatever the grant results were, so the view model
        // can re-check what is now allowed.
        refreshBeacons(false);
    }

    @Override
    public void showRefreshing(boolean enable) {
        this.swipeToRefresh.setRefreshing(enable);
    }

    @Override
    public void showBeacons(@NonNull List<BeaconsListItem> beacons) {
        ((BeaconsAdapter) this.recyclerView.getAdapter()).setBeacons(beacons);

        // The "no beacons" message shows only when the new list is empty.
        this.emptyState.setVisibility(beacons.isEmpty() ? View.VISIBLE : View.GONE);
        this.emptyState.setMessageType(WarningMessageLayout.MessageType.NO_BEACONS);
    }

    @Override
    public void showEnableBluetoothWarning(boolean show) {
        // Here a true flag dismisses any Bluetooth snackbar showing or queued. A false flag shows
        // an indefinite snackbar with a settings action, unless a snackbar is already shown or
        // queued.
        if (show) {
            if (this.snackbar != null && this.snackbar.isShownOrQueued()) {
                this.snackbar.dismiss();
            }
        } else {
            if (this.snackbar == null || !this.snackbar.isShownOrQueued()) {
                this.snackbar = Snackbar.make(findViewById(R.id.coordinator), R.string.beacons_enable_bt_message, Snackbar.LENGTH_INDEFINITE);
                this.snackbar.setAction(R.string.beacons_open_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OptixNavUtils.Misc.openBluetoothDeviceSettings(BeaconsListActivity.this);
                    }
                });

                this.snackbar.show();
            }
        }
    }

    @Override
    public void showPresenceFeatureMissing() {
        // This snackbar and the permissions snackbar share one field. A new one is made only when
        // none is shown or queued, so an existing message is never replaced.
        if (this.snackbar == null || !this.snackbar.isShownOrQueued()) {
            this.snackbar = Snackbar.make(findViewById(R.id.coordinator), R.string.beacons_presence_feature_disabled, Snackbar.LENGTH_LONG);
            this.snackbar.show();
        }
    }

    @Override
    public void showMissingPermissions(@NonNull final String... permissions) {
        if (this.snackbar == null || !this.snackbar.isShownOrQueued()) {
            String msg = getString(R.string.beacons_missing_permissons_snackbar, getString(R.string.app_name));
            this.snackbar = Snackbar.make(findViewById(R.id.coordinator), msg, Snackbar.LENGTH_INDEFINITE);
            this.snackbar.setAction(getString(R.string.generic_allow), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Requests exactly the permissions the view model reported as missing. The
                    // outcome comes back to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(BeaconsListActivity.this, permissions, PERMISSIONS_CHECK_REQUEST_CODE);
                }
            });

            this.snackbar.show();
        }
    }

    /**
     * Caches the row's views. The second subtitle is forced visible because it shows the distance.
     */
    private static final class BeaconsViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView subtitleTextView;
        TextView descTextView;

        BeaconsViewHolder(View itemView) {
            super(itemView);

            this.iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            this.titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            this.subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
            this.descTextView = (TextView) itemView.findViewById(R.id.secondSubtitleTextView);
            descTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps its own copy of the items, so changes to a list passed to setBeacons after the call do
     * not affect the rows.
     */
    private final class BeaconsAdapter extends RecyclerView.Adapter<BeaconsViewHolder> {

        private final Context context;
        private final List<BeaconsListItem> data;
        private final LayoutInflater inflater;
        private final View.OnClickListener onClickListener;

        BeaconsAdapter(Context context, View.OnClickListener onClickListener) {
            this.context = context;
            this.data = new ArrayList<>();
            this.inflater = LayoutInflater.from(context);
            this.onClickListener = onClickListener;
        }

        /**
         * Replaces the whole list and triggers a full rebind; no per-item change notifications are
         * sent.
         */
        public void setBeacons(List<BeaconsListItem> beacons) {
            this.data.clear();
            this.data.addAll(beacons);
            notifyDataSetChanged();
        }

        @Override
        public BeaconsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.list_item_w_icon_title_subtitle_subtitle, parent, false);

            BeaconsViewHolder holder = new BeaconsViewHolder(view);
            // The icon is styled once per holder: a white-tinted Bluetooth drawable, centred on a
            // 40 dp circle background. Binding only recolours that background.
            Drawable icon = ContextCompat.getDrawable(BeaconsListActivity.this, R.drawable.ic_bluethooth);
            OptixViewUtils.tintDrawable(icon, ContextCompat.getColor(BeaconsListActivity.this, R.color.white));

            // Converts 40 dp to pixels so the circle keeps the same physical size at any screen
            // density.
            int dimens = AppUtil.dpToPixel(40);
            holder.iconImageView.setLayoutParams(new RelativeLayout.LayoutParams(dimens, dimens));
            holder.iconImageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.iconImageView.setBackgroundResource(R.drawable.circle);
            holder.iconImageView.setImageDrawable(icon);

            view.setOnClickListener(this.onClickListener);

            return holder;
        }

        @Override
        public void onBindViewHolder(BeaconsViewHolder holder, int position) {
            BeaconsListItem item = this.data.get(position);

            holder.titleTextView.setText(item.getBeaconName());
            holder.subtitleTextView.setText(item.getWorkspaceName());

            String distance = item.getFormattedComputedDistance(context);
            // In-range beacons get the mountain_meadow colour, all others silver. PorterDuff SRC
            // replaces the circle's colour entirely instead of blending with it.
            int color = item.isWithinRange() ? ContextCompat.getColor(BeaconsListActivity.this, R.color.mountain_meadow) : ContextCompat.getColor(BeaconsListActivity.this, R.color.silver);
            holder.descTextView.setText(distance);
            holder.iconImageView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
        }

        @Override
        public int getItemCount() {
            return this.data.size();
        }

        public BeaconsListItem getItemFromPosition(int position) {
            // Negative positions, such as NO_POSITION, give null; the click listener relies on
            // this.
            return position > -1 ? this.data.get(position) : null;
        }
    }

    private final class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra falls back to ERROR. Transitional states such as turning on or
                // off match neither check, so they cause no reload.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (BluetoothAdapter.STATE_ON == state || BluetoothAdapter.STATE_OFF == state) {
                    // Bluetooth has been switched on or off
                    refreshBeacons(false);
                }
            }
        }
    }

    private void setupSpinner() {
        // Position 0 is "All", with the selected venue location's name appended when there is one.
        // Position 1 is "in range". refreshBeacons relies on this order.
        ArrayList<String> list = new ArrayList<>();

        if (VenueLocation.getSelectedVenueLocation(this) != null) {
            list.add("All" + " - " + VenueLocation.getSelectedVenueLocation(this).name);
        } else {
            list.add("All");
        }
        list.add(getString(R.string.beacons_in_range));

        filterSpinner = (Spinner) findViewById(R.id.filterSpinner);

        CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(dataAdapter);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner changes reload without forcing.
                refreshBeacons(position, false);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

    }

    private void refreshBeacons(boolean forceLoad) {
        // Uses the filter that is currently selected, so the force flag is the only thing a caller
        // chooses.
        refreshBeacons(filterSpinner.getSelectedItemPosition(), forceLoad);
    }

    /**
     * Maps spinner position to the view model's filter: 0 gives FILTER_ALL and 1 gives FILTER_IN_RANGE. Any other
     * position loads nothing.
     */
    private void refreshBeacons(int position, boolean forceLoad) {
        if (position == 0) { // ALL
            viewModel.loadBeacons(BeaconsListLifecycle.FILTER_ALL, forceLoad);
        } else if (position == 1) { // in range
            viewModel.loadBeacons(BeaconsListLifecycle.FILTER_IN_RANGE, forceLoad);
        }


    }
}
