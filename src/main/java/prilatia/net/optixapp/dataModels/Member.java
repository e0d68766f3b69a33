/*
 * Builds a member's view for one venue from a JSON object: plans filtered to that venue, all
 * listed organizations, and four onboarding flags. onBoardingDone combines those flags into a
 * single answer.
 */
package prilatia.net.optixapp.dataModels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.teams.model.Organization;

public class Member {

    /**
     * These are the member status codes compared against status. They are static but not final.
     */
    public static int ACTIVE_MEMBER = 1, PENDING_MEMBER = 2, LEADING_MEMBER = 5; //status
    public int status, paymentMethodExempt = 0, anonymousTracking = 0, listOnDirectory = 0;
    public boolean requiresUserPayment = false, requiresTeamPayment = false, requiresPlan = false, requiresUserDetail = false;
    public ArrayList<MemberPlan> memberPlanArrayList;
    public ArrayList<Organization> organizationArrayList;

    public Member(JSONObject jsonObject, int venueId) {
        // A missing status key defaults to 1, which matches ACTIVE_MEMBER.
        status = jsonObject.optInt("status", 1);
        paymentMethodExempt = jsonObject.optInt("payment_method_exempt", 0);
        anonymousTracking = jsonObject.optInt("anonymous", 0);
        listOnDirectory = jsonObject.optInt("list_on_directory", 0);

        // The list is always created, so a missing or empty plans array leaves it empty rather
        // than null.
        JSONArray jsonArray = jsonObject.optJSONArray("plans");
        memberPlanArrayList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                MemberPlan plan = new MemberPlan(itemJsonObject);
                // A plan is kept only when its venueId equals the venueId argument. The entry
                // added is a second MemberPlan built from the same JSON.
                if (plan.venueId == venueId) memberPlanArrayList.add(new MemberPlan(itemJsonObject));
            }
        }

        jsonArray = jsonObject.optJSONArray("organizations");
        organizationArrayList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                // Organizations are not filtered by venue; every entry in the array is added.
                organizationArrayList.add(new Organization(itemJsonObject, true));
            }
        }

        // When membership_status is absent, all four flags stay false, so onBoardingDone returns
        // true.
        JSONObject membershipStatus = jsonObject.optJSONObject("membership_status");
        if (membershipStatus != null) {
            requiresUserPayment = membershipStatus.optBoolean("missing_payment", false);
            requiresTeamPayment = membershipStatus.optBoolean("missing_team_payment", false);
            requiresPlan = membershipStatus.optBoolean("missing_plan", false);
            requiresUserDetail = membershipStatus.optBoolean("missing_required_property", false);
        }
    }

    /**
     * Returns true only when none of the four flags is set. For example, missing_plan true alone
     * makes it return false.
     */
    public boolean onBoardingDone() {
        return !requiresPlan && !requiresTeamPayment && !requiresUserDetail && !requiresUserPayment;
    }

}
