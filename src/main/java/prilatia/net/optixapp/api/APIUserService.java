/*
 * Wraps the app's user, member, invoice, plan, terms and favourite-workspace REST calls on top of
 * the shared APIService. Each request method fills a parameter map, asks APIService.requestJson to
 * send it with this object as the listener, and stores a CallerItem pairing a string tag with the
 * caller's delegate in the static APIService.requestCallers map, keyed by the returned request
 * code. When APIService later calls apiResponse or apiError with that code, the tag decides how
 * the JSON is parsed into data models and which delegate method runs, and the map entry is then
 * removed. A tag written by a request method has to match a branch string in both dispatchers, or
 * the reply is dropped without any callback.
 */
package prilatia.net.optixapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.dataModels.UserStatus;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.InvoiceListFragment;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * Acts as the single APIResponse listener for every request it sends. Requests are told apart only
 * by the request code and the tag stored for it in APIService.requestCallers.
 */
public class APIUserService implements APIResponse {

    /**
     * Used to reach the APIService singleton, the member id from APIAuthService and
     * SharedPreferences.
     */
    private final Context context;
    /**
     * Obtained once in the constructor. getVenueId is read again on every request that sends
     * venue_id, so a venue change made through the manager is picked up by later calls.
     */
    private final VenueManager venueManager;

    public APIUserService(Context context) {
        super();
        this.context = context;
        // The factory's singleton is resolved here with the given context, so every method of this
        // instance shares that one manager.
        this.venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }


    /**
     * Chooses between the member and organization invoice endpoints in getUserInvoices and
     * getUserInvoiceDetail. It is handed back with the invoice list so the caller knows which kind
     * it received.
     */
    public enum InvoiceType {
        Member, Organization
    }

    /**
     * Delegate for searchMembers. It receives users parsed from the members endpoint, or a failure
     * with the error code, message and the errorParams string that apiError passes as statusCode.
     */
    public interface APIUserService_SearchMembers extends APIGenericDelegate {
        void apiUserService_SearchMembersSuccess(ArrayList<User> userArrayList);

        void apiUserService_SearchMembersFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for searchUserByEmail. It gets the same User parsing as a member search, because
     * apiResponse handles both tags in one branch.
     */
    public interface APIUserService_SearchUsers extends APIGenericDelegate {
        void apiUserService_SearchUsersSuccess(ArrayList<User> userArrayList);

        void apiUserService_SearchUsersFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for getUserStatusByEmail. Any field missing from the lookup reply arrives as -1, or
     * as false for the terms flag.
     */
    public interface APIUserService_GetUserStatusByEmail extends APIGenericDelegate {
        void apiUserService_GetUserStatusByEmailSuccess(UserStatus userStatus);

        void apiUserService_GetUserStatusByEmailFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for getMember. Success carries a Member built from the response object and the
     * current venue id.
     */
    public interface APIUserService_GetMember extends APIGenericDelegate {
        void apiUserService_GetMemberSuccess(Member member);

        void apiUserService_GetMemberFailed(int error, String errorString, String statusCode);
    }


    /**
     * Delegate for getUserInvoices. Success carries the invoices sorted by due timestamp, latest
     * first, together with the InvoiceType derived from the request tag.
     */
    public interface APIUserService_GetUserInvoices extends APIGenericDelegate {
        void apiUserService_GetUserInvoicesSuccess(ArrayList<Invoice> invoiceArrayList, InvoiceType invoiceType);

        void apiUserService_GetUserInvoicesFailed(int error, String errorString, String statusCode);
    }


    /**
     * Delegate for getUserOrganizations. When the request was made with isAdmin set, the list
     * holds only organizations whose admin value equals "1".
     */
    public interface APIUserService_GetUserOrganizations extends APIGenericDelegate {
        void apiUserService_GetUserOrganizationsSuccess(ArrayList<Organization> invitationArrayList);

        void apiUserService_GetUserOrganizationsFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for getUserInvoiceDetail. Success is called only when the response contains an
     * "invoice" object; if it is missing, the JSONException routes the request to the failure
     * method.
     */
    public interface APIUserService_GetUserInvoiceDetail extends APIGenericDelegate {
        void apiUserService_GetUserInvoiceDetailSuccess(DetailInvoice invoice);

        void apiUserService_GetUserInvoiceDetailFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for getPublicUserDetail. The success argument is null whenever
     * parseVerifyEmailResponse cannot build a profile, so implementations must handle null on the
     * success path.
     */
    public interface APIUserService_GetPublicUserInvoiceDetail extends APIGenericDelegate {
        void apiUserService_GetPublicUserInvoiceDetailSuccess(UserDetail user);

        void apiUserService_GetPublicUserInvoiceDetailFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for resetPassword. Success carries no data; any reply that reaches apiResponse with
     * this tag counts as success.
     */
    public interface APIUserService_ResetPassword extends APIGenericDelegate {
        void apiUserService_ResetPasswordSuccess();

        void apiUserService_ResetPasswordFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for updateMember. Success carries the Member rebuilt from the server's response,
     * not from the values that were sent.
     */
    public interface APIUserService_UpdateMember extends APIGenericDelegate {
        void apiUserService_UpdateMemberSuccess(Member member);

        void apiUserService_UpdateMemberFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for getMemberPlanList. A reply without a "plans" array still ends in success, with
     * an empty list.
     */
    public interface APIUserService_GetMemberPlanList extends APIGenericDelegate {
        void apiUserService_GetMemberPlanListSuccess(ArrayList<MemberPlan> memberPlanArrayList);

        void apiUserService_GetMemberPlanListFailed(int error, String errorString, String statusCode);
    }


    /**
     * Delegate for getMemberPlanPrice. Success normally carries the quoted Invoice; a response
     * without an "invoice" object goes to the failure method instead.
     */
    public interface APIUserService_GetMemberPlanPrice extends APIGenericDelegate {
        void apiUserService_GetMemberPlanPriceSuccess(Invoice invoice);

        void apiUserService_GetMemberPlanPriceFailed(int error, String errorString, String statusCode);
    }


    /**
     * Delegate for acceptPlan. No payload is parsed on success.
     */
    public interface APIUserService_AcceptPlan extends APIGenericDelegate {
        void apiUserService_AcceptPlanSuccess();

        void apiUserService_AcceptPlanFailed(int error, String errorString, String statusCode);
    }


    /**
     * Delegate for declinePlan. No payload is parsed on success.
     */
    public interface APIUserService_DeclinePlan extends APIGenericDelegate {
        void apiUserService_DeclinePlanSuccess();

        void apiUserService_DeclinePlanFailed(int error, String errorString, String statusCode);
    }



