/*
 * Shows a picker of the workspaces at the selected venue location and returns the user's choice to
 * the activity that launched it for a result. onCreate reads the preselected id, beacon flag and
 * optional device from the intent. It then shows a full-size warning when no venue or workspaces
 * are loaded, or fills a RecyclerView with an "All" header row followed by room and desk rows. A
 * row tap checks that row, unchecks the previous one through a payload update, and stores the id
 * in the adapter. Without a device the tap finishes at once with id, name and icon URL; with a
 * device a next button appears and opens beacon setup for the chosen id.
 */
package prilatia.net.optixapp.venue.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.WorkspaceOptionItem;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.ui.BeaconsSetupActivity;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.FullsizeMessageFragment;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.CircleImageView;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

/**
 * Lets the user pick a workspace of the selected venue location.
 */

public class WorkspaceSelectorActivity extends GenericActivity {
    /**
     * Request code given to startActivityForResult, so the caller can match the result in its
     * onActivityResult.
     */
    public static int WORKSPACE_SELECTOR = 5648;
    /**
     * Sentinel for "nothing preselected", used as the default for the workspace_id extra and as
     * the lower bound the next button checks.
     */
    public static int DEFAULT_SELECTED_WORKSPACE = -2;
    private RecyclerView recyclerView;
    private WorkspaceListAdapter listAdapter;
    private int selectedWorkspaceId = 0;
    private Spinner filterSpinner;
    private FullsizeMessageFragment fullsizeMessage;
    final List<String> spinnerList = new ArrayList<>();


    /**
     * Extra keys here must match those read in onCreate; the device extra is added only when
     * non-null, so onCreate's hasExtra check leaves the device null otherwise.
     */
    public static void start(Activity activity, int wsId, @Nullable ConfigurableDevice device, boolean beaconWorkspaceSelector) {
        Intent intent = new Intent(activity, WorkspaceSelectorActivity.class);
        intent.putExtra("workspace_id", wsId);
        intent.putExtra("beacon_workspace_selector", beaconWorkspaceSelector);
        if (device != null) {
            intent.putExtra("configurable_device", device);
        }
        activity.startActivityForResult(intent, WORKSPACE_SELECTOR);
    }

    /**
     * Reads the id written by finishSelection, giving -1 when data is null or the extra is absent.
     */
    public static int getSelectedWorkspaceId(@Nullable Intent data) {
        return data != null ? data.getIntExtra("workspace_id", -1) : -1;
    }

    /**
     * Reads the name extra written by finishSelection; a null intent gives an empty string.
     */
    public static String getSelectedWorkspaceName(@Nullable Intent data) {
        return data == null ? "" : data.getStringExtra("name");
    }

    /**
     * Reads the icon_url extra written by finishSelection; a null intent gives an empty string.
     */
    public static String getSelectedWorkspaceIconUrl(@Nullable Intent data) {
        return data == null ? "" : data.getStringExtra("icon_url");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workspace_selector);
        Intent i = getIntent();
        int selectedWsId;
        boolean beaconWorkspaceSelector;
        ConfigurableDevice device = null;
        selectedWsId = i.getIntExtra("workspace_id", DEFAULT_SELECTED_WORKSPACE);
        beaconWorkspaceSelector = i.getBooleanExtra("beacon_workspace_selector", false);
        if (i.hasExtra("configurable_device")) {
            device = i.getParcelableExtra("configurable_device");
        }

