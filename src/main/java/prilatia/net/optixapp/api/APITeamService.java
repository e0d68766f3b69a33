/*
 * Sends organization (team) requests to the backend through APIService and routes each reply back
 * to the delegate interface of the operation that started it. Each service method builds a
 * parameter map, calls requestJson with this object as the response listener, and stores a
 * CallerItem (operation tag plus delegate) under the returned request key in the static
 * APIService.requestCallers map. When a reply or error arrives, apiResponse or apiError looks that
 * key up, branches on the tag, casts the stored caller to the matching interface, and then drops
 * the entry. The current venue id from VenueManager is sent with create, invite and plan requests,
 * and it also filters the plans that are returned.
 */
package prilatia.net.optixapp.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * Implements APIResponse so that requestJson can call back into apiResponse and apiError with the
 * request key as the requester argument.
 */
public class APITeamService implements APIResponse {

    /**
     * Static, so every instance shares it; it is written only in the createTeam success branch,
     * with the organization parsed from that reply, just before the delegate is notified.
     */
    public static Organization team;
    /**
     * Resolved once in the constructor; getVenueId() supplies the venue for create, invite and
     * plan requests, and for the filter in parseGetTeamPlans.
     */
    private final VenueManager venueManager;

    //Delegates Interface
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface APITeamService_addTeam extends APIGenericDelegate {
        void apiTeamService_addTeamSuccess(Organization team);
        void apiTeamService_addTeamFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_deleteTeam extends APIGenericDelegate {
        void apiTeamService_deleteTeamSuccess();
        void apiTeamService_deleteTeamFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_updateTeam extends APIGenericDelegate {
        void apiTeamService_updateTeamSuccess();
        void apiTeamService_updateTeamFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_setTeamLogo extends APIGenericDelegate {
        void apiTeamService_setTeamLogoSuccess(String logoPath);
        void apiTeamService_setTeamLogoFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_addTeamMember extends APIGenericDelegate {
        void apiTeamService_addTeamMemberSuccess();
        void apiTeamService_addTeamMemberFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_getTeamMember extends APIGenericDelegate {
        /**
         * The requester argument is the same key that getTeamMember returned, so a screen with
         * several pending lookups can tell which one finished.
         */
        void apiTeamService_getTeamMemberSuccess(String requester, ArrayList<User> members);
        void apiTeamService_getTeamMemberFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_removeTeamMember extends APIGenericDelegate {
        void apiTeamService_removeTeamMemberSuccess(String requester);
        void apiTeamService_removeTeamMemberFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_setTeamAdmin extends APIGenericDelegate {
        void APITeamService_setTeamAdminSuccess(String requester);
        void APITeamService_setTeamAdminFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_revokeTeamAdmin extends APIGenericDelegate {
        void APITeamService_revokeTeamAdminSuccess(String requester);
        void APITeamService_revokeTeamAdminFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_getTeamPlans extends APIGenericDelegate {
        /**
         * The list holds only plans whose venue matches the current venue; parseGetTeamPlans drops
         * the rest before this is called.
         */
        void APITeamService_getTeamPlansSuccess(String requester, ArrayList<MemberPlan> members);
        void APITeamService_getTeamPlansFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_acceptTeamPlan extends APIGenericDelegate {
        void APITeamService_acceptTeamPlanSuccess();
        void APITeamService_acceptTeamPlanFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    public interface APITeamService_declineTeamPlan extends APIGenericDelegate {
        void APITeamService_declineTeamPlanSuccess();
        void APITeamService_declineTeamPlanFailed(String requester, int errorCode, String errorMessage, String popupMessage);
    }

    /**
     * Records request keys started through this instance. getTeamMember, getTeamPlans,
     * acceptTeamPlan and declineTeamPlan register only in the shared APIService.requestCallers
     * map, which is the map both callbacks read.
     */
    private HashMap<String, CallerItem> callerItems;
    private final Context context;

    /**
     * The context is kept for APIService.getInstance, and in setTeamLogo to decide whether the
     * request can be posted to the UI thread.
     */
    public APITeamService(Context context) {
        this.context = context;
        this.callerItems = new HashMap<>();

        // Initialize venue manager
        venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    //Services
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void addTeam(String name, User admin, APITeamService_addTeam caller) {

        //admin user parameter...
        Map<String, Object> adminParam = new HashMap<String, Object>();
        // admin is dereferenced directly, so it must be non-null; its first and last names are
        // sent under the keys name and surname inside a nested admin object.
        adminParam.put("email", admin.email);
        adminParam.put("name", admin.firstname);
        adminParam.put("surname", admin.lastname);

        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("venue_id", venueManager.getVenueId());
        params.put("admin", adminParam);

        String endPoint = "venues/organizations/create/";
        // Passing this as the listener routes the reply to apiResponse or apiError; the returned
        // key is what ties that reply back to the CallerItem below.
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params, this, context);

        // The tag must match the literal that apiResponse and apiError test for. Without the
        // requestCallers entry, both callbacks find no item and the reply is silently dropped.
        CallerItem item = new CallerItem("createTeam", caller);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    public void deleteTeam(int team_id, APITeamService_deleteTeam caller) {

        Map<String, Object> params = new HashMap<>();
        // Identifies the organization by the id passed in as team_id; no other field is sent.
        params.put("org_id", team_id);

        String endPoint = "organizations/delete/";
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params, this, context);

        CallerItem item = new CallerItem("deleteTeam", caller);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    public void updateTeam( int team_id, String name, String description, String address1, String address2,
                            String city, String postcode, String country, String vat,
                            String website, String twitter, String industry, List<String> specialties, String headquarterCity,
                            APITeamService_updateTeam caller) {

        // org_id and name are always sent, even when name is null; every other field is optional.
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", team_id);
        params.put("name", name);

        // Each optional field is added only when AppUtil.isNullSupportEmptyString returns false
        // for it, so left-out fields are absent from the request rather than sent blank. Several
        // parameters go out under different keys: description as profile, address1 as address, vat
        // as tax_number and headquarterCity as hq_city.
        if (!AppUtil.isNullSupportEmptyString(description)) params.put("profile", description);

        if (!AppUtil.isNullSupportEmptyString( address1 )) params.put("address", address1);

        if (!AppUtil.isNullSupportEmptyString( address2 )) params.put("address2", address2);
        if (!AppUtil.isNullSupportEmptyString( city)) params.put("city", city);

        if (!AppUtil.isNullSupportEmptyString( postcode)) params.put("postcode", postcode);
        if (!AppUtil.isNullSupportEmptyString( country)) params.put("country", country);

        if (!AppUtil.isNullSupportEmptyString( vat)) params.put("tax_number", vat);
        if (!AppUtil.isNullSupportEmptyString( website)) params.put("website", website);
        if (!AppUtil.isNullSupportEmptyString( twitter)) params.put("twitter", twitter);
        if (!AppUtil.isNullSupportEmptyString( industry)) params.put("industry", industry);
        if (!AppUtil.isNullSupportEmptyString( headquarterCity)) params.put("hq_city", headquarterCity);

        // Joins the list with commas, so ["Design", "Legal"] becomes "Design,Legal". An empty list
        // sends specialties as "", while a null list leaves the key out. Because the first-item
        // test checks whether the text so far is empty, a leading "" item is absorbed: ["",
        // "Legal"] gives "Legal".
        if (specialties != null) {
            String tempSpecialties = "";
            for (String specialty : specialties) {
                if (tempSpecialties.isEmpty()) {
                    tempSpecialties = tempSpecialties.concat(specialty);
                } else {
                    tempSpecialties = tempSpecialties.concat("," + specialty);
                }
            }
            params.put("specialties", tempSpecialties);
        }

        String endPoint = "organizations/update/";
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params,this, context);

        CallerItem item = new CallerItem("updateTeam", caller);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    /**
     * Compression and Base64 encoding run off the calling thread through AsyncTask.execute. The
     * request itself is issued on the UI thread when the context is an Activity, and otherwise
     * directly from the background thread. The method returns before the request exists, so it has
     * no key to return.
     */
    public void setTeamLogo(final int team_id, final Bitmap image, final APITeamService_setTeamLogo caller) {

        // Inside the anonymous Runnables this refers to the Runnable, so the service is captured
        // here to serve as the response listener.
        final APITeamService service = this;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, and Bitmap.compress ignores the quality argument for it, so the
                // 50 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 50, baos);

                byte[] byteImage = baos.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks, and the server receives the
                // string in that form under the key file.
                final String byteStr = Base64.encodeToString(byteImage, Base64.DEFAULT);

                // Only an Activity offers runOnUiThread; any other Context falls through to the
                // else branch and issues the same request from the worker thread.
                if (APITeamService.this.context instanceof Activity) {
                    ((Activity)APITeamService.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Object> params = new HashMap<>();
                            params.put("org_id", team_id);
                            params.put("file", byteStr);

                            String endPoint = "organizations/upload/logo/";
                            String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params,service, context);

                            // Registration happens only when this Runnable runs, so a reply can be
                            // matched only after the UI thread has processed it.
                            CallerItem item = new CallerItem("setTeamLogo", caller);
                            APIService.requestCallers.put(requestKey, item);
                            callerItems.put(requestKey, item);
                        }
                    });
                } else {
                    // Same request and registration as the UI-thread branch, here performed on the
                    // AsyncTask worker thread.
                    Map<String, Object> params = new HashMap<>();
                    params.put("org_id", team_id);
                    params.put("file", byteStr);

                    String endPoint = "organizations/upload/logo/";
                    String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params,service, context);

                    CallerItem item = new CallerItem("setTeamLogo", caller);
                    APIService.requestCallers.put(requestKey, item);
                    callerItems.put(requestKey, item);
                }
            }
        });
    }

    /**
     * Each Participant is read as a User, and each becomes one map in the users array. A positive
     * userId sends user_id with registered true; a userId of 0 or below sends registered false and
     * no id, for example a guest known only by email. Null or empty names, email and image are
     * left out of that user's map.
     */
    public void addTeamMember(int orgId, ArrayList<Participant> users, APITeamService_addTeamMember caller) {

        //Create users array
        ArrayList<Map<String, Object>> userArray = new ArrayList<>();

        for( int i = 0; i < users.size(); i++ ) {

            User user = users.get(i);
            Map<String, Object> userItem = new HashMap<>();

            if (user.userId > 0) {
                userItem.put("user_id", user.userId);
                userItem.put("registered", true);
            } else {
                userItem.put("registered", false);
            }

            if (user.firstname != null && !user.firstname.equals("")) userItem.put("name", user.firstname);
            if (user.lastname != null && !user.lastname.equals("")) userItem.put("surname", user.lastname);
            if (user.email != null && !user.email.equals("")) userItem.put("email", user.email);
            // The large image path is what gets sent under the key image.
            if (user.imageLgPath != null && !user.imageLgPath.equals("")) userItem.put("image", user.imageLgPath);

            userArray.add(userItem);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        params.put("venue_id", venueManager.getVenueId());
        // The list is sent as an Object[] of maps; an empty users list still sends the request
        // with an empty array.
        params.put("users", userArray.toArray());

        String endPoint = "organizations/people/invite/";
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params,this, context);

        CallerItem item = new CallerItem("addTeamMember", caller);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    /**
     * Takes the membership record id, which getTeamMember stores as User.peopleId from people_id,
     * not the user id.
     */
    public void removeTeamMember(int peopleId, APITeamService_removeTeamMember caller) {
        Map<String, Object> params = new HashMap<>();
        params.put("people_id", peopleId);

        String endPoint = "organizations/people/delete/";
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params, this, context);

        CallerItem item = new CallerItem("removeTeamMember", caller);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    /**
     * Returns the request key so the caller can pass it to cancelRequestTag or match it against
     * the requester in the success callback.
     */
    public String getTeamMember(int orgId, APITeamService_getTeamMember caller) {

        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);

        String endPoint = "organizations/people/organization/";
        // A GET request; org_id travels in the parameter map just as it does for the POST calls.
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, endPoint, params,this, context);

        CallerItem item = new CallerItem("getTeamMember", caller);
        APIService.requestCallers.put(requestKey, item);

        return requestKey;

    }

    /**
     * Grants admin rights to userId within orgId; revokeTeamAdmin below sends the same two ids to
     * the revoke endpoint.
     */
    public void setTeamAdmin(int orgId, int userId, APITeamService_setTeamAdmin caller) {
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        params.put("user_id", userId);

        String endPoint = "organizations/admins/add/";
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params, this, context);

        CallerItem item = new CallerItem("setTeamAdmin", caller);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    /**
     * Reports back through the revokeTeamAdmin delegate, which receives the request key on both
     * success and failure.
     */
    public void revokeTeamAdmin(int orgId, int userId, APITeamService_revokeTeamAdmin caller) {
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        params.put("user_id", userId);

        String endPoint = "organizations/admins/revoke/";
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params, this, context);

        CallerItem item = new CallerItem("revokeTeamAdmin", caller);
        APIService.requestCallers.put(requestKey, item);
        callerItems.put(requestKey, item);
    }

    /**
     * The organization id goes into the path rather than the parameters, so orgId 42 gives
     * "organizations/get/42/". The scope asks for both plans and plan_usage, and the key is
     * returned so the request can be cancelled.
     */
    public String getTeamPlans(int orgId, APITeamService_getTeamPlans caller) {

        String endPoint = "organizations/get/:id/".replace(":id", orgId+"");

        Map<String, Object> params = new HashMap<>();
        params.put("scope", "plans,plan_usage");
        params.put("venue_id", venueManager.getVenueId());

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, endPoint, params, this, context);

        CallerItem item = new CallerItem("getTeamPlans", caller);
        APIService.requestCallers.put(requestKey, item);

        return requestKey;

    }

    /**
     * Sends the plan and organization ids to the accept endpoint. declineTeamPlan below is
     * identical apart from its endpoint and tag, and neither returns its key.
     */
    public void acceptTeamPlan(int orgId, int planId, APITeamService_acceptTeamPlan caller) {
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        params.put("plan_id", planId);

        String endPoint = "plans/organizations/accept/";
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params, this, context);

        CallerItem item = new CallerItem("acceptTeamPlan", caller);
        APIService.requestCallers.put(requestKey, item);
    }

    public void declineTeamPlan(int orgId, int planId, APITeamService_declineTeamPlan caller) {
        Map<String, Object> params = new HashMap<>();
        params.put("org_id", orgId);
        params.put("plan_id", planId);

        String endPoint = "plans/organizations/decline/";
        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, endPoint, params, this, context);

        CallerItem item = new CallerItem("declineTeamPlan", caller);
        APIService.requestCallers.put(requestKey, item);
    }

