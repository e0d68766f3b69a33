/*
 * Sends venue-related REST requests and routes each JSON reply back to the delegate that asked for
 * it. Each request method builds a URL and a parameter map, sends them through the APIService
 * singleton, and stores the returned key in the shared APIService.requestCallers map with a
 * CallerItem that holds a tag and the delegate. When APIService calls apiResponse or apiError with
 * that key, the tag picks the parser and the delegate method, and the entry is then removed.
 * Loading a venue takes two steps: the venue reply is cached, then profile options are fetched
 * before success is reported.
 */
package prilatia.net.optixapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.dataModels.CheckinStatus;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * Every request below passes this object as the response listener, so all replies come back
 * through apiResponse and apiError.
 */
public class APIVenueService implements APIResponse {

    private final Context context;
    private final VenueManager venueManager;

    /**
     * Delegate for getVenue; its success method is only called after the chained profile-options
     * request finishes, whether that request succeeds or fails.
     */
    public interface APIVenueService_GetVenue extends APIGenericDelegate {
        void apiVenueService_GetVenueSuccess(Venue venue);
        void apiVenueService_GetVenueFailed(int errCode, String errMsgTitle, String errMsgDetail);
    }

    public interface APIVenueService_GetUserAdminVenues extends APIGenericDelegate {
        void apiVenueService_GetUserAdminVenueSuccess(ArrayList<Venue> venue);
        void apiVenueService_GetUserAdminVenuesFailed(int errCode, String errMsgTitle, String errMsgDetail);
    }

    public interface APIVenueService_GetWorkspaceSchedule extends APIGenericDelegate {
        void apiVenueService_GetWorkspaceScheduleSuccess(final ArrayList<SchedulerItemInfo> items);
        void apiVenueService_GetWorkspaceScheduleFailed(int errCode, String errMsgTitle, String errMsgDetail);
    }

    public interface APIVenueService_GetWorkspaceSeatsSchedule extends APIGenericDelegate {

    }

    public interface APIVenueService_GetCheckinStatus extends APIGenericDelegate {
        void apiVenueService_GetCheckinStatusSuccess(final ArrayList<CheckinStatus> checkins);
        void apiVenueService_GetCheckinStatusFailed(int errCode, String errMsgTitle, String errMsgDetail);
    }

    public interface APIVenueService_GetPlansList extends APIGenericDelegate {
        void apiVenueService_GetPlansListSuccess(final ArrayList<MemberPlan> plans);
        void apiVenueService_GetPlansListFailed(int errCode, String errMsgTitle, String errMsgDetail);
    }

    /**
     * Process-wide venue shared by all instances; in this class it is set from a successful
     * getVenue reply or restored from SharedPreferences by attemptRestoreVenue.
     */
    @Nullable
    public static Venue venue;
    @Nullable
    public static ArrayList<VenueLocation> venueLocations;
    @Nullable
    public static ArrayList<Workspace> workspaces;