        // The message fragment is hidden before createListView runs, because that method may call
        // showFullSizeWarning, which makes it visible again.
        fullsizeMessage = (FullsizeMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fullsize_message_fragment);
        fullsizeMessage.getView().setVisibility(View.GONE);
        setupToolbar(device);
        createListView(selectedWsId, device, beaconWorkspaceSelector);
    }

    /**
     * Uses the close icon in place of the default up arrow only in plain selection mode, meaning
     * no device was passed. The title is the selected location's name, or a generic title when no
     * location is selected.
     */
    private void setupToolbar(@Nullable ConfigurableDevice device) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (device == null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
        }

        VenueLocation location = VenueLocation.getSelectedVenueLocation(this);
        if (location == null) {
            toolbar.setTitle(R.string.WorkspaceSelector_title);
        } else {
            toolbar.setTitle(VenueLocation.getSelectedVenueLocation(this).name);
        }
    }

    /**
     * When no venue is loaded or the workspace list is empty, it shows the warning and returns
     * early, so recyclerView and listAdapter stay unset and no rows exist to be tapped.
     */
    private void createListView(int selectedWsId, @Nullable final ConfigurableDevice device, boolean beaconWorkspaceSelector) {
        if (APIVenueService.venue == null || APIVenueService.workspaces.size() == 0) {
            showFullSizeWarning();
            return;
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new WorkspaceListAdapter(this, itemClickListener, selectedWsId, device, beaconWorkspaceSelector);
        // Only workspaces belonging to the selected venue location are handed to the adapter.
        listAdapter.setWorkspaces(VenueLocation.getLocationWorkspaces(APIVenueService.workspaces, VenueLocation.getSelectedVenueLocation(this)));
        recyclerView.setAdapter(listAdapter);
        // The next button is shown and wired only in device mode; in plain mode a row tap finishes
        // directly.
        if (device != null) {
            ((Button) findViewById(R.id.next_button)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps until an id above -2 is stored. For example, the default -2
                    // does nothing, while a tapped workspace id starts beacon setup with that id.
                    if(listAdapter.selectedWsId > DEFAULT_SELECTED_WORKSPACE) {
                        startActivity(BeaconsSetupActivity.getStartingIntent(WorkspaceSelectorActivity.this, device, null, 5, listAdapter.selectedWsId));
                    }
                }
            });
        }
    }

    /**
     * Shared by every non-header row, since onCreateViewHolder attaches it only to those views.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // Tapping the row that is already checked does nothing.
            if (listAdapter.getPreviousPosition() != position) {
                WorkspaceOptionItem workspace = ((WorkspaceListAdapter) recyclerView.getAdapter()).getItemFromPosition(position);
                RadioButton selectedButton = v.findViewById(R.id.radioButton);
                selectedButton.setChecked(true);
                // The previous row is refreshed with a non-empty payload, so the adapter's payload
                // overload only unchecks its radio button instead of rebinding the whole row.
                if (listAdapter.getPreviousPosition() > -1) {
                    listAdapter.notifyItemChanged(listAdapter.previousPosition, "payload: " + listAdapter.previousPosition);
                }
                // Recording the position and id lets the next tap uncheck this row, and lets the
                // next button read the chosen id.
                listAdapter.setPreviousPosition(position);
                listAdapter.selectedWsId = workspace.id;
                if (!listAdapter.hasBeaconDeviceInformation()) {
                    finishSelection(workspace.id, workspace.getTitle(), workspace.imageUrl);
                } else {
                    //if the if statement in the parent is not true then show the next button
                    ((Button) findViewById(R.id.next_button)).setClickable(true);
                    ((Button) findViewById(R.id.next_button)).animate().alpha(1).setDuration(500).start();

                }
            }
        }
    };

    /**
     * Packs the choice under the same keys the static getters read, then closes the activity.
     */
    public void finishSelection(int wsId, String name, String iconUrl) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("workspace_id", wsId);
        returnIntent.putExtra("name", name);
        returnIntent.putExtra("icon_url", iconUrl);

        // When this activity is hosted inside a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }

    /**
     * A signed-in user who is an admin of the current venue gets the admin variant with a FAQ
     * action that opens a help page. Everyone else, including a null user, gets the plain
     * no-spaces message.
     */
    public void showFullSizeWarning() {
        fullsizeMessage.getView().setVisibility(View.VISIBLE);

        User user = APIAuthService.getAuthenticatedUser(this);
        if (user != null && user.isVenueAdmin(APIVenueService.venue)) {
            fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_SPACES_ADMIN, getString(R.string.WorkspaceSelector_no_workspace_faq), new Runnable() {
                @Override
                public void run() {
                    OptixNavUtils.Misc.openCustomExtensions(WorkspaceSelectorActivity.this, "https://help.example/managers/spaces/create-and-edit-spaces", "Workspace FAQ");
                }
            });
        } else {
            fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_SPACES);
        }
    }

    /**
     * Keeps the rows and the checked state: previousPosition is the adapter position of the
     * checked row, and selectedWsId is the chosen workspace id.
     */
    private static final class WorkspaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final LayoutInflater inflater;
        private final List<Workspace> workspaceList;
        private final List<WorkspaceOptionItem> displayWorkspaceList;
        private final View.OnClickListener onClickListener;
        private final boolean beaconWorkspaceSelector;
        /**
         * -1 means no row is checked yet.
         */
        private int previousPosition = -1;
        private int selectedWsId = DEFAULT_SELECTED_WORKSPACE;
        /**
         * View type codes returned by getItemViewType and compared in onCreateViewHolder and the
         * bind methods.
         */
        private int HEADER = 0;
        private int MEETING_ROOM = 1;
        private int HOT_DESK = 2;
        private ConfigurableDevice device;


        WorkspaceListAdapter(Context context, View.OnClickListener itemClickListener, int selectedWsId, ConfigurableDevice device, boolean beaconWorkspaceSelector) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            workspaceList = new ArrayList<>();
            displayWorkspaceList = new ArrayList<>();
            onClickListener = itemClickListener;
            this.selectedWsId = selectedWsId;
            this.beaconWorkspaceSelector = beaconWorkspaceSelector;
            this.device = device;
        }

        /**
         * Rebuilds the display list as an "All" header at position 0, then room and desk
         * workspaces in input order; other types are dropped. For example, [room A, other B, desk
         * C] becomes [All, A, C], so display positions do not line up with workspaceList.
         */
        void setWorkspaces(List<Workspace> workspaces) {
            workspaceList.clear();
            workspaceList.addAll(workspaces);
            displayWorkspaceList.clear();
            displayWorkspaceList.add(createHeader("All"));
            for (Workspace workspace : workspaces) {
                if (workspace.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)) {
                    WorkspaceOptionItem workspaceOptionItem = new WorkspaceOptionItem(workspace.title, "", workspace.imgThumb, WorkspaceOptionItem.WorkspaceOptionItemType.MEETING_ROOM, workspace.wsId);
                    displayWorkspaceList.add(workspaceOptionItem);
                } else if (workspace.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)) {
                    WorkspaceOptionItem workspaceOptionItem = new WorkspaceOptionItem(workspace.title, "", workspace.imgThumb, WorkspaceOptionItem.WorkspaceOptionItemType.HOT_DESK, workspace.wsId);
                    displayWorkspaceList.add(workspaceOptionItem);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Headers carry id -1, so they never match a real selection in onBindViewHolder.
         */
        WorkspaceOptionItem createHeader(String headerTitle) {
            return new WorkspaceOptionItem(headerTitle, "", "", WorkspaceOptionItem.WorkspaceOptionItemType.Header, -1);
        }

        WorkspaceOptionItem getItemFromPosition(int position) {
            return displayWorkspaceList.get(position);
        }

        /**
         * Only non-header rows get the click listener, so header taps never reach
         * itemClickListener.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == HEADER) {
                View view = inflater.inflate(R.layout.list_section_w_title, parent, false);
                holder = new WorkspaceHeaderHolder(view);
            } else {
                View view = inflater.inflate(R.layout.list_item_w_avatar_title_radio, parent, false);
                view.setOnClickListener(onClickListener);
                holder = new WorkspaceViewHolder(view);
            }
            return holder;
        }

        /**
         * An empty payload means a full rebind. Any payload, such as the one itemClickListener
         * sends for the previously checked row, only unchecks that row's radio button.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payload) {
            if (payload.size() == 0) {
                onBindViewHolder(holder, position);
            } else {
                deselectRadioButton(holder);
            }
        }

        /**
         * Header holders have no radio button and are skipped.
         */
        private void deselectRadioButton(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() == MEETING_ROOM || holder.getItemViewType() == HOT_DESK) {
                WorkspaceViewHolder viewHolder = (WorkspaceViewHolder) holder;
                viewHolder.radioButton.setChecked(false);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WorkspaceOptionItem workspace = displayWorkspaceList.get(position);

            if (holder.getItemViewType() == HEADER) {
                WorkspaceHeaderHolder viewHolder = (WorkspaceHeaderHolder) holder;
                viewHolder.titleTextView.setText(String.format("%s", workspace.title));
            } else {
                WorkspaceViewHolder viewHolder = (WorkspaceViewHolder) holder;
                viewHolder.titleTextView.setText(String.format("%s", workspace.title));
                // The remote image, with the blue avatar as placeholder, is used when imageUrl is
                // non-empty or iconRes is -1 or less; otherwise the local icon resource is set.
                if ((workspace.imageUrl != null && !workspace.imageUrl.equals("")) || workspace.iconRes <= -1) {
                    AppUtil.loadImage(context, viewHolder.avatarImageView, workspace.imageUrl, R.drawable.sd_avatar_blue, null, null);
                } else {
                    viewHolder.avatarImageView.setImageResource(workspace.iconRes);
                }

                // Binding the row whose id matches selectedWsId also sets previousPosition. As a
                // result, a workspace preselected through the intent is unchecked correctly by the
                // next tap.
                if (workspace.id == selectedWsId) {
                    viewHolder.radioButton.setChecked(true);
                    previousPosition = position;
                } else {
                    viewHolder.radioButton.setChecked(false);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // HOT_DESK and MEETING_ROOM map to their own codes; every other item type, including
            // Header, maps to HEADER.
            return displayWorkspaceList.get(position).itemType == WorkspaceOptionItem.WorkspaceOptionItemType.HOT_DESK ? HOT_DESK : displayWorkspaceList.get(position).itemType == WorkspaceOptionItem.WorkspaceOptionItemType.MEETING_ROOM ? MEETING_ROOM : HEADER;
        }

        @Override
        public int getItemCount() {
            return displayWorkspaceList.size();
        }

        private void setPreviousPosition(int position) {
            previousPosition = position;
        }

        private int getPreviousPosition() {
            return previousPosition;
        }

        private boolean hasBeaconDeviceInformation() {
            return device != null;
        }

        private boolean isBeaconWorkspaceSelector() {
            return beaconWorkspaceSelector;
        }

        final class WorkspaceViewHolder extends RecyclerView.ViewHolder {
            final CircleImageView avatarImageView;
            final TextView titleTextView;
            final RadioButton radioButton;

            WorkspaceViewHolder(View itemView) {
                super(itemView);
                avatarImageView = itemView.findViewById(R.id.avatarImageView);
                titleTextView = itemView.findViewById(R.id.titleTextView);
                radioButton = itemView.findViewById(R.id.radioButton);
            }
        }

        final class WorkspaceHeaderHolder extends RecyclerView.ViewHolder {
            final TextView titleTextView;

            WorkspaceHeaderHolder(View itemView) {
                super(itemView);
                titleTextView = itemView.findViewById(R.id.titleTextView);
                // INVISIBLE hides the header's top border but keeps its space, while the top
                // padding view is forced visible.
                itemView.findViewById(R.id.sectionTopBorder).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.sectionTopPadding).setVisibility(View.VISIBLE);
            }
        }
    }

}