    /**
     * Works on the static APIService.requestCallers map, not on callerItems, so it cancels and
     * unregisters every entry in that shared map, whichever instance added it.
     */
    public void cancelAllTeamRequests() {

        Iterator<Map.Entry<String, CallerItem>> it = APIService.requestCallers.entrySet().iterator();
        APIService service = APIService.getInstance(context);

        while (it.hasNext()) {
            HashMap.Entry<String, CallerItem> pair = (HashMap.Entry<String, CallerItem>)it.next();
            service.cancelRequest(pair.getKey());
            APIService.requestCallers.remove(pair.getKey());
        }
    }

    /**
     * A null tag does nothing. Otherwise the request is cancelled and its caller entry removed, so
     * a reply that still arrives finds no item in apiResponse or apiError and is ignored.
     */
    public void cancelRequestTag( String requestTag ){

        if( requestTag == null );
        else {

            APIService.getInstance( this.context ).cancelRequest( requestTag );
            APIService.requestCallers.remove( requestTag );
        }
    }

    //API Responses
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void apiResponse(JSONObject response, String requester) throws JSONException {

        // No entry means the request was cancelled, already answered, or never registered; the
        // reply is then dropped without notifying anyone.
        CallerItem callerItem = APIService.requestCallers.get(requester);

        if (callerItem != null) {

            String requestTag = callerItem.requestTag;
            JSONObject jsonObjectResponse = null;

            try {

                // Each branch is chosen by the tag stored when the request was registered, and it
                // casts the caller to that operation's delegate interface.
                if (requestTag == "createTeam") {

                    // A parsed organizationId of 0 or below counts as a bad reply and goes through
                    // apiError with code -10, so the delegate receives addTeamFailed instead of
                    // success.
                    Organization team = new Organization(response.getJSONObject("response"));
                    if (team.organizationId <= 0) {
                        apiError(-10, "Parse Result Error", "", requester);
                    } else {
                        APITeamService.team = team;

                        APITeamService_addTeam delegate = (APITeamService_addTeam)callerItem.caller;
                        delegate.apiTeamService_addTeamSuccess(team);
                    }
                } else if (requestTag == "deleteTeam") {

                    APITeamService_deleteTeam delegate = (APITeamService_deleteTeam)callerItem.caller;
                    delegate.apiTeamService_deleteTeamSuccess();
                } else if (requestTag == "updateTeam") {

                    APITeamService_updateTeam delegate = (APITeamService_updateTeam)callerItem.caller;
                    delegate.apiTeamService_updateTeamSuccess();
                } else if (requestTag == "setTeamLogo") {

                    // getJSONObject throws when response is missing, which lands in the catch
                    // below. optString returns "" when logo_url is absent, so success may carry an
                    // empty path.
                    jsonObjectResponse = response.getJSONObject("response");
                    String logoPath = jsonObjectResponse.optString("logo_url");

                    APITeamService_setTeamLogo delegate = (APITeamService_setTeamLogo)callerItem.caller;
                    delegate.apiTeamService_setTeamLogoSuccess(logoPath);
                } else if (requestTag == "addTeamMember") {

                    APITeamService_addTeamMember delegate = (APITeamService_addTeamMember)callerItem.caller;
                    delegate.apiTeamService_addTeamMemberSuccess();
                } else if (requestTag == "getTeamMember") {

                    // A reply without a people array still succeeds, with an empty list. An
                    // element of people that is not an object throws and is reported as a parse
                    // error.
                    jsonObjectResponse = response.getJSONObject("response");

                    JSONArray jsonArray = jsonObjectResponse.optJSONArray("people");
                    ArrayList<User> userArrayList = new ArrayList<>();

                    if (jsonArray != null) {

                        for (int j = 0; j < jsonArray.length(); j++) {

                            jsonObjectResponse = jsonArray.getJSONObject(j);
                            if (jsonObjectResponse != null && jsonObjectResponse.optString("user_id") != null) {

                                // optInt gives 0 and optString gives "" for any missing field, so
                                // partial entries still produce a User with default values.
                                User user = new User(jsonObjectResponse.optInt("user_id"));
                                user.orgId = jsonObjectResponse.optInt("org_id");
                                user.peopleId = jsonObjectResponse.optInt("people_id");
                                user.firstname = jsonObjectResponse.optString("name");
                                user.lastname = jsonObjectResponse.optString("surname");
                                user.email = jsonObjectResponse.optString("email");
                                user.status = jsonObjectResponse.optInt("status");
                                user.imagePath = jsonObjectResponse.optString("image");
                                user.imageLgPath = jsonObjectResponse.optString("large_image");

                                // Only an admin value of exactly 1 marks the user as team admin;
                                // any other or missing value leaves teamAdmin false.
                                if (jsonObjectResponse.optInt("admin") == 1) {
                                    user.teamAdmin = true;
                                } else {
                                    user.teamAdmin = false;
                                }

                                userArrayList.add(user);
                            }
                        }
                    }

                    APITeamService_getTeamMember delegate = (APITeamService_getTeamMember)callerItem.caller;
                    delegate.apiTeamService_getTeamMemberSuccess(requester, userArrayList);
                } else if (requestTag == "removeTeamMember") {

                    APITeamService_removeTeamMember delegate = (APITeamService_removeTeamMember)callerItem.caller;
                    delegate.apiTeamService_removeTeamMemberSuccess(requester);
                } else if (requestTag == "setTeamAdmin") {

                    APITeamService_setTeamAdmin delegate = (APITeamService_setTeamAdmin)callerItem.caller;
                    delegate.APITeamService_setTeamAdminSuccess(requester);
                } else if (requestTag == "revokeTeamAdmin") {

                    APITeamService_revokeTeamAdmin delegate = (APITeamService_revokeTeamAdmin)callerItem.caller;
                    delegate.APITeamService_revokeTeamAdminSuccess(requester);
                }  else if (requestTag == "getTeamPlans") {

                    // Uses getJSONObject, so a missing "response" object throws here and is
                    // reported as a parse error.
                    jsonObjectResponse = response.getJSONObject("response");
                    parseGetTeamPlans(jsonObjectResponse, callerItem, requester);

                } else if (requestTag == "acceptTeamPlan") {

                    APITeamService_acceptTeamPlan delegate = (APITeamService_acceptTeamPlan)callerItem.caller;
                    delegate.APITeamService_acceptTeamPlanSuccess();
                } else if (requestTag == "declineTeamPlan") {

                    APITeamService_declineTeamPlan delegate = (APITeamService_declineTeamPlan)callerItem.caller;
                    delegate.APITeamService_declineTeamPlanSuccess();
                }

            } catch (JSONException e) {
                // Parse failures reuse the error path with code -10 while the entry is still
                // registered, so the delegate's Failed method is called. apiError removes the
                // entry itself, so the removal below then finds nothing to remove.
                apiError(-10, "Parse Result Error", "", requester);
            }

            // Removing after dispatch keeps the entry available to the catch branch, and it
            // ensures any later reply under the same key is ignored.
            APIService.requestCallers.remove(requester);

        }
    }