    /**
     * Delegate for subscribeToPlan. Unlike the price quote, a missing or JSON-null "invoice" still
     * reports success, with a null Invoice.
     */
    public interface APIUserService_SubscribeToPlan extends APIGenericDelegate {
        void apiUserService_SubscribeToPlanSuccess(Invoice invoice);

        void apiUserService_SubscribeToPlanFailed(int error, String errorString, String statusCode);
    }


    /**
     * Delegate for activatePlan. apiResponse always passes true on success and reads nothing from
     * the reply.
     */
    public interface APIUserService_ActivatePlan extends APIGenericDelegate {
        void apiUserService_ActivatePlanSuccess(Boolean isDeactivable);

        void apiUserService_ActivatePlanFailed(int error, String errorString, String statusCode);
    }



    /**
     * Delegate for addFavouriteWorkspace. Success carries no data.
     */
    public interface APIUserService_AddFavouriteWorkspace extends APIGenericDelegate {
        void apiUserService_AddFavouriteWorkspaceSuccess();

        void apiUserService_AddFavouriteWorkspaceFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for deleteFavouriteWorkspace. Success carries no data.
     */
    public interface APIUserService_DeleteFavouriteWorkspace extends APIGenericDelegate {
        void apiUserService_DeleteFavouriteWorkspaceSuccess();

        void apiUserService_DeleteFavouriteWorkspaceFailed(int error, String errorString, String statusCode);
    }

    /**
     * Delegate for getFavouriteWorkspaces. Success carries one Workspace per entry of the
     * "favourites" array, or an empty list when that array is absent.
     */
    public interface APIUserService_GetFavouriteWorkspace extends APIGenericDelegate {
        void apiUserService_GetFavouriteWorkspaceSuccess(ArrayList<Workspace> workspaceArrayList);

        void apiUserService_GetFavouriteWorkspaceFailed(int error, String errorString, String statusCode);
    }


    /**
     * Delegate for agreeWithTermsAndConditions. Success carries no data.
     */
    public interface APIUserService_AgreeTos extends APIGenericDelegate {
        void apiUserService_AgreeTosSuccess();

        void apiUserService_AgreeTosFailed(int error, String errorString, String statusCode);
    }





    /**
     * Sends a member search for the current venue with status "1". Only one search stays live at a
     * time: the previous search's request is cancelled and its caller entry dropped first, so a
     * stale reply cannot reach the delegate after a newer query has been typed.
     */
    public void searchMembers(String string, APIUserService_SearchMembers userService_searchMembers) {
        // The tag field is not cleared when a reply arrives. The next search therefore passes an
        // already-answered code to cancelRequest and removes a map entry that apiResponse has
        // already removed.
        if (currentSearchMembersRequestTag != null) {
            APIService.getInstance(context).cancelRequest(currentSearchMembersRequestTag);
            APIService.requestCallers.remove(currentSearchMembersRequestTag);
            currentSearchMembersRequestTag = null;
        }

        // venue_id and status are sent as strings, and search carries the raw query text as given.
        Map<String, Object> params = new HashMap<>();
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        params.put("search", string);
        params.put("status", "1");

        // The request code is stored both in the field, for later cancellation, and as the map key
        // below.
        currentSearchMembersRequestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "members/", params, this, context);

        CallerItem callerItem = new CallerItem("searchMembers", userService_searchMembers);

        // The entry must be in the map by the time APIService calls back, because apiResponse and
        // apiError ignore a code that has no entry.
        APIService.requestCallers.put(currentSearchMembersRequestTag, callerItem);
    }

    /**
     * Looks up users by email address across the users endpoint, with no venue filter. The
     * "searchUsers" tag shares User parsing with member search.
     */
    public void searchUserByEmail(String email, APIUserService_SearchUsers user_searchUsers) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "users/", params, this, context);

        CallerItem callerItem = new CallerItem("searchUsers", user_searchUsers);

        APIService.requestCallers.put(requestCode, callerItem);
    }




    /**
     * Posts the email and current venue id to the mobile lookup endpoint. The reply is read as
     * account ids, statuses and a terms flag in the getUserStatusByEmail branch of apiResponse.
     */
    public void getUserStatusByEmail(String email, APIUserService_GetUserStatusByEmail getUserStatusByEmail) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "members/mobile/lookup/", params, this, context);

        CallerItem callerItem = new CallerItem("getUserStatusByEmail", getUserStatusByEmail);

        APIService.requestCallers.put(requestCode, callerItem);
    }



    /**
     * Fetches member or organization invoices for the given id and returns the request code, so
     * the caller can pass it to cancelRequestTag. The id is sent as member_id or org_id depending
     * on invoiceType, and the tag chosen here later tells apiResponse which InvoiceType to report.
     */
    public String getUserInvoices(int id, APIUserService_GetUserInvoices user_getUserInvoices, InvoiceType invoiceType, InvoiceListFragment.InvoiceFilterMode invoiceFilterMode) {

        String tag;
        Map<String, Object> params = new HashMap<>();
        String url;

        // Any InvoiceType other than Member takes the organization path. With only two constants,
        // that means Organization.
        if (invoiceType == InvoiceType.Member) {
            params.put("member_id", String.valueOf(id));
            url = "members/invoices/get/";
            tag = "getUserMemberInvoice";
        } else {
            params.put("org_id", String.valueOf(id));
            url = "organizations/invoices/get/";
            tag = "getUserOrganizationInvoice";
        }

        // Paid sends status 2 and Unpaid sends status 1, both as integers. Any other filter mode
        // sends no status, so the server's unfiltered list is requested.
        if (invoiceFilterMode == InvoiceListFragment.InvoiceFilterMode.Paid) {
            params.put("status", 2);
        } else if (invoiceFilterMode == InvoiceListFragment.InvoiceFilterMode.Unpaid) {
            params.put("status", 1);
        }

        // venue_id is added after the branches, so it is sent for both invoice types and every
        // filter mode.
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);

        CallerItem callerItem = new CallerItem(tag, user_getUserInvoices);

        APIService.requestCallers.put(requestCode, callerItem);

        // The returned code is the same key used in requestCallers, so cancelling it through
        // cancelRequestTag also drops the delegate.
        return requestCode;
    }


    /**
     * Requests the signed-in member's record, with the same URL and scope as getMember, and
     * reports only its organizations. The isAdmin flag changes only the tag, and apiResponse uses
     * that tag to keep just the organizations whose admin value is "1".
     */
    public String getUserOrganizations(boolean isAdmin, APIUserService_GetUserOrganizations user_getUserOrganizations) {
        String request_url = "members/get/:id/";
        // The ":id" placeholder is replaced with the member id from APIAuthService. For a member
        // id of 42 the URL becomes "members/get/42/".
        String request_id = String.valueOf(APIAuthService.getMemberId(context));
        String url = request_url.replace(":id", request_id);

        Map<String, Object> params = new HashMap<>();

        // The scope string asks for the membership status, plans, organizations and plan usage in
        // one reply. Member's constructor parses it the same way here and in getMember.
        params.put("scope", "membership_status,member_plans,organizations,plan_usage");

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);

