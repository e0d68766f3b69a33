/*
 * Shows the signed-in user's accepted or pending plans in a list ordered by organization. On
 * create it asks the user service for the member, then asks the team service for the plans of each
 * of the member's organizations, keeping each returned request key in a list until its callback
 * arrives. Once that list is empty, whether the requests succeeded or failed, the loading screen
 * is hidden and the list is bound. Team plans replace member plans with the same plan and
 * organization ids, and plans with a parent are dropped. Only organization admins can open a
 * plan's detail screen, and an OK result from that screen reloads everything.
 */
package prilatia.net.optixapp.activities.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.MemberPlansAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.FullsizeMessageFragment;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

import timber.log.Timber;

public class PlanActivity extends SimpleActiveBookingActivity implements APIUserService.APIUserService_GetMember, APITeamService.APITeamService_getTeamPlans {

    private ListView plansListView;
    private APIUserService userService;
    private APITeamService teamService;
    private User user;
    /**
     * Rebuilt on every bind from organizationsList so the adapter can look up each plan's
     * organization by id.
     */
    private HashMap<Integer,Organization> idToOrgHashMap;
    private FullsizeMessageFragment fullsizeMessage;

    /**
     * Keys of team-plan requests still awaiting a callback; the list is shown only once this is
     * empty.
     */
    private ArrayList<String> teamPlanRequestList = new ArrayList<String>();
    /**
     * Replaced on each member load, then merged with team plans as their callbacks arrive.
     */
    private ArrayList<MemberPlan> planList = new ArrayList<MemberPlan>();
    private ArrayList<Organization> organizationsList = new ArrayList<Organization>();