    @Override
    public void apiError(int errorCode, String errorMessage, String popupMessage, String requester) {
        // Same lookup as apiResponse: errors for cancelled or unknown keys are dropped without
        // notifying anyone.
        CallerItem callerItem = APIService.requestCallers.get(requester);

        if (callerItem != null) {

            String requestTag = callerItem.requestTag;

            // Each tag that the service methods register has a matching branch here, and each
            // branch calls the Failed method with the arguments unchanged.
            if (requestTag.compareTo("createTeam") == 0) {

                APITeamService_addTeam delegate = (APITeamService_addTeam) callerItem.caller;
                delegate.apiTeamService_addTeamFailed(requester, errorCode, errorMessage, popupMessage);

            } else if (requestTag.compareTo("deleteTeam") == 0) {

                APITeamService_deleteTeam delegate = (APITeamService_deleteTeam) callerItem.caller;
                delegate.apiTeamService_deleteTeamFailed(requester, errorCode, errorMessage, popupMessage);

            } else if (requestTag.compareTo("updateTeam") == 0) {

                APITeamService_updateTeam delegate = (APITeamService_updateTeam) callerItem.caller;
                delegate.apiTeamService_updateTeamFailed(requester, errorCode, errorMessage, popupMessage);

            } else if (requestTag.compareTo("addTeamMember") == 0) {

                APITeamService_addTeamMember delegate = (APITeamService_addTeamMember) callerItem.caller;
                delegate.apiTeamService_addTeamMemberFailed(requester, errorCode, errorMessage, popupMessage);

            } else if (requestTag.compareTo("setTeamLogo") == 0) {

                APITeamService_setTeamLogo delegate = (APITeamService_setTeamLogo) callerItem.caller;
                delegate.apiTeamService_setTeamLogoFailed(requester, errorCode, errorMessage, popupMessage);

            } else if (requestTag.compareTo("getTeamMember") == 0) {

                APITeamService_getTeamMember delegate = (APITeamService_getTeamMember) callerItem.caller;
                delegate.apiTeamService_getTeamMemberFailed(requester, errorCode, errorMessage, popupMessage);

            } else if (requestTag.compareTo("removeTeamMember") == 0) {

                APITeamService_removeTeamMember delegate = (APITeamService_removeTeamMember) callerItem.caller;
                delegate.apiTeamService_removeTeamMemberFailed(requester, errorCode, errorMessage, popupMessage);
            } else if (requestTag.compareTo("setTeamAdmin") == 0) {

                APITeamService_setTeamAdmin delegate = (APITeamService_setTeamAdmin) callerItem.caller;
                delegate.APITeamService_setTeamAdminFailed(requester, errorCode, errorMessage, popupMessage);
            } else if (requestTag.compareTo("revokeTeamAdmin") == 0) {

                APITeamService_revokeTeamAdmin delegate = (APITeamService_revokeTeamAdmin) callerItem.caller;
                delegate.APITeamService_revokeTeamAdminFailed(requester, errorCode, errorMessage, popupMessage);
            } else if (requestTag.compareTo("getTeamPlans") == 0) {

                APITeamService_getTeamPlans delegate = (APITeamService_getTeamPlans) callerItem.caller;
                delegate.APITeamService_getTeamPlansFailed(requester, errorCode, errorMessage, popupMessage);

            } else if (requestTag.compareTo("acceptTeamPlan") == 0) {

                APITeamService_acceptTeamPlan delegate = (APITeamService_acceptTeamPlan) callerItem.caller;
                delegate.APITeamService_acceptTeamPlanFailed(requester, errorCode, errorMessage, popupMessage);
            } else if (requestTag.compareTo("declineTeamPlan") == 0) {

                APITeamService_declineTeamPlan delegate = (APITeamService_declineTeamPlan) callerItem.caller;
                delegate.APITeamService_declineTeamPlanFailed(requester, errorCode, errorMessage, popupMessage);
            }

            // Unregisters the key after the failure callback, so only one callback is ever made
            // per registered request.
            APIService.requestCallers.remove(requester);
        }
    }

    /**
     * Builds MemberPlan objects from the plans array and keeps only those whose venueId equals the
     * current venue. With plans for venues 3 and 5 while the venue is 3, only the first is
     * delivered. A reply without plans succeeds with an empty list, and a non-object entry throws
     * up to the catch in apiResponse, which reports getTeamPlansFailed.
     */
    private void parseGetTeamPlans(JSONObject jsonObjectResponse, CallerItem callerItem, String requester) throws JSONException {

        ArrayList<MemberPlan> memberPlanArrayList = new ArrayList<>();

        if (jsonObjectResponse.has("plans")) {

            JSONArray jsonArray = jsonObjectResponse.getJSONArray("plans");
            for (int i = 0; i < jsonArray.length(); i++) {

                MemberPlan plan = new MemberPlan(jsonArray.getJSONObject(i));
                if (plan.venueId == venueManager.getVenueId()) {
                    memberPlanArrayList.add(plan);
                }
            }
        }

        // Success is reported even when filtering leaves no plans, so callers must handle an empty
        // list.
        APITeamService_getTeamPlans delegate = (APITeamService_getTeamPlans) callerItem.caller;
        delegate.APITeamService_getTeamPlansSuccess(requester, memberPlanArrayList);
    }
}