        CallerItem callerItem;
        // The two tags share one parsing branch and one failure branch in the dispatchers. They
        // differ only in the admin filter.
        if( isAdmin )
            callerItem = new CallerItem("getManagedUserOrganizations", user_getUserOrganizations);
        else
            callerItem = new CallerItem("getUserOrganizations", user_getUserOrganizations);
        APIService.requestCallers.put(requestCode, callerItem);
        return requestCode;
    }


    /**
     * Fetches one invoice's details. The id is embedded in the path rather than sent as a
     * parameter, so params is null. For id 7 and a Member invoice the URL is
     * "members/invoices/details/7/".
     */
    public void getUserInvoiceDetail(int id, InvoiceType invoiceType, APIUserService_GetUserInvoiceDetail user_getUserInvoiceDetail) {

        String url;
        if (invoiceType == InvoiceType.Member) {
            url = "members/invoices/details/" + id + "/";
        } else {
            url = "organizations/invoices/details/" + id + "/";
        }

        String requestCode = APIService.getInstance(context)
                .requestJson(APIService.HttpMethod.GET, url, null, this, context);

        CallerItem callerItem = new CallerItem("getUserInvoiceDetail", user_getUserInvoiceDetail);

        APIService.requestCallers.put(requestCode, callerItem);
    }

    /**
     * Cancels the network request for a code returned by one of the code-returning methods and
     * drops its caller entry, so neither delegate method will run for it. A null code is ignored.
     */
    public void cancelRequestTag(String inRequestCode) {

        if (inRequestCode != null) {
            APIService.getInstance(context).cancelRequest(inRequestCode);
            APIService.requestCallers.remove(inRequestCode);
        }
    }

    /**
     * Fetches a user's public profile with the full and organizations scopes encoded in the URL
     * query string, which is why no parameter map is passed.
     */
    public void getPublicUserDetail(int userId, APIUserService_GetPublicUserInvoiceDetail user_getPublicUserInvoiceDetail) {

        String url = "users/get/" + userId + "/?scope=full,organizations";

        String requestCode = APIService.getInstance(context)
                .requestJson(APIService.HttpMethod.GET, url, null, this, context);

        CallerItem callerItem = new CallerItem("getPublicUserDetail", user_getPublicUserInvoiceDetail);

        APIService.requestCallers.put(requestCode, callerItem);
    }

    /**
     * Posts the current and new password. The tag "resetUserPassword" differs from the method name
     * and is the string both dispatchers test.
     */
    public void resetPassword(String old_password, String new_password, APIUserService_ResetPassword user_resetPassword) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", old_password);
        params.put("new_password", new_password);
        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/password/change/", params, this, context);
        CallerItem callerItem = new CallerItem("resetUserPassword", user_resetPassword);
        APIService.requestCallers.put(requestCode, callerItem);
    }


    /**
     * Fetches the signed-in member's record and returns the request code for cancellation. The
     * member id is read from APIAuthService at call time, not passed in.
     */
    public String getMember(APIUserService_GetMember apiUserService_getMember) {
        String request_url = "members/get/:id/";
        String request_id = String.valueOf(APIAuthService.getMemberId(context));
        String url = request_url.replace(":id", request_id);

        Map<String, Object> params = new HashMap<>();

        params.put("scope", "membership_status,member_plans,organizations,plan_usage");

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);
        CallerItem callerItem = new CallerItem("getMember", apiUserService_getMember);
        APIService.requestCallers.put(requestCode, callerItem);
        return requestCode;
    }