    /**
     * Builds an Intent that starts this Activity
     * @param context the calling Context of the Activity
     */
    public static Intent getStartingIntent(Context context) {
        return new Intent(context, PlanActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);

        userService = new APIUserService(this);
        teamService = new APITeamService(this);


        user = APIAuthService.getAuthenticatedUser(this);



        plansListView = (ListView) this.findViewById(R.id.plans_list_view);

        // Lets the bottom sheet account for the scrollable plans list.
        getBottomSheetDelegate().setSheetOffsetForScrollableElement(plansListView);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.plan_toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.Plan_toolbar);
        }

        //fetch the full screen message fragment
        fullsizeMessage = (FullsizeMessageFragment)getSupportFragmentManager().findFragmentById(R.id.fullsize_message_fragment);
        //make sure it is hidden by default
        if(fullsizeMessage.getView() != null){
            // Hidden until setMemberPlan finds no plans to show.
            fullsizeMessage.getView().setVisibility(View.GONE);
        }
        refreshPlansList();



    }

    /**
     * Does nothing if the services or the authenticated user are missing; otherwise the member
     * callback drives the rest of the load.
     */
    private void refreshPlansList(){
        if(userService != null && user != null){
            userService.getMember(this);
            showLoadingScreen();
        }
    }

    /**
     * Passes false as the third argument to PlanDetailActivity.start; the OK result it returns is
     * handled in onActivityResult.
     */
    public void pushToNextActivity(MemberPlan plan){
        PlanDetailActivity.start(this, plan, false);

    }


    /**
     * With no plans, shows the full-size no-plan message instead of binding the list.
     */
    public void setMemberPlan() {
        if (this.planList.size() == 0){
            if(fullsizeMessage.getView() != null){

                fullsizeMessage.getView().setVisibility(View.VISIBLE);
                fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_PLAN);
            }

        }else {


            // Ascending by organization id, so plans of orgId 3 come before orgId 7 because 3 - 7
            // = -4.
            Collections.sort(planList, new Comparator<MemberPlan>() {
                @Override
                public int compare(MemberPlan lhs, MemberPlan rhs) {

                    return lhs.orgId - rhs.orgId;
                }
            });

            idToOrgHashMap = null;

            // A fresh map each bind, so organizations from an earlier load do not linger.
            idToOrgHashMap = new HashMap<Integer, Organization>();

            if(organizationsList != null && organizationsList.size() > 0){

                for(int i = 0; i < organizationsList.size(); i++){
                    Organization currOrg = organizationsList.get(i);
                    idToOrgHashMap.put(new Integer(currOrg.organizationId), currOrg);
                }
            }

            if (plansListView != null) {
                // The adapter gets the plans, the id-to-organization map and the user's image
                // path.
                final MemberPlansAdapter adapter = new MemberPlansAdapter(PlanActivity.this, this.planList, idToOrgHashMap, user.imagePath);
                plansListView.setAdapter(adapter);
                plansListView.refreshDrawableState();

                plansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows are read from the adapter's displayObjects, so only rows holding a
                        // MemberPlan react to a tap.
                        final Object displayObject = adapter.displayObjects.get(position);
                        if(displayObject instanceof MemberPlan){

                            // isPlanAdmin is set in the team-plans callback from the
                            // organization's admin flag.
                            boolean isPlanAdmin = ((MemberPlan) displayObject).isPlanAdmin;
                            if(isPlanAdmin){
                                PlanActivity.this.pushToNextActivity(((MemberPlan) displayObject));
                            }else{
                                Toast.makeText(PlanActivity.this, "Only plans admins can see plan details", Toast.LENGTH_LONG).show();
                            }



                        }

                    }
                });
            }
        }
    }



    @Override
    public void apiUserService_GetMemberSuccess(Member member) {

        // Keeps only plans whose status is accepted or pending.
        planList = new ArrayList<MemberPlan>();
        for(MemberPlan plan: member.memberPlanArrayList){
            if(plan.status==MemberPlan.MEMBERPLAN_ACCEPTED || plan.status==MemberPlan.MEMBERPLAN_PENDING){
                planList.add(plan);
            }
        }
        organizationsList = member.organizationArrayList;

        // Fires one team-plans request per organization; the returned key identifies the callback
        // that answers it.
        for(int i = 0; i < member.organizationArrayList.size(); i++){

            String currTeamRequest = teamService.getTeamPlans(member.organizationArrayList.get(i).organizationId, this);
            teamPlanRequestList.add(currTeamRequest);
        }

        // With no organizations there is nothing to wait for, so the list is bound at once.
        if(teamPlanRequestList.size() == 0){
            hideLoadingScreen(false);
            setMemberPlan();
        }
    }

    @Override
    public void apiUserService_GetMemberFailed(int statusCode, String responseDescription, String errorMessage) {
        // Still binds, so the user sees whatever plans are already held, or the no-plan message.
        hideLoadingScreen(false);
        this.setMemberPlan();
    }

    @Override
    public void APITeamService_getTeamPlansSuccess(String requestKey, ArrayList<MemberPlan> resultPlan) {

        // Removes this request's key whether or not the plan merge below succeeds.
        if(teamPlanRequestList.contains(requestKey)){
            teamPlanRequestList.remove(requestKey);
        }

        for(MemberPlan plan: resultPlan){


            // Index of a held plan with both the same planId and the same orgId, or -1 when none
            // matches.
            int existingIndex = -1;
            for(int i = 0; i < planList.size(); i++){

                if(plan.planId == planList.get(i).planId){

                    if(plan.orgId == planList.get(i).orgId){

                        existingIndex = i;
                    }
                }
            }

            // True only if an organization with the plan's orgId has admin "1", since that match
            // breaks out of the loop; any other organization resets the flag to false, and an
            // empty organization list leaves it unchanged.
            for(Organization org : organizationsList){
                if(org.organizationId == plan.orgId){
                    if(org.admin.equals("1")){
                        plan.isPlanAdmin = true;
                        break;
                    }
                }
                plan.isPlanAdmin = false;
            }

            // A matching held plan is overwritten by the team version, so its admin flag is kept;
            // a new plan is appended.
            if(plan.status == MemberPlan.MEMBERPLAN_ACCEPTED || plan.status==MemberPlan.MEMBERPLAN_PENDING) {
                if (existingIndex > -1) {
                    planList.set(existingIndex, plan);
                } else {
                    this.planList.add(plan);
                }
            }

        }

        // Drops every plan with a parentId other than -1; the i-- rechecks the shifted slot, so
        // for [A(-1), B(5), C(-1)] B is removed and C is still checked.
        for(int i = 0; i < planList.size(); i++){
            if(planList.get(i).parentId != -1) {
                this.planList.remove(planList.get(i));
                i--;
            }
        }

        // Binds only after the last outstanding team request has answered.
        if(teamPlanRequestList.size() == 0){
            hideLoadingScreen(false);
            setMemberPlan();
        }
    }

    @Override
    public void APITeamService_getTeamPlansFailed(String requestKey, int statusCode, String responseDescription, String errorMessage) {
        // A failed request still clears its key so the list can be bound from the plans already
        // gathered.
        if(teamPlanRequestList.contains(requestKey)){
            teamPlanRequestList.remove(requestKey);
        }
        Timber.i("teamPlanRequestList failed: " + statusCode + " : " + responseDescription + " : " + errorMessage);
        if(teamPlanRequestList.size() == 0){
            hideLoadingScreen(false);
            setMemberPlan();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the plan detail screen triggers a reload; other results and
        // request codes are ignored.
        if(requestCode == PlanDetailActivity.REQUEST_CODE_PLAN_DETAIL_ACTIVITY){

            if(resultCode == Activity.RESULT_OK){

                refreshPlansList();
            }
        }
    }
}