    public APIVenueService(Context context) {
        this.context = context;
        // The manager is fetched once from the factory singleton; each request reads the current
        // venue id from it at call time.
        venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    /**
     * Rebuilds the venue from the JSON that the getVenue handler saved under the "venue" key, and
     * only when the static field is still null; JSON that fails to parse is ignored and leaves
     * venue null.
     */
    public void attemptRestoreVenue() {
        if(venue == null) {
            SharedPreferences pref = context.getSharedPreferences("venue", Context.MODE_PRIVATE);
            if(pref != null) {
                String jsonStr = pref.getString("venue", null);
                if(jsonStr != null) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        venue = new Venue(json);
                    } catch (JSONException e) {}
                }
            }
        }
    }

    public void getVenue(APIVenueService_GetVenue callback) {

        try {
            String url = "venues/get/:venueId/";
            // The :venueId placeholder is replaced with the current id, e.g. id 42 gives
            // "venues/get/42/".
            url = url.replace(":venueId", Integer.toString(venueManager.getVenueId()));
            Map<String, Object> params = new HashMap<>();
            params.put("scope", "full,organizations,membership,sign_on_methods,payout_methods,app_links,payment_gateway,integrations");
            params.put("portal", String.valueOf(1));
            // The returned key identifies this request; apiResponse ignores keys it cannot find in
            // requestCallers, so the key has to be registered for the reply to reach the callback.
            String key = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, null);
            CallerItem item = new CallerItem("getVenue", callback);
            APIService.requestCallers.put(key, item);
        } catch(IllegalStateException ie) {
            callback.apiVenueService_GetVenueFailed(999, "Venue has not been selected", "Please select a venue.");
        }
    }

    private void getVenueMobileAppInfo(APIVenueService_GetVenue callback) {
        String url = "venues/mobile/getSettings/";
        Map<String, Object> params = new HashMap<>();
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        String key = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);
        CallerItem item = new CallerItem("getVenueMobileAppInfo", callback);
        APIService.requestCallers.put(key, item);
    }

    public void getUserAdminVenue(APIVenueService_GetUserAdminVenues callback) {
        String url = "venues/me/";
        String key = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, null, this, context);
        CallerItem item = new CallerItem("getAdminVenueInfo", callback);
        APIService.requestCallers.put(key, item);
    }

    /**
     * Second step of the getVenue chain, called from apiResponse with the original delegate so
     * that the final success still reaches the first caller.
     */
    private void getProfileOptions(APIVenueService_GetVenue callback) {
        String url = "venues/options/profileFields/";
        Map<String, Object> params = new HashMap<>();
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        String key = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);
        CallerItem item = new CallerItem("getProfileOptions", callback);
        APIService.requestCallers.put(key, item);
    }

    private void getVenuePlansList(APIVenueService_GetPlansList callback) {
        String url = "plans/";
        Map<String, Object> params = new HashMap<>();
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        String key = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);
        CallerItem item = new CallerItem("getVenuePlans", callback);
        APIService.requestCallers.put(key, item);
    }

    /**
     * Uses the venue endpoint with only the plans scope; its reply is an object holding a plans
     * array, unlike getVenuePlansList, whose reply is the array itself.
     */
    public void getVenuePlansListWithAccess(APIVenueService_GetPlansList callback) {
        String url = "venues/get/:venueId/";
        url = url.replace(":venueId", Integer.toString(venueManager.getVenueId()));
        Map<String, Object> params = new HashMap<>();
        params.put("scope", "plans");
        params.put("portal", String.valueOf(1));
        String key = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, null);
        CallerItem item = new CallerItem("getVenuePlansWithAccess", callback);
        APIService.requestCallers.put(key, item);
    }

    public void getWorkspaceSchedule(final int workspaceId, int timestamp, APIVenueService_GetWorkspaceSchedule callback) {
        String url = "workspaces/availability/meeting/";

        Calendar cal = AppUtil.getCalendarInstance(context);
        // The timestamp is in seconds and is widened to long before the multiply, so values above
        // about 2.1 million seconds do not overflow int.
        cal.setTimeInMillis(((long)timestamp) * 1000L);

        Map<String, Object> params = new HashMap<>();

        // Builds year-month-day without zero padding; Calendar.MONTH counts from zero, so one is
        // added, e.g. month index 2 and day 5 end in "-3-5".
        String startDate = Integer.toString(cal.get(Calendar.YEAR)) + "-" + Integer.toString(cal.get(Calendar.MONTH)+1) + "-" + Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        params.put("check_in_date", startDate);
        params.put("ws_id", String.valueOf(workspaceId));
        String key = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);
        // The workspace id is appended to the tag, and the handlers match on the
        // "getWorkspaceSchedule:" prefix to recognise it.
        CallerItem item = new CallerItem("getWorkspaceSchedule:" + workspaceId, callback);
        APIService.requestCallers.put(key, item);
    }

    public void getWorkspaceSeatsSchedule(int workspaceId, int checkinTimestamp, int checkoutTimestamp, APIVenueService_GetWorkspaceSeatsSchedule callback) {

    }

    /**
     * A filter is sent only when its value is above zero, so passing 0 means no filter; venue_id
     * is always included.
     */
    public void getCheckinStatus(int userId, int wsId, int sourceId, int open, int limit, int offset, APIVenueService_GetCheckinStatus callback) {

        String url = "members/venueCheckins/get/";

        Map<String, Object> params = new HashMap<>();
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        if(userId > 0) {
            params.put("user_id", userId);
        }
        if(wsId > 0) {
            params.put("ws_id", wsId);
        }
        if(sourceId > 0) {
            params.put("source_id", sourceId);
        }
        if(open > 0) {
            params.put("open", open);
        }
        if(limit > 0) {
            params.put("limit", limit);
        }
        if(offset > 0) {
            params.put("offset", offset);
        }

        String key = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, context);
        CallerItem item = new CallerItem("getCheckinStatus", callback);
        APIService.requestCallers.put(key, item);
    }

    /**
     * Cancels and unregisters every pending request whose stored delegate is the given object,
     * compared by reference rather than equals.
     */
    public void cancelAllRequestsCalledByContext(Context context) {
        final Set<String> keys = APIService.requestCallers.keySet();
        ArrayList<String> toBeRemoved = new ArrayList<>();
        for(String key: keys) {
            if(APIService.requestCallers.get(key).caller == context) {
                APIService.getInstance(context).cancelRequest(key);
                AppUtil.debug("Old request cancelled");
                toBeRemoved.add(key);
            }
        }

        // Keys are collected first and removed after the loop so the map is not changed while its
        // key set is being iterated.
        for(String key: toBeRemoved) {
            APIService.requestCallers.remove(key);
        }
    }

    @Override
    public void apiResponse(JSONObject json, String requestKey) throws JSONException {
        // Replies whose key is no longer registered, such as cancelled ones, are dropped without
        // notifying anyone.
        CallerItem caller = APIService.requestCallers.get(requestKey);
        if(caller != null) {
            String requestTag = caller.requestTag;

            try {
                if(requestTag.equals("getVenue")) {
                    Venue venue = new Venue(json.getJSONObject("response"));
                    // A venue id of zero or less counts as a bad reply and goes to apiError
                    // instead of being cached or written to settings.
                    if(venue.venueId > 0) {
                        SharedPreferences pref = context.getSharedPreferences("venue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // The raw response object is stored so attemptRestoreVenue can rebuild the
                        // venue later; commit writes synchronously before the static field is set.
                        editor.putString("venue", json.getJSONObject("response").toString());
                        editor.commit();
                        APIVenueService.venue = venue;
                        VenueSettings.with(context).writeSettings(venue);
                        if(venue.membership != null) {
                            Features.with(context).writeFeatures(venue.membership);
                            Specialities.with(context).writeSpecialities(venue.membership);
                        }
                        // Success is not reported yet: profile options are requested under a new
                        // key, and that reply calls the same delegate with the cached venue.
                        getProfileOptions((APIVenueService_GetVenue) caller.caller);

                    } else {
                        apiError(-10, "Parse Result Error", "", requestKey);
                    }
                } else if(requestTag.equals("getProfileOptions")) {
                    JSONObject jResponse = json.optJSONObject("response");
                    ProfileOptions profileOptions = new ProfileOptions(jResponse);
                    // Profile options are written to Specialities after the membership data
                    // written above.
                    Specialities.with(context).writeSpecialities(profileOptions);
                    final APIVenueService_GetVenue delegate = (APIVenueService_GetVenue)caller.caller;
                    // Passes the static venue set by the getVenue step, not anything parsed from
                    // this reply.
                    delegate.apiVenueService_GetVenueSuccess(venue);
                } else if(requestTag.equals("getAdminVenueInfo")) {
                    ArrayList<Venue> venueList = new ArrayList<Venue>();
                    JSONArray jsonArray = json.getJSONArray("response");
                    for(int i = 0; i < jsonArray.length(); i++) {
                        venueList.add(new Venue(jsonArray.getJSONObject(i)));
                    }

                    final APIVenueService_GetUserAdminVenues delegate = (APIVenueService_GetUserAdminVenues)caller.caller;
                    delegate.apiVenueService_GetUserAdminVenueSuccess(venueList);
                } else if(requestTag.length() >= "getWorkspaceSchedule:".length() && requestTag.substring(0, "getWorkspaceSchedule:".length()).compareTo("getWorkspaceSchedule:") == 0) {

                    final String workspaceIdStr = requestTag.substring("getWorkspaceSchedule:".length());
                    final int workspaceId = Integer.valueOf(workspaceIdStr);
                    final APIVenueService_GetWorkspaceSchedule delegate = (APIVenueService_GetWorkspaceSchedule)caller.caller;

                    ArrayList<SchedulerItemInfo> items = new ArrayList<>();

                    JSONObject response = json.getJSONObject("response");
                    JSONObject jsonObject = response.getJSONObject("schedule");
                    Iterator<String> iterator = jsonObject.keys();
                    while(iterator.hasNext()) {
                        String timeKey = iterator.next();
                        String[] tokens = timeKey.split(":");
                        // Each schedule key is an hour:minute string turned into minutes after
                        // midnight, e.g. "09:30" gives 9*60+30 = 570.
                        int startMinute = Integer.valueOf(tokens[0]) * 60 + Integer.valueOf(tokens[1]);
                        boolean booked = jsonObject.getBoolean(timeKey);
                        // Only slots marked false become items, each spanning 15 minutes, so
                        // "09:30": false yields 570 to 585 and true entries are skipped.
                        if(!booked) {
                            SchedulerItemInfo item = new SchedulerItemInfo(startMinute, startMinute + 15);
                            items.add(item);
                        }
                    }

                    delegate.apiVenueService_GetWorkspaceScheduleSuccess(items);
                } else if(requestTag.equals("getCheckinStatus")) {
                    JSONObject jsonObject = json.getJSONObject("response");
                    // A missing checkins array gives an empty list passed to the success callback
                    // rather than an error.
                    JSONArray jsonArray = jsonObject.optJSONArray("checkins");

                    ArrayList<CheckinStatus> checkinArrayList = new ArrayList<>();
                    if(jsonArray != null) {
                        for(int i = 0;i < jsonArray.length();i++) {
                            JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                            if(itemJsonObject != null && itemJsonObject.optString("checkin_id") != null) {
                                CheckinStatus checkinStatus = new CheckinStatus(itemJsonObject.optInt("checkin_id"));
                                checkinStatus.userId = itemJsonObject.optInt("user_id");
                                checkinStatus.checkinTimestamp = itemJsonObject.optLong("check_in_timestamp");
                                checkinStatus.checkoutTimestamp = itemJsonObject.optLong("check_out_timestamp");
                                // A check-in counts as open when it has a start but no end;
                                // optLong returns 0 for a missing check_out_timestamp, so an entry
                                // with only check_in_timestamp is marked checkedin.
                                if(checkinStatus.checkinTimestamp > 0L && checkinStatus.checkoutTimestamp <= 0L) {
                                    checkinStatus.checkedin = true;
                                }
                                checkinArrayList.add(checkinStatus);
                            }
                        }
                    }

                    final APIVenueService_GetCheckinStatus delegate = (APIVenueService_GetCheckinStatus)caller.caller;
                    delegate.apiVenueService_GetCheckinStatusSuccess(checkinArrayList);
                } else if(requestTag.equals("getVenuePlansWithAccess")) {
                    JSONObject jsonObject = json.getJSONObject("response");
                    ArrayList<MemberPlan> planArrayList = new ArrayList<>();
                    if(jsonObject != null) {
                        // getJSONArray throws JSONException when plans is missing, which the catch
                        // below reports as error -10.
                        JSONArray jsonArray = jsonObject.getJSONArray("plans");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                            if (itemJsonObject != null) {
                                MemberPlan plan = new MemberPlan(itemJsonObject);
                                if (plan != null) {
                                    planArrayList.add(plan);
                                }
                            }
                        }
                    }
                    final APIVenueService_GetPlansList delegate = (APIVenueService_GetPlansList)caller.caller;
                    delegate.apiVenueService_GetPlansListSuccess(planArrayList);
                } else if(requestTag.equals("getVenuePlans")) {
                    // Here the response value itself is the plans array; if it is not an array a
                    // JSONException goes to the parse-error path.
                    JSONArray jsonArray = json.getJSONArray("response");
                    ArrayList<MemberPlan> planArrayList = new ArrayList<>();
                    if(jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                            if (itemJsonObject != null) {
                                MemberPlan plan = new MemberPlan(itemJsonObject);
                                if (plan != null) {
                                    planArrayList.add(plan);
                                }
                            }
                        }
                    }
                    final APIVenueService_GetPlansList delegate = (APIVenueService_GetPlansList)caller.caller;
                    delegate.apiVenueService_GetPlansListSuccess(planArrayList);
                }

            } catch (IllegalStateException e) {
                // Parse failures go through apiError, which calls the failure method for this tag
                // and unregisters the key.
                apiError(-10, "Parse Result Error", "", requestKey);
            } catch (JSONException e) {
                apiError(-10, "Parse Result Error", "", requestKey);
            }
            // The profile-options request chained from getVenue has its own key, so removing this
            // one does not affect it.
            APIService.requestCallers.remove(requestKey);
        }
    }

    @Override
    public void apiError(int errCode, String errMsgTitle, String errMsgDetail, String requestKey) {
        // Picks the delegate failure method by tag and then unregisters the key; keys that are not
        // registered are ignored.
        CallerItem caller = APIService.requestCallers.get(requestKey);
        if(caller != null) {
            String requestTag = caller.requestTag;
            if(requestTag.compareTo("getVenue") == 0) {
                final APIVenueService_GetVenue delegate = (APIVenueService_GetVenue)caller.caller;
                delegate.apiVenueService_GetVenueFailed(errCode, errMsgTitle, errMsgDetail);
            } else if(requestTag == "getVenueMobileAppInfo") {
                final APIVenueService_GetVenue delegate = (APIVenueService_GetVenue)caller.caller;
                delegate.apiVenueService_GetVenueFailed(errCode, errMsgTitle, errMsgDetail);
            } else if(requestTag == "getAdminVenueInfo") {
                final APIVenueService_GetUserAdminVenues delegate = (APIVenueService_GetUserAdminVenues)caller.caller;
                delegate.apiVenueService_GetUserAdminVenuesFailed(errCode, errMsgTitle, errMsgDetail);
            } else if(requestTag == "getProfileOptions") {
                final APIVenueService_GetVenue delegate = (APIVenueService_GetVenue)caller.caller;
                // A profile options failure still reports the loaded venue as a success
                delegate.apiVenueService_GetVenueSuccess(venue);
            } else if(requestTag.startsWith("getWorkspaceSchedule:")) {
                final APIVenueService_GetWorkspaceSchedule delegate = (APIVenueService_GetWorkspaceSchedule)caller.caller;
                delegate.apiVenueService_GetWorkspaceScheduleFailed(errCode, errMsgTitle, errMsgDetail);
            } else if(requestTag.compareTo("getCheckinStatus") == 0) {
                final APIVenueService_GetCheckinStatus delegate = (APIVenueService_GetCheckinStatus)caller.caller;
                delegate.apiVenueService_GetCheckinStatusFailed(errCode, errMsgTitle, errMsgDetail);
            } else if(requestTag.compareTo("getVenuePlans") == 0 || requestTag.compareTo("getVenuePlansWithAccess") == 0) {
                final APIVenueService_GetPlansList delegate = (APIVenueService_GetPlansList)caller.caller;
                delegate.apiVenueService_GetPlansListFailed(errCode, errMsgTitle, errMsgDetail);
            }
            APIService.requestCallers.remove(requestKey);
        }
    }
}