    /**
     * Updates selected member settings. A negative status, anonymity or list_on_directory value
     * leaves that field out of the request, so -1 means "unchanged". member_id and the three
     * settings go as integers, and venue_id goes as a string.
     */
    public void updateMember(int member_id, int status, int anonymity, int list_on_directory,  APIUserService_UpdateMember apiUserService_updateMember) {

        Map<String, Object> params = new HashMap<>();

        params.put("member_id", member_id);
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));

        // Zero passes the check, so 0 is a real value that is sent, and only values below zero are
        // omitted.
        if (status > -1) {
            params.put("status", status);
        }

        if (anonymity > -1) {
            params.put("anonymous", anonymity);
            // The local anonymity preference is written before the request is sent and regardless
            // of its outcome, so it can differ from the server if the update later fails.
            SharedPreferences sharedpreferences =  context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
            SharedPreferences.Editor authEditor = sharedpreferences.edit();
            // Stores false when anonymity is 1 and true for any other non-negative value. For
            // example, 0 stores true and 2 also stores true.
            authEditor.putBoolean("auth_anonymity", anonymity == 1 ? false : true);
            authEditor.apply();
        }

        if (list_on_directory > -1) {
            params.put("list_on_directory", list_on_directory);
        }

        // The path has no trailing slash, unlike the other endpoints in this class.
        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "members/update", params, this, context);

        CallerItem callerItem = new CallerItem("updateMember", apiUserService_updateMember);

        APIService.requestCallers.put(requestCode, callerItem);
    }


    /**
     * Lists the plans for the given member. member_id is sent as an integer, and no venue id is
     * added.
     */
    public void getMemberPlanList(int member_id, APIUserService_GetMemberPlanList apiUserService_getMemberPlanList) {

        Map<String, Object> params = new HashMap<>();

        params.put("member_id", member_id);

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "plans/members/get/", params, this, context);

        CallerItem callerItem = new CallerItem("getMemberPlanList", apiUserService_getMemberPlanList);

        APIService.requestCallers.put(requestCode, callerItem);
    }



    /**
     * Asks the server to price a plan for a date range. start_date and end_date are passed through
     * as given, with no formatting or checking here.
     */
    public void getMemberPlanPrice(int member_id, int member_plan_id, String start_date, @Nullable String end_date,  APIUserService_GetMemberPlanPrice apiUserService_getMemberPlanPrice) {

        Map<String, Object> params = new HashMap<>();

        params.put("member_id", member_id);
        params.put("plan_id", member_plan_id);
        params.put("start_date", start_date);

        // A null end date is sent as no_end true with no end_date key. A real end date sends both
        // end_date and no_end false, so the server always receives no_end.
        if( end_date == null ) {
            params.put("no_end", true);
        } else {
            params.put("end_date", end_date);
            params.put("no_end", false);
        }

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/getPrice/", params, this, context);

        CallerItem callerItem = new CallerItem("getMemberPlanPrice", apiUserService_getMemberPlanPrice);

        APIService.requestCallers.put(requestCode, callerItem);
    }


    /**
     * Accepts a plan for a member; the delegate comes first in this signature, unlike most methods
     * here.
     */
    public void acceptPlan(APIUserService_AcceptPlan apiUserService_acceptPlan, int plan_id, int member_id) {

        Map<String, Object> params = new HashMap<>();

        params.put("plan_id", plan_id);
        params.put("member_id", member_id);

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/accept/", params, this, context);

        CallerItem callerItem = new CallerItem("acceptPlan", apiUserService_acceptPlan);

        APIService.requestCallers.put(requestCode, callerItem);
    }


    /**
     * Declines a plan for a member, with the same parameters and argument order as acceptPlan.
     */
    public void declinePlan(APIUserService_DeclinePlan apiUserService_declinePlan, int plan_id, int member_id) {

        Map<String, Object> params = new HashMap<>();

        params.put("plan_id", plan_id);
        params.put("member_id", member_id);

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/decline/", params, this, context);

        CallerItem callerItem = new CallerItem("declinePlan", apiUserService_declinePlan);

        APIService.requestCallers.put(requestCode, callerItem);
    }


    /**
     * Subscribes the member to a plan through the self-subscribe endpoint. The parameters and
     * end-date handling match getMemberPlanPrice, but the reply's invoice is optional on success.
     */
    public void subscribeToPlan(int member_id, int plan_id, String start_date, @Nullable String end_date, APIUserService_SubscribeToPlan apiUserService_subscribeToPlan) {

        Map<String, Object> params = new HashMap<>();

        params.put("member_id", member_id);
        params.put("plan_id", plan_id);
        params.put("start_date", start_date);

        // As in getMemberPlanPrice, a null end date becomes an open-ended subscription through
        // no_end true.
        if( end_date == null ) {
            params.put("no_end", true);
        } else {
            params.put("end_date", end_date);
            params.put("no_end", false);
        }


        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/selfSubscribe/", params, this, context);

        CallerItem callerItem = new CallerItem("subscribeToPlan", apiUserService_subscribeToPlan);

        APIService.requestCallers.put(requestCode, callerItem);
    }


    /**
     * Posts the plan and member ids to the activate endpoint. The success callback does not depend
     * on the reply body.
     */
    public void activatePlan(int plan_id, int member_id, APIUserService_ActivatePlan apiUserService_activatePlan) {

        Map<String, Object> params = new HashMap<>();
        params.put("plan_id", plan_id);
        params.put("member_id", member_id);

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/activate/", params, this, context);

        CallerItem callerItem = new CallerItem("activatePlan", apiUserService_activatePlan);

        APIService.requestCallers.put(requestCode, callerItem);
    }







    /**
     * Adds a workspace to the user's favourites, sending the id as a string. The tag
     * "addFavouriteWorkspace" is the string both dispatchers test for this request.
     */
    public void addFavouriteWorkspace(int ws_id, APIUserService_AddFavouriteWorkspace apiUserService_addFavouriteWorkspace) {

        Map<String, Object> params = new HashMap<>();

        params.put("ws_id", String.valueOf(ws_id));

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/favourites/add/", params, this, context);

        CallerItem callerItem = new CallerItem("addFavouriteWorkspace", apiUserService_addFavouriteWorkspace);

        APIService.requestCallers.put(requestCode, callerItem);
    }


    /**
     * Removes a workspace from the user's favourites, using the tag "deleteFavouriteWorkspace" in
     * both dispatchers.
     */
    public void deleteFavouriteWorkspace(int ws_id, APIUserService_DeleteFavouriteWorkspace apiUserService_deleteFavouriteWorkspace) {

        Map<String, Object> params = new HashMap<>();

        params.put("ws_id", String.valueOf(ws_id));

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/favourites/delete/", params, this, context);

        CallerItem callerItem = new CallerItem("deleteFavouriteWorkspace", apiUserService_deleteFavouriteWorkspace);

        APIService.requestCallers.put(requestCode, callerItem);
    }


    /**
     * Fetches the user's own record scoped to favourites and returns the request code so a pending
     * load can be cancelled.
     */
    public String getFavouriteWorkspaces(APIUserService_GetFavouriteWorkspace apiUserService_getFavouriteWorkspace) {

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "users/me/?scope=favourites", null, this, context);

        CallerItem callerItem = new CallerItem("getFavouriteWorkspace", apiUserService_getFavouriteWorkspace);

        APIService.requestCallers.put(requestCode, callerItem);

        return requestCode;
    }


    /**
     * Records the user's acceptance of the terms, sending a "source" parameter built from
     * "Android-" plus the literal version string below.
     */
    public void agreeWithTermsAndConditions(APIUserService_AgreeTos apiUserService_agreeTos) {

        Map<String, Object> params = new HashMap<>();

        String app_verison = "5.7.2 (53)";

        // The literal is non-empty, so with this value the source parameter is always sent.
        if( app_verison != null && app_verison.compareTo("") != 0 ) {
            params.put("source", "Android-" + app_verison);
        }

        String requestCode = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/agreeTOS/", params, this, context);

        CallerItem callerItem = new CallerItem("agreeTos", apiUserService_agreeTos);

        APIService.requestCallers.put(requestCode, callerItem);
    }



    /**
     * Looks up the caller for a finished request and parses the body according to its tag. Every
     * parsing branch reads the "response" key first. A JSONException at any step is turned into a
     * failure callback through apiError, and the entry is removed afterwards in all cases. Codes
     * with no entry, such as a cancelled search, are ignored.
     */
    @Override
    public void apiResponse(JSONObject response, String requestCode) {

        CallerItem callerItem = APIService.requestCallers.get(requestCode);

        if (callerItem != null) {

            String requestTag = callerItem.requestTag;

            try {
                JSONArray jsonArray;
                // Member search and email search share one parser. The tag is tested again after
                // the loop to choose which delegate type to cast to.
                if ( (requestTag.compareTo("searchMembers") == 0) ||
                        (requestTag.compareTo("searchUsers") == 0)) {

                    ArrayList<User> userArrayList = new ArrayList<>();
                    jsonArray = response.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject userObject = jsonArray.getJSONObject(i);

                        // getInt throws when user_id is missing or not a number, which aborts the
                        // whole list and sends the caller a failure with code -10.
                        int userId = userObject.getInt("user_id");

                        User user = new User(userId);

                        // optString returns the text "null" for a JSON null value, so first and
                        // last names are turned into empty strings. The remaining text fields keep
                        // whatever optString returns, including "" for a missing key.
                        user.firstname = userObject.optString("name");
                        if( user.firstname.compareTo("null") == 0)
                            user.firstname = "";
                        user.lastname = userObject.optString("surname");
                        if( user.lastname.compareTo("null") == 0)
                            user.lastname = "";
                        user.email = userObject.optString("email");
                        user.title = userObject.optString("title");
                        user.city = userObject.optString("city");
                        user.country = userObject.optString("country");
                        user.imagePath = userObject.optString("image");
                        user.imageLgPath = userObject.optString("large_image");
                        // A missing status becomes 0 through optInt's default.
                        user.status = userObject.optInt("status");

                        userArrayList.add(user);
                    }

                    if (requestTag.compareTo("searchMembers") == 0) {

                        APIUserService_SearchMembers apiUserService_searchMembers = (APIUserService_SearchMembers) callerItem.caller;

                        apiUserService_searchMembers.apiUserService_SearchMembersSuccess(userArrayList);
                    } else {

                        APIUserService_SearchUsers apiUserService_searchUsers = (APIUserService_SearchUsers) callerItem.caller;

                        apiUserService_searchUsers.apiUserService_SearchUsersSuccess(userArrayList);
                    }
                } else if ( requestTag.compareTo("getUserStatusByEmail") == 0) {

                    // The response must be an object; each missing field gets -1, or false for
                    // user_terms_ok, so the delegate can tell "absent" from a real zero id.
                    APIUserService_GetUserStatusByEmail getUserStatusByEmail = (APIUserService_GetUserStatusByEmail) callerItem.caller;

                    UserStatus userStatus = new UserStatus();

                    JSONObject responseObj = response.getJSONObject("response");

                    userStatus.userId = responseObj.optInt("user_account", -1);
                    userStatus.memberId = responseObj.optInt("member_account", -1);
                    userStatus.userStatus = responseObj.optInt("user_status", -1);
                    userStatus.memberStatus = responseObj.optInt("member_status", -1);
                    userStatus.userTermsOk = responseObj.optBoolean("user_terms_ok", false);

                    getUserStatusByEmail.apiUserService_GetUserStatusByEmailSuccess(userStatus);
                } else if (requestTag.compareTo("addUserFavourites") != 0 &&
                        requestTag.compareTo("deleteUserFavourites") != 0) {

                    // The invoice list is read from response.invoices. A missing object or array
                    // throws and becomes a failure callback.
                    if ((requestTag.compareTo("getUserOrganizationInvoice") == 0) || requestTag.compareTo("getUserMemberInvoice") == 0) {

                        ArrayList<Invoice> invoiceArrayList = new ArrayList<Invoice>();
                        JSONObject jsonObject = response.getJSONObject("response");

                        jsonArray = jsonObject.getJSONArray("invoices");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject userJson = jsonArray.getJSONObject(i);
                            Invoice invoice = new Invoice(userJson);
                            invoiceArrayList.add(invoice);
                        }

                        // Sorts with o2 compared to o1, giving descending due timestamps.
                        // Timestamps 100, 300 and 200 come out as 300, 200, 100, so the latest due
                        // invoice is first.
                        Collections.sort(invoiceArrayList, new Comparator<Invoice>() {
                            public int compare(Invoice o1, Invoice o2) {
                                return Integer.valueOf(o2.dueTimestamp).compareTo(o1.dueTimestamp);
                            }
                        });

                        APIUserService_GetUserInvoices user_getUserInvoices = (APIUserService_GetUserInvoices) callerItem.caller;

                        // The InvoiceType is recovered from the tag, not from the response. Member
                        // is the default, and only the organization tag changes it.
                        InvoiceType invoiceType = InvoiceType.Member;
                        if (requestTag.compareTo("getUserOrganizationInvoice") == 0) {
                            invoiceType = InvoiceType.Organization;
                        }
                        user_getUserInvoices.apiUserService_GetUserInvoicesSuccess(invoiceArrayList, invoiceType);
                    } else if (requestTag.compareTo("getUserInvoiceDetail") == 0) {

                        JSONObject jsonObject = response.getJSONObject("response");

                        // getJSONObject throws if "invoice" is absent or not an object, so a reply
                        // without it reaches the delegate's failure method through the catch
                        // below.
                        JSONObject jsoninvoiceObject = jsonObject.getJSONObject("invoice");

                        if (jsoninvoiceObject != null) {

                            DetailInvoice detailInvoice = new DetailInvoice(jsoninvoiceObject);

                            APIUserService_GetUserInvoiceDetail user_getUserInvoiceDetail = (APIUserService_GetUserInvoiceDetail)callerItem.caller;
                            user_getUserInvoiceDetail.apiUserService_GetUserInvoiceDetailSuccess(detailInvoice);
                        }
                    } else if (requestTag.compareTo("getUserOrganizations") == 0 || requestTag.compareTo("getManagedUserOrganizations") == 0) {

                        // Both organization tags parse the full member record and then copy its
                        // organizations, filtering only for the managed tag.
                        ArrayList<Organization> parsedOrganizationList = new ArrayList<Organization>();

                        JSONObject jsonObject = response.getJSONObject("response");

                        // Member is built with the venue id current at reply time, not at request
                        // time.
                        Member member = new Member(jsonObject, venueManager.getVenueId());

                        for( Organization organization : member.organizationArrayList) {

                            // For the managed tag an organization is kept only when its admin
                            // field equals the string "1". Every other organization passes
                            // unfiltered.
                            if( requestTag.compareTo("getManagedUserOrganizations") == 0 ) {
                                if( organization.admin.equals("1")) {
                                    parsedOrganizationList.add(organization);

                                }
                            } else {
                                parsedOrganizationList.add(organization);
                            }
                        }

                        APIUserService_GetUserOrganizations apiUserService_getUserOrganizations = (APIUserService_GetUserOrganizations)callerItem.caller;
                        apiUserService_getUserOrganizations.apiUserService_GetUserOrganizationsSuccess(parsedOrganizationList);

                    } else if (requestTag.compareTo("getPublicUserDetail") == 0) {

                        JSONObject jsonObject = response.getJSONObject("response");

                        if (jsonObject != null) {

                            APIUserService_GetPublicUserInvoiceDetail user_getPublicUserInvoiceDetail = (APIUserService_GetPublicUserInvoiceDetail)callerItem.caller;

                            // The parser returns null on any problem, and that null is still
                            // passed to the success callback rather than to the failure one.
                            UserDetail userDetail = parseVerifyEmailResponse(jsonObject);
                            user_getPublicUserInvoiceDetail.apiUserService_GetPublicUserInvoiceDetailSuccess(userDetail);
                        }
                    } else if (requestTag.compareTo("resetUserPassword") == 0) {

                        APIUserService_ResetPassword user_resetPassword = (APIUserService_ResetPassword)callerItem.caller;
                        user_resetPassword.apiUserService_ResetPasswordSuccess();
                    } else if (requestTag.compareTo("getMember") == 0) {

                        // getMember and updateMember both build a Member from the response object
                        // with the current venue id.
                        APIUserService_GetMember apiUserService_getMember = (APIUserService_GetMember)callerItem.caller;
                        JSONObject jsonObject = response.getJSONObject("response");

                        apiUserService_getMember.apiUserService_GetMemberSuccess(new Member(jsonObject, venueManager.getVenueId()));
                    } else if (requestTag.compareTo("updateMember") == 0) {

                        APIUserService_UpdateMember apiUserService_updateMember = (APIUserService_UpdateMember)callerItem.caller;

                        JSONObject jsonObject = response.getJSONObject("response");

                        apiUserService_updateMember.apiUserService_UpdateMemberSuccess(new Member(jsonObject, venueManager.getVenueId()));
                    } else if (requestTag.compareTo("getMemberPlanList") == 0) {

                        APIUserService_GetMemberPlanList apiUserService_getMemberPlanList = (APIUserService_GetMemberPlanList)callerItem.caller;
                        JSONObject jsonObject = response.getJSONObject("response");

                        // optJSONArray yields null when "plans" is missing or not an array. The
                        // guard below then leaves the list empty and success is still reported.
                        jsonArray = jsonObject.optJSONArray("plans");

                        ArrayList<MemberPlan> memberPlanList = new ArrayList<>();

                        if( jsonArray != null && jsonArray.length() > 0 ) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonMemberPlanObject = jsonArray.optJSONObject(i);
                                memberPlanList.add(new MemberPlan(jsonMemberPlanObject));
                            }
                        }
                        apiUserService_getMemberPlanList.apiUserService_GetMemberPlanListSuccess(memberPlanList);

                    } else if (requestTag.compareTo("getMemberPlanPrice") == 0) {

                        APIUserService_GetMemberPlanPrice apiUserService_getMemberPlanPrice = (APIUserService_GetMemberPlanPrice) callerItem.caller;

                        JSONObject jsonObject = response.getJSONObject("response");
                        Invoice invoice = null;
                        if (jsonObject != null) {
                            // Unlike the subscribe branch, getJSONObject throws here when
                            // "invoice" is missing, so a price reply without an invoice becomes a
                            // failure callback.
                            JSONObject jsonInvoiceObject = jsonObject.getJSONObject("invoice");
                            if (jsonInvoiceObject != null) {
                                invoice = new Invoice(jsonInvoiceObject);
                            }
                        }
                        apiUserService_getMemberPlanPrice.apiUserService_GetMemberPlanPriceSuccess(invoice);
                    } else if (requestTag.compareTo("acceptPlan") == 0) {

                        APIUserService_AcceptPlan apiUserService_acceptPlan = (APIUserService_AcceptPlan) callerItem.caller;
                        apiUserService_acceptPlan.apiUserService_AcceptPlanSuccess();
                    } else if (requestTag.compareTo("declinePlan") == 0) {

                        APIUserService_DeclinePlan apiUserService_declinePlan = (APIUserService_DeclinePlan) callerItem.caller;
                        apiUserService_declinePlan.apiUserService_DeclinePlanSuccess();
                    } else if (requestTag.compareTo("subscribeToPlan") == 0) {

                        APIUserService_SubscribeToPlan apiUserService_subscribeToPlan = (APIUserService_SubscribeToPlan) callerItem.caller;

                        JSONObject jsonObject = response.getJSONObject("response");
                        Invoice invoice = null;
                        // has and isNull are checked first so that a missing or JSON-null invoice
                        // gives a null Invoice on the success path instead of an exception.
                        if( jsonObject != null && jsonObject.has("invoice") && !jsonObject.isNull("invoice")) {
                            JSONObject jsonInvoiceObject = jsonObject.getJSONObject("invoice");
                            if (jsonInvoiceObject != null) {
                                invoice = new Invoice(jsonInvoiceObject);
                            }
                        }
                        apiUserService_subscribeToPlan.apiUserService_SubscribeToPlanSuccess(invoice);

                    } else if (requestTag.compareTo("activatePlan") == 0) {

                        APIUserService_ActivatePlan apiUserService_activatePlan = (APIUserService_ActivatePlan) callerItem.caller;
                        // Success always reports true; the reply body is not read for this tag.
                        apiUserService_activatePlan.apiUserService_ActivatePlanSuccess(true);

                    }  else if (requestTag.compareTo("addFavouriteWorkspace") == 0) {

                        APIUserService_AddFavouriteWorkspace apiUserService_addFavouriteWorkspace = (APIUserService_AddFavouriteWorkspace) callerItem.caller;

                        apiUserService_addFavouriteWorkspace.apiUserService_AddFavouriteWorkspaceSuccess();
                    } else if (requestTag.compareTo("deleteFavouriteWorkspace") == 0) {

                        APIUserService_DeleteFavouriteWorkspace apiUserService_deleteFavouriteWorkspace = (APIUserService_DeleteFavouriteWorkspace) callerItem.caller;

                        apiUserService_deleteFavouriteWorkspace.apiUserService_DeleteFavouriteWorkspaceSuccess();
                    } else if (requestTag.compareTo("getFavouriteWorkspace") == 0) {

                        APIUserService_GetFavouriteWorkspace apiUserService_getFavouriteWorkspace = (APIUserService_GetFavouriteWorkspace) callerItem.caller;

                        JSONObject jsonObject;
                        JSONArray jsonWorkspaceArray;

                        ArrayList<Workspace> workspaceArrayList = new ArrayList<>();

                        jsonObject = response.getJSONObject("response");

                        jsonWorkspaceArray = jsonObject.optJSONArray("favourites");
                        JSONObject jsonWorkspaceObj;
                        // The null check sits in the loop condition, so a missing "favourites"
                        // array produces zero iterations and an empty list.
                        for (int i = 0; jsonWorkspaceArray != null && i < jsonWorkspaceArray.length(); i++) {
                            jsonWorkspaceObj = jsonWorkspaceArray.optJSONObject(i);
                            workspaceArrayList.add(new Workspace(jsonWorkspaceObj));
                        }
                        apiUserService_getFavouriteWorkspace.apiUserService_GetFavouriteWorkspaceSuccess(workspaceArrayList);

                    } else if (requestTag.compareTo("agreeTos") == 0) {

                        APIUserService_AgreeTos apiUserService_agreeTos = (APIUserService_AgreeTos) callerItem.caller;
                        apiUserService_agreeTos.apiUserService_AgreeTosSuccess();

                    }
                }
            }
            catch (JSONException e) {
                // The entry still exists at this point, so apiError finds it and calls the tag's
                // failure method with -10, "Parse Result Error" and an empty third argument.
                // apiError then removes the entry.
                apiError(-10, "Parse Result Error", "", requestCode);
            }
            // Runs after both the success and the parse-failure paths. After a failure the entry
            // is already gone, so this remove changes nothing.
            APIService.requestCallers.remove(requestCode);
        }
    }

    /**
     * Routes a request failure to the failure method that matches the stored tag, passing
     * errorParams as the delegate's statusCode argument. It is called by APIService and by
     * apiResponse after a parse error.
     */
    @Override
    public void apiError(int error, String errorString, String errorParams, String requestCode) {

        // A code with no entry, for example one cancelled through cancelRequestTag or
        // searchMembers, produces no callback.
        CallerItem callerItem = APIService.requestCallers.get(requestCode);

        if (callerItem != null) {

            String tag = callerItem.requestTag;

            // Each tag written by a request method has its own branch here. A tag with no branch
            // gets no callback, but its entry is still removed below.
            if (tag.compareTo("searchMembers") == 0) {

                APIUserService_SearchMembers user_searchUsers= (APIUserService_SearchMembers) callerItem.caller;
                user_searchUsers.apiUserService_SearchMembersFailed(error, errorString, errorParams);

            } else if (tag.compareTo("searchUsers") == 0) {

                APIUserService_SearchUsers user_searchUsers= (APIUserService_SearchUsers) callerItem.caller;
                user_searchUsers.apiUserService_SearchUsersFailed(error, errorString, errorParams);

            } else if (tag.compareTo("getUserStatusByEmail") == 0) {

                APIUserService_GetUserStatusByEmail getUserStatusByEmail = (APIUserService_GetUserStatusByEmail) callerItem.caller;

                getUserStatusByEmail.apiUserService_GetUserStatusByEmailFailed(error, errorString, errorParams);

            } else if (tag.compareTo("getUserFavourites") == 0) {

                APIUserService_GetFavouriteWorkspace apiUserService_getFavouriteWorkspace = (APIUserService_GetFavouriteWorkspace) callerItem.caller;
                apiUserService_getFavouriteWorkspace.apiUserService_GetFavouriteWorkspaceFailed(error, errorString, errorParams);
            } else if (tag.compareTo("addUserFavourites") == 0) {

                APIUserService_AddFavouriteWorkspace apiUserService_addFavouriteWorkspace = (APIUserService_AddFavouriteWorkspace) callerItem.caller;
                apiUserService_addFavouriteWorkspace.apiUserService_AddFavouriteWorkspaceFailed(error, errorString, errorParams);

            } else if (tag.compareTo("deleteUserFavourites") == 0) {

                APIUserService_DeleteFavouriteWorkspace apiUserService_deleteFavouriteWorkspace = (APIUserService_DeleteFavouriteWorkspace) callerItem.caller;
                apiUserService_deleteFavouriteWorkspace.apiUserService_DeleteFavouriteWorkspaceFailed(error, errorString, errorParams);

            } else if ((tag.compareTo("getUserOrganizationInvoice") == 0) || tag.compareTo("getUserMemberInvoice") == 0) {

                APIUserService_GetUserInvoices user_getUserInvoices = (APIUserService_GetUserInvoices) callerItem.caller;
                user_getUserInvoices.apiUserService_GetUserInvoicesFailed(error, errorString, errorParams);

            } else if (tag.compareTo("getUserInvoiceDetail") == 0) {

                APIUserService_GetUserInvoiceDetail user_getUserInvoiceDetail = (APIUserService_GetUserInvoiceDetail) callerItem.caller;
                user_getUserInvoiceDetail.apiUserService_GetUserInvoiceDetailFailed(error, errorString, errorParams);

            } else if (tag.compareTo("getUserOrganizations") == 0 || tag.compareTo("getManagedUserOrganizations") == 0) {

                APIUserService_GetUserOrganizations apiUserService_getUserOrganizations = (APIUserService_GetUserOrganizations)callerItem.caller;
                apiUserService_getUserOrganizations.apiUserService_GetUserOrganizationsFailed(error, errorString, errorParams);

            } else if(tag.compareTo("getPublicUserDetail") == 0) {

                APIUserService_GetPublicUserInvoiceDetail user_getPublicUserInvoiceDetail = (APIUserService_GetPublicUserInvoiceDetail)callerItem.caller;
                user_getPublicUserInvoiceDetail.apiUserService_GetPublicUserInvoiceDetailFailed(error, errorString, errorParams);
            } else if(tag.compareTo("resetUserPassword") == 0) {

                APIUserService_ResetPassword user_resetPassword = (APIUserService_ResetPassword)callerItem.caller;
                user_resetPassword.apiUserService_ResetPasswordFailed(error, errorString, errorParams);
            } else if( tag.compareTo("getMember") == 0) {

                APIUserService_GetMember apiUserService_getMember = (APIUserService_GetMember)callerItem.caller;
                apiUserService_getMember.apiUserService_GetMemberFailed(error, errorString, errorParams);
            } else if( tag.compareTo("updateMember") == 0) {

                APIUserService_UpdateMember apiUserService_updateMember = (APIUserService_UpdateMember)callerItem.caller;
                apiUserService_updateMember.apiUserService_UpdateMemberFailed(error, errorString, errorParams);
            } else if( tag.compareTo("getMemberPlanList") == 0) {

                APIUserService_GetMemberPlanList apiUserService_getMemberPlanList = (APIUserService_GetMemberPlanList)callerItem.caller;
                apiUserService_getMemberPlanList.apiUserService_GetMemberPlanListFailed(error, errorString, errorParams);
            } else if( tag.compareTo("getMemberPlanPrice") == 0) {

                APIUserService_GetMemberPlanPrice apiUserService_getMemberPlanPrice = (APIUserService_GetMemberPlanPrice)callerItem.caller;
                apiUserService_getMemberPlanPrice.apiUserService_GetMemberPlanPriceFailed(error, errorString, errorParams);
            } else if( tag.compareTo("acceptPlan") == 0) {

                APIUserService_AcceptPlan apiUserService_acceptPlan = (APIUserService_AcceptPlan) callerItem.caller;
                apiUserService_acceptPlan.apiUserService_AcceptPlanFailed(error, errorString, errorParams);
            } else if( tag.compareTo("declinePlan") == 0) {

                APIUserService_DeclinePlan apiUserService_declinePlan = (APIUserService_DeclinePlan) callerItem.caller;
                apiUserService_declinePlan.apiUserService_DeclinePlanFailed(error, errorString, errorParams);
            } else if( tag.compareTo("subscribeToPlan") == 0) {

                APIUserService_SubscribeToPlan apiUserService_subscribeToPlan = (APIUserService_SubscribeToPlan) callerItem.caller;
                apiUserService_subscribeToPlan.apiUserService_SubscribeToPlanFailed(error, errorString, errorParams);
            } else if( tag.compareTo("activatePlan") == 0) {

                APIUserService_ActivatePlan apiUserService_activatePlan = (APIUserService_ActivatePlan) callerItem.caller;
                apiUserService_activatePlan.apiUserService_ActivatePlanFailed(error, errorString, errorParams);
            } else if( tag.compareTo("addFavouriteWorkspace") == 0) {

                APIUserService_AddFavouriteWorkspace apiUserService_addFavouriteWorkspace = (APIUserService_AddFavouriteWorkspace) callerItem.caller;
                apiUserService_addFavouriteWorkspace.apiUserService_AddFavouriteWorkspaceFailed(error, errorString, errorParams);
            } else if( tag.compareTo("deleteFavouriteWorkspace") == 0) {

                APIUserService_DeleteFavouriteWorkspace apiUserService_deleteFavouriteWorkspace = (APIUserService_DeleteFavouriteWorkspace) callerItem.caller;
                apiUserService_deleteFavouriteWorkspace.apiUserService_DeleteFavouriteWorkspaceFailed(error, errorString, errorParams);
            } else if( tag.compareTo("getFavouriteWorkspace") == 0) {

                APIUserService_GetFavouriteWorkspace apiUserService_getFavouriteWorkspace = (APIUserService_GetFavouriteWorkspace) callerItem.caller;
                apiUserService_getFavouriteWorkspace.apiUserService_GetFavouriteWorkspaceFailed(error, errorString, errorParams);
            } else if( tag.compareTo("agreeTos") == 0) {

                APIUserService_AgreeTos apiUserService_agreeTos = (APIUserService_AgreeTos) callerItem.caller;
                apiUserService_agreeTos.apiUserService_AgreeTosFailed(error, errorString, errorParams);
            }

            // The entry is removed whether or not a branch matched, so each request code notifies
            // its delegate at most once.
            APIService.requestCallers.remove(requestCode);
        }
    }


    /**
     * Builds a UserDetail from the public-user reply. Each string field is copied only when its
     * key is present, and the others keep the constructor's values. Returns null when user_id is
     * zero or negative, or when any exception occurs while reading.
     */
    private UserDetail parseVerifyEmailResponse(JSONObject response) {

        try {
            // getInt throws if user_id is missing or not numeric; the catch below turns that into
            // a null result.
            int userId = response.getInt("user_id");

            // A user_id of 0 or below skips all parsing and falls through to return null.
            if(userId > 0) {
                UserDetail userProfile = new UserDetail(userId);

                if (response.has("type_id")) {
                    userProfile.typeId = response.getString("type_id");
                }

                if (response.has("name")) {
                    userProfile.name = response.getString("name");
                }

                if (response.has("surname")) {
                    userProfile.surname = response.getString("surname");
                }

                if (response.has("title")) {
                    userProfile.title = response.getString("title");
                }

                if (response.has("profession")) {
                    userProfile.profession = response.getString("profession");
                }

                if (response.has("bio")) {
                    userProfile.bio = response.getString("bio");
                }

                if (response.has("skills")) {
                    userProfile.setSkills(response.getString("skills"));
                }

                if (response.has("company")) {
                    userProfile.company = response.getString("company");
                }

                if (response.has("password")) {
                    userProfile.password = response.getString("password");
                }

                if (response.has("dob")) {
                    userProfile.dob = response.getString("dob");
                }

                if (response.has("email")) {
                    userProfile.email = response.getString("email");
                }

                if (response.has("email_verified")) {
                    userProfile.emailVerified = response.getString("email_verified");
                }

                if (response.has("phone")) {
                    userProfile.phone = response.getString("phone");
                }

                if (response.has("mobile_verified")) {
                    userProfile.mobileVerified = response.getString("mobile_verified");
                }

                if (response.has("city")) {
                    userProfile.city = response.getString("city");
                }

                if (response.has("country")) {
                    userProfile.country = response.getString("country");
                }

                if (response.has("timezone")) {
                    userProfile.timezone = response.getString("timezone");
                }

                if (response.has("timezone_offset")) {
                    userProfile.timezoneOffset = response.getString("timezone_offset");
                }

                if (response.has("skype")) {
                    userProfile.skype = response.getString("skype");
                }

                if (response.has("twitter")) {
                    userProfile.twitter = response.getString("twitter");
                }

                if (response.has("linkedin")) {
                    userProfile.linkedin = response.getString("linkedin");
                }

                if (response.has("facebook")) {
                    userProfile.facebook = response.getString("facebook");
                }

                if (response.has("google")) {
                    userProfile.google = response.getString("google");
                }

                if (response.has("website")) {
                    userProfile.website = response.getString("website");
                }

                if (response.has("status")) {
                    userProfile.status = response.getString("status");
                }

                if (response.has("completeness")) {
                    userProfile.completeness = response.getString("completeness");
                }

                if (response.has("newsletter")) {
                    userProfile.newsletter = response.getString("newsletter");
                }

                if (response.has("promos")) {
                    userProfile.promos = response.getString("promos");
                }

                if (response.has("created")) {
                    userProfile.created = response.getString("created");
                }

                if (response.has("terms_version")) {
                    userProfile.termsVersion = response.getString("terms_version");
                }


                if (response.has("image")) {
                    userProfile.image = response.getString("image");
                }

                if (response.has("round_image")) {
                    userProfile.roundImage = response.getString("round_image");
                }

                if (response.has("large_image")) {
                    userProfile.largeImage = response.getString("large_image");
                }

                if (response.has("large_image_2x")) {
                    userProfile.largeImageTwoTimes = response.getString("large_image_2x");
                }

                if (response.has("xlarge_image")) {
                    userProfile.xlargeImage = response.getString("xlarge_image");
                }

                if (response.has("xlarge_image_2x")) {
                    userProfile.xlargeImageTwoTimes = response.getString("xlarge_image_2x");
                }


                // getJSONArray throws when "organizations" is missing, which discards the whole
                // profile and returns null, not a profile without teams.
                JSONArray teamsJSONArray = response.getJSONArray("organizations");
                // An empty organizations array leaves teams unset rather than assigning an empty
                // list.
                if( teamsJSONArray != null && teamsJSONArray.length() > 0) {
                    List<Organization> userTeams = new ArrayList<>(teamsJSONArray.length());
                    for (int loop = 0; loop < teamsJSONArray.length(); loop++) {
                        // Each organization is built from optJSONObject with the flag true. A
                        // non-object entry reaches the Organization constructor as null.
                        userTeams.add(new Organization(teamsJSONArray.optJSONObject(loop), true));
                    }
                    userProfile.teams = userTeams;
                }
                // Returns only when user_id was positive and every required read succeeded.
                return userProfile;
            }
        } catch (Exception e) {
            // Any exception, not only a JSONException, is logged at debug level and swallowed, so
            // the caller sees a null profile rather than an error.
            Log.d("Exception", e.toString());
        }

        // Reached for a non-positive user_id and after any caught exception.
        return null;
    }


    // searchMembers request tag
    private String currentSearchMembersRequestTag;

}
