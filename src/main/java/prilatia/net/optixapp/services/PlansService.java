/*
 * Counts the member's pending plans and stores that count. sync schedules a one-off run;
 * onStartJob fetches the member, whose callback drops declined plans and fires one team-plans
 * request per organisation, recording each request id. Each team-plans callback, success or
 * failure, removes its id, and once none remain the merged list is counted, an RxBus event is
 * sent, the count persisted and the job finished. The list fields carry state between these
 * callbacks within one run.
 */
package prilatia.net.optixapp.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.Events;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;

import timber.log.Timber;

public class PlansService extends JobService implements APIUserService.APIUserService_GetMember, APITeamService.APITeamService_getTeamPlans {

    /**
     * Kept so the asynchronous callbacks can call jobFinished.
     */
    private JobParameters params;
    static final int JOB_ID = 1006;

    private APITeamService teamService;
    private ArrayList<MemberPlan> planList = new ArrayList<>();
    private ArrayList<Organization> organizationsList = new ArrayList<>();
    private ArrayList<String> teamPlanRequestList = new ArrayList<>();

    public static void sync(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // Latency and deadline of 1 ms make the job run almost at once; reusing JOB_ID means a
        // later sync replaces a still-pending one.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, PlansService.class))
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build();
        js.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        params = jobParameters;
        checkUnreadPlans();
        // True keeps the job alive after returning, since the work finishes in callbacks that call
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the scheduler not to reschedule a stopped run.
        return false;
    }

    private void checkUnreadPlans() {
        APIAuthService.getAuthenticatedUser(this);
        teamService = new APITeamService(this);
        APIUserService apiUserService = new APIUserService(this);
        try {
            // Only an exception thrown synchronously ends the job here; an asynchronous failure
            // arrives through apiUserService_GetMemberFailed.
            apiUserService.getMember(this);
        } catch (Exception e) {
            Timber.e("Plan service get member error");
            jobFinished(params, false);
        }
    }

    public void saveUnreadPlans() {
        // Counts entries with status MEMBERPLAN_PENDING; two pending plans and one of another
        // status give 2.
        int unreadplans = 0;
        for (int i = 0; i < planList.size(); i++) {
            if (planList.get(i).status == MemberPlan.MEMBERPLAN_PENDING)
                unreadplans++;
        }
        RxBus.instance().send(Events.planNotification());
        PersistenceUtil.setUnreadPlansCount(this, unreadplans);
        jobFinished(params, false);
    }

    @Override
    public void apiUserService_GetMemberSuccess(Member member) {
        planList = member.memberPlanArrayList;
        for (int i = 0; i < planList.size(); i++) {
            if (planList.get(i).status == MemberPlan.MEMBERPLAN_DECLINED) {
                planList.remove(i);
                // Stepping back after a removal rechecks the element shifted into this index;
                // declined plans at 1 and 2 are both removed.
                i--;
            }
        }
        organizationsList = member.organizationArrayList;
        for (int i = 0; i < member.organizationArrayList.size(); i++) {
            // Each call returns a request id that the team-plans callbacks later match and remove.
            teamPlanRequestList.add(teamService.getTeamPlans(member.organizationArrayList.get(i).organizationId, this));
        }
        int size = teamPlanRequestList.size();
        // With no organisations no team callback will come, so the count is saved now.
        if (size == 0) {
            saveUnreadPlans();
        }
    }

    @Override
    public void apiUserService_GetMemberFailed(int errorType, String displayMessage, String debugMessage) {
        jobFinished(params, false);
    }

    @Override
    public void APITeamService_getTeamPlansSuccess(String requestId, ArrayList<MemberPlan> plansList) {
        if (teamPlanRequestList.contains(requestId))
            teamPlanRequestList.remove(requestId);
        for (MemberPlan memberPlan : plansList) {
            // Ends as the last index with the same planId and orgId, or -1 when none match.
            int matchCounter = -1;
            for (int i = 0; i < planList.size(); i++) {
                if (memberPlan.planId == planList.get(i).planId &&
                        memberPlan.orgId == planList.get(i).orgId) {
                    matchCounter = i;
                }
            }
            // True on the first organisation with this orgId and admin "1"; with an empty
            // organisation list the flag is left untouched.
            for (Organization organization : organizationsList) {
                if (organization.organizationId == memberPlan.orgId && organization.admin.equals("1")) {
                    memberPlan.isPlanAdmin = true;
                    break;
                } else {
                    memberPlan.isPlanAdmin = false;
                }
            }
            // A declined team plan neither replaces nor is added, so a matching entry already in
            // the list stays.
            if (memberPlan.status != MemberPlan.MEMBERPLAN_DECLINED) {
                if (matchCounter > -1) {
                    planList.set(matchCounter, memberPlan);
                } else {
                    planList.add(memberPlan);
                }
            }
        }
        for (int i = 0; i < planList.size(); i++) {
            // Any entry with a parentId other than -1 is removed, from the whole merged list,
            // after each team response.
            if (planList.get(i).parentId != -1) {
                planList.remove(planList.get(i));
                i--;
            }
        }
        // Counting waits until the last outstanding request has answered.
        int size = teamPlanRequestList.size();
        if (size == 0) {
            saveUnreadPlans();
        }
    }

    @Override
    public void APITeamService_getTeamPlansFailed(String requestId, int errorType, String displayMessage, String debugMessage) {
        // A failed request also clears its id so the job can still finish; that organisation's
        // plans are just left out.
        if (teamPlanRequestList.contains(requestId))
            teamPlanRequestList.remove(requestId);
        int size = teamPlanRequestList.size();
        if (size == 0) {
            saveUnreadPlans();
        }
    }
}
