/*
 * Lists the teams a user belongs to, with the teams they administer shown above the rest.
 * newInstance splits the organizations into admin and non-admin lists and passes them as
 * arguments. If there are admin teams, onCreateView sends one member request per admin team. Each
 * success adds a row showing a member count, and the last one builds the sorted list through
 * setListAdapter. The response keys and the key-to-organization map tie each asynchronous callback
 * back to its team. A failure cancels the requests that are still outstanding and offers a retry,
 * and results from the detail screen patch or remove rows in place.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.adapters.MainPaymentMethodsAdapter;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;

public class TeamOverviewFragment extends Fragment implements APITeamService.APITeamService_getTeamMember{

    /**
     * Both lists start empty and are replaced in onCreateView by the lists from the arguments,
     * when those are present.
     */
    ArrayList<Organization> adminOrganizations = new ArrayList<>();
    ArrayList<Organization> userOrganizations = new ArrayList<>();

    private ListView mainOrganizationListView;
    private ArrayList<MainOptionItem> mainOptionItemArrayList;
    Button createTeamButton;
    TextView moreTeamButton;

    private User user;
    private Organization selectedTeam;

    APITeamService teamService;
    APIUserService userService;

    /**
     * adminTeamsCount is fixed in onCreateView as the number of admin teams. adminTeamsIncrement
     * counts member responses and is compared with it to detect the last one.
     */
    private int adminTeamsCount = 0;
    private int adminTeamsIncrement = 0;

    private String userResponseKey ="";
    /**
     * Tags of the in-flight member requests, kept so cancelAllRequests can cancel each one.
     */
    private ArrayList<String> responseKeysArray;
    /**
     * Maps each request's key back to its Organization so a success callback knows which team its
     * members belong to.
     */
    private Map<String, Organization> requestToOrganizationMap;

    public static TeamOverviewFragment newInstance(ArrayList<Organization> organizations){
        TeamOverviewFragment fragment = new TeamOverviewFragment();
        // For a null or empty list no arguments are set at all, which is why onCreateView checks
        // getArguments() for null.
        if (organizations != null && organizations.size() != 0){
            ArrayList<Organization> adminOrganizations = new ArrayList<>();
            ArrayList<Organization> userOrganizations = new ArrayList<>();

            for (int t = 0; t < organizations.size(); t++){
                // Only an admin value of exactly "1" counts as an administered team; any other
                // value puts the team in the user list.
                if (organizations.get(t).admin.equals("1")){
                    adminOrganizations.add(organizations.get(t));
                } else {
                    userOrganizations.add(organizations.get(t));
                }
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("admin_organizations", adminOrganizations);
            bundle.putParcelableArrayList("user_organizations", userOrganizations);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_team_overview, container, false);

        // No arguments are set when the fragment was created without organizations
        if (getArguments() != null && getArguments().<Organization>getParcelableArrayList("admin_organizations") != null) {
            adminOrganizations = getArguments().<Organization>getParcelableArrayList("admin_organizations");
        }

        if (getArguments() != null && getArguments().<Organization>getParcelableArrayList("user_organizations") != null) {
            userOrganizations = getArguments().<Organization>getParcelableArrayList("user_organizations");
        }

        // Defensive fallback so the size checks and loops below never run on null.
        if (adminOrganizations == null){
            adminOrganizations = new ArrayList<>();
        }
        if (userOrganizations == null){
            userOrganizations = new ArrayList<>();
        }

        // Fixed here and not updated when teams are later removed; getTeamMembers compares its
        // request count against this value.
        adminTeamsCount = adminOrganizations.size();

        teamService = new APITeamService(getContext());

        mainOrganizationListView = (ListView) v.findViewById(R.id.team_overview_list);

        mainOptionItemArrayList = new ArrayList<>();
        // Starts with an empty adapter; rows appear only once setListAdapter or onActivityResult
        // sets a new adapter.
        mainOrganizationListView.setAdapter(new MainPaymentMethodsAdapter(getContext(), mainOptionItemArrayList));
        mainOrganizationListView.refreshDrawableState();

        mainOrganizationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainOptionItem mainOptionItem = mainOptionItemArrayList.get(position);
                // Header rows carry id -1, so they fall through: admin rows are rejected by
                // pushTeamOverviewDetailActivity's id check, and user rows by the id > 0 test
                // below.
                if (mainOptionItem.itemType == MainOptionItem.MainOptionItemType.Personal ||
                        mainOptionItem.itemType == MainOptionItem.MainOptionItemType.AdminTeam) {
                    pushTeamOverviewDetailActivity(mainOptionItem);
                }
                else if (mainOptionItem.itemType == MainOptionItem.MainOptionItemType.UserTeam && mainOptionItem.id > 0){
                    OptixNavUtils.Organizations.showTeamProfilePage(getContext(), mainOptionItem.id);
                }
            }
        });

        createTeamButton = (Button) v.findViewById(R.id.team_overview_next_button);
        // Both buttons stay hidden until setListAdapter runs with an activity attached, so they
        // never appear over a half-built list.
        createTeamButton.setVisibility(View.INVISIBLE);
        createTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushTeamCreateDetailActivity();
            }
        });

        moreTeamButton = (TextView) v.findViewById(R.id.team_overview_more_button);
        moreTeamButton.setVisibility(View.INVISIBLE);
        moreTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptixNavUtils.Misc.openCustomExtensions(getContext(), "https://help.example/for-users/teams/what-are-teams", "Team FAQ");
            }
        });

        // With admin teams the list is built only after every member count arrives; without them
        // it is built at once from the user teams.
        if (adminOrganizations.size() > 0){
            showRefreshing(true);
            getTeamMembers();
        } else {
            setListAdapter();
        }

        ActiveOnBoardingCheckService.start(getContext());

        return v;
    }

    public void setListAdapter() {

        if (getActivity() != null) {

            // The sort runs before any header or user row is added, so it orders only the admin
            // rows already collected, case-insensitively. For example, "beta" and "Alpha" become
            // Alpha, beta. User teams are then appended in their argument order, unsorted.
            Collections.sort(mainOptionItemArrayList, new Comparator<MainOptionItem>() {
                @Override
                public int compare(MainOptionItem s1, MainOptionItem s2) {
                    return s1.title.compareToIgnoreCase(s2.title);
                }
            });

            if (adminOrganizations.size() > 0) {
                // Inserted at index 0 so the admin header sits above the sorted admin rows. When
                // there are no admin teams, the user header added next ends up first instead.
                mainOptionItemArrayList.add(0, new MainOptionItem(getString(R.string.TeamOverview_admin_team_description), "", -1, MainOptionItem.MainOptionItemType.Header, -1));
            }
            if (userOrganizations.size() > 0) {
                mainOptionItemArrayList.add(new MainOptionItem(getString(R.string.TeamOverview_user_team_description), "", -1, MainOptionItem.MainOptionItemType.Header, -1));
            }

            for (int t = 0; t < userOrganizations.size(); t++){
                mainOptionItemArrayList.add(new MainOptionItem(userOrganizations.get(t).name, "", userOrganizations.get(t).logo, MainOptionItem.MainOptionItemType.UserTeam, userOrganizations.get(t).organizationId));
            }

            mainOrganizationListView.setAdapter(new MainPaymentMethodsAdapter(getContext(), mainOptionItemArrayList));
            mainOrganizationListView.refreshDrawableState();

            createTeamButton.setVisibility(View.VISIBLE);
            moreTeamButton.setVisibility(View.VISIBLE);
        }
    }

    public void getTeamMembers(){

        // The list and counter are reset so that a retry rebuilds the rows from scratch and does
        // not duplicate them.
        mainOptionItemArrayList.clear();
        adminTeamsIncrement = 0;

        if (responseKeysArray != null){
            responseKeysArray.clear();
        }

        responseKeysArray = new ArrayList<>();
        if (requestToOrganizationMap != null){
            requestToOrganizationMap = null;
        }
        requestToOrganizationMap = new HashMap<>();

        if (adminOrganizations != null && adminOrganizations.size() > 0){

            for (int i = 0; i < adminOrganizations.size(); i++){
                retrieveNumberOfMembersForTeam(adminOrganizations.get(i));
            }
            // If the admin list's size no longer matches the count taken in onCreateView, the
            // refresh is reported as a failure with code 999 instead of waiting for a completion
            // that could not line up.
            if (adminTeamsCount != responseKeysArray.size()){
                apiTeamService_getTeamMemberFailed(null, 999, "Team error", "Error while getting team members.");
            }
        }
    }

    private void retrieveNumberOfMembersForTeam(Organization organization){
        // The key returned for the request is stored twice: in the map for lookup by the callback,
        // and in the list for cancellation.
        String responseKey = teamService.getTeamMember(organization.organizationId, this);
        requestToOrganizationMap.put(responseKey, organization);
        responseKeysArray.add(responseKey);
    }

    private void cancelAllRequests(){
        if (responseKeysArray != null && responseKeysArray.size() > 0 && teamService != null){
            for(String key : responseKeysArray){
                teamService.cancelRequestTag(key);
            }
            // Clears the tags but leaves requestToOrganizationMap alone; getTeamMembers replaces
            // the map on the next run.
            responseKeysArray.clear();
        }
    }

    private void pushTeamOverviewDetailActivity(MainOptionItem mainOptionItem) {

        // Skips header rows, whose id is -1. If no admin team matches the id, nothing is started.
        if (mainOptionItem.id > 0) {

            for (int j = 0; j < adminOrganizations.size(); j++) {
                if (adminOrganizations.get(j).organizationId == mainOptionItem.id){
                    selectedTeam = adminOrganizations.get(j);
                    Intent i = new Intent(getContext(), TeamOverviewDetailActivity.class);
                    i.putExtra("user", user);
                    i.putExtra("team", adminOrganizations.get(j));
                    startActivityForResult(i, TeamOverviewActivity.OPEN_OVERVIEW_DETAIL);
                }
            }
        }
    }

    private void pushTeamCreateDetailActivity() {
        Intent i = new Intent(getContext(), TeamCreateDetailActivity.class);
        i.putExtra("user", user);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever came back, including a null Intent, the adapter is rebuilt at the end of this
        // branch.
        if (requestCode == TeamOverviewActivity.OPEN_OVERVIEW_DETAIL){

            if (data != null && data.hasExtra("team")){
                Organization team = data.getParcelableExtra("team");

                for (int i = 0; i < mainOptionItemArrayList.size(); i++){

                    if (mainOptionItemArrayList.get(i).id == team.organizationId){

                        String memberSubString = " User";
                        // Singular unless more than one member: a memberSize of 3 gives "3 Users",
                        // and 1 gives "1 User".
                        if (team.memberSize > 1){
                            memberSubString = " Users";
                        }

                        mainOptionItemArrayList.get(i).imageUrl = team.logo;
                        mainOptionItemArrayList.get(i).title = team.name;
                        mainOptionItemArrayList.get(i).subtitle = team.memberSize + memberSubString;
                    }
                }
                for (int i = 0; i < adminOrganizations.size(); i++){
                    if (adminOrganizations.get(i).organizationId == team.organizationId){
                        // The stored admin team is replaced as well, so a later click passes the
                        // edited team to the detail screen.
                        adminOrganizations.set(i, team);
                    }
                }

            } else if (data != null && data.hasExtra("deleted_team")){
                Organization team = data.getParcelableExtra("deleted_team");

                // Walks backwards so that removing an entry does not shift the next unchecked
                // index and cause a match to be skipped.
                for (int i = mainOptionItemArrayList.size() - 1; i >= 0; i--){

                    if (mainOptionItemArrayList.get(i).id == team.organizationId){
                        mainOptionItemArrayList.remove(i);
                    }
                }

                for (int i = adminOrganizations.size() - 1; i >= 0; i--){
                    if (adminOrganizations.get(i).organizationId == team.organizationId){
                        adminOrganizations.remove(i);
                    }
                }
            }

            mainOrganizationListView.setAdapter(new MainPaymentMethodsAdapter(getContext(), mainOptionItemArrayList));
            mainOrganizationListView.refreshDrawableState();
        }
    }

    @Override
    public void apiTeamService_getTeamMemberSuccess(String requestKey, ArrayList<User> members) {

        // Responses are counted in arrival order, and rows are appended in that order;
        // setListAdapter's sort later puts them in a stable order.
        adminTeamsIncrement++;
        String memberSubString = " User";
        if (members.size() > 1){
            memberSubString = " Users";
        }

        mainOptionItemArrayList.add(new MainOptionItem(requestToOrganizationMap.get(requestKey).name,
                members.size() + memberSubString,
                requestToOrganizationMap.get(requestKey).logo,
                MainOptionItem.MainOptionItemType.AdminTeam,
                requestToOrganizationMap.get(requestKey).organizationId));

        for (int i = 0; i < adminOrganizations.size(); i++){
            if (adminOrganizations.get(i).organizationId == requestToOrganizationMap.get(requestKey).organizationId){
                // Keeps the stored team's memberSize in step with the fetched list, so the detail
                // screen receives the current count.
                adminOrganizations.get(i).memberSize = members.size();
            }
        }

        // The last expected response (increment reaching adminTeamsCount) hides loading, resets
        // the counter and builds the full list with headers and user teams.
        if (adminTeamsCount <= adminTeamsIncrement) {
            showRefreshing(false);
            adminTeamsIncrement = 0;
            setListAdapter();
        }
    }

    @Override
    public void apiTeamService_getTeamMemberFailed(String requestKey, int code, String message, String detail) {
        cancelAllRequests();
        showRefreshing(false);
        // Without an attached activity, neither strings nor a dialog can be produced, so only
        // cleanup happens.
        if (getActivity() == null) {
            return;
        }
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showRefreshing(true);
                // The retry reruns the whole fetch, which clears the list and issues a new request
                // for every admin team.
                getTeamMembers();
            }
        });
        String dMessage = getString(R.string.TeamOverview_member_getTeamMemberFailed);
        new ApiErrorDialogUtil((GenericActivity) getActivity(), code, message, detail, dMessage, null, null, retryButton);
    }

    public void showRefreshing(boolean refreshing){

        // The host activity is cast to GenericActivity, so this fragment relies on being attached
        // to one. When detached it does nothing.
        if (getActivity() != null) {

            if (refreshing) {
                ((GenericActivity) getActivity()).showLoadingScreen();
            }
            else {
                ((GenericActivity) getActivity()).hideLoadingScreen(false);
            }
        }
    }

}
