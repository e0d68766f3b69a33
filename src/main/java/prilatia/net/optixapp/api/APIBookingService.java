/*
 * Builds booking requests to the backend through APIService and sends each JSON reply or error
 * back to the callback interface the caller passed in. Every request method fills a parameter map,
 * sends it, and stores the returned tag with a CallerItem naming the operation in
 * APIService.requestCallers, a static map that other services share. apiResponse and apiError look
 * that entry up by tag, branch on the operation name, parse the payload where needed, and call the
 * matching success or failure method. A JSON parse failure becomes an apiError call with code -10,
 * so the caller gets its failure callback instead.
 */
package prilatia.net.optixapp.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.BookingInfoWithUserInfo;
import prilatia.net.optixapp.dataModels.FreeBusyCalendar;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

public class APIBookingService implements APIResponse
{
	private final Context context;
	/**
	 * Fetched once here from the factory, so every request takes its venue id from this one
	 * manager.
	 */
	private final VenueManager venueManager;
	/**
	 * The JSON key read under data.meet in parseGetBookingsForWorkspace, taken as its decimal
	 * string, so id 12 reads meet["12"].
	 */
	private int getBookingsForRoomWorkspaceWithId;
	/**
	 * Set only when getFreeBusyCalendar gets a non-null list, so a call that passes null keeps
	 * whatever list was stored before.
	 */
	private ArrayList<ContactItem> requiredUsers;

	public APIBookingService(Context context) {
		this.context = context;
		this.venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
	}

	public enum MyBookingsCategory
	{
		ROOM, DESK
	}

	public enum MyBookingsTimeFilter
	{
		ALL, ACTIVE, PAST, NOW
	}

	/**
	 * Each callback interface pairs a success method with a failure method; apiResponse and
	 * apiError pick which interface to cast the stored caller to from the operation name saved
	 * with its tag.
	 */
	public interface APIBookingService_GetMyBookings extends APIGenericDelegate
	{
		void apiBookingService_getMyBookingsSuccess(ArrayList<BookingInfo> bookings);

		void apiBookingService_getMyBookingFailed(int code, String message, String internalMessage);
	}

	public interface APIBookingService_CancelBooking extends APIGenericDelegate
	{
		void apiBookingService_cancelBookingSuccess();

		void apiBookingService_cancelBookingFailed(int code, String message, String internalMessage);
	}

	public interface APIBookingService_AddInvitee extends APIGenericDelegate
	{
		void apiBookingService_addInviteeSuccess();

		void apiBookingService_addInviteeFailed(int code, String message, String internalMessage);
	}

	public interface APIBookingService_RemoveInvitees extends APIGenericDelegate
	{
		void apiBookingService_removeInviteesSuccess();

		void apiBookingService_removeInviteesFailed(int code, String message, String internalMessage);
	}

	public interface APIBookingService_GetMemberPlans extends APIGenericDelegate
	{
		void apiBookingService_getMemberPlansSuccess(ArrayList<MemberPlan> plans);

		void apiBookingService_getMemberPlansFailed(int code, String message, String internalMessage);
	}

	public interface APIBookingService_GetBestMemberPlan extends APIGenericDelegate
	{
		void apiBookingService_getBestMemberPlanSuccess(MemberPlan memberPlan);

		void apiBookingService_getBestMemberPlanFailed(int code, String message, String internalMessage);
	}

	public interface APIBookingService_GetBookingsForRoomWorkspace extends APIGenericDelegate
	{
		void apiBookingService_getBookingsForRoomWorkspaceSuccess(ArrayList<BookingInfoWithUserInfo> bookings);

		void apiBookingService_getBookingsForRoomWorkspaceFailed(int code, String message, String internalMessage);
	}

	public interface APIBookingService_GetFreeBusyCalendar extends APIGenericDelegate
	{
		void apiBookingService_getFreeBusyCalendarSuccess(FreeBusyCalendar freeBusyCalendar);

		void apiBookingService_getFreeBusyCalendarFailed(int code, String message, String internalMessage);
	}

	/**
	 * Cancels the network request and drops its caller entry, so no callback fires for that tag
	 * afterwards; a null tag is ignored.
	 */
	public void cancelRequestTag(String requestTag)
	{
		if (requestTag != null) {
			APIService.getInstance(context).cancelRequest(requestTag);
			APIService.requestCallers.remove(requestTag);
		}
	}

	/**
	 * A null category is sent as "room", because only DESK maps to "desk".
	 */
	public void getMyBookings(MyBookingsTimeFilter time, MyBookingsCategory booking_category, APIBookingService_GetMyBookings caller)
	{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("user_id", String.valueOf(APIAuthService.getUserId(context)));
		param.put("venue_id", String.valueOf(venueManager.getVenueId()));
		// Two indexed exclude_status entries go to the server as separate keys within the same
		// request.
		param.put("exclude_status[1]", "4");
		param.put("exclude_status[2]", "5");
		param.put("booked_as", booking_category == MyBookingsCategory.DESK ? "desk" : "room");
		param.put("invited", "1");
		// ALL adds no time_filter at all, so the server applies its own default.
		if (time == MyBookingsTimeFilter.ACTIVE)
			param.put("time_filter", "active");
		else if (time == MyBookingsTimeFilter.PAST)
			param.put("time_filter", "past");
		else if (time == MyBookingsTimeFilter.NOW)
			param.put("time_filter", "now");
		param.put("scope", "plan,plan_usage,participants,workspace,online_meeting,invitation_status");

		// The tag returned here is the only link between the reply and this caller, so it must be
		// stored before any reply can be matched.
		String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "bookings/", param, this, context);

		CallerItem callerItem = new CallerItem("getMyBookings", caller);
		APIService.requestCallers.put(tag, callerItem);
	}

	public void getMemberPlans(APIBookingService_GetMemberPlans caller)
	{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("member_id", String.valueOf(APIAuthService.getMemberId(context)));
		String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "scheduler/getMemberPlans/", param, this, context);
		CallerItem callerItem = new CallerItem("getMemberPlans", caller);
		APIService.requestCallers.put(tag, callerItem);
	}

	/**
	 * Zero or null arguments are left out of the request rather than sent, and locationId must be
	 * above zero to be sent; for example interval 0 and duration 30 send only duration.
	 */
	public void getFreeBusyCalendar(ArrayList<Integer> workspaceId, int locationId, final ArrayList<ContactItem> requiredUsers, ArrayList<ContactItem> optionalUser, int dateFromTimestamp, int dateToTimestamp, int interval, int duration, APIBookingService_GetFreeBusyCalendar caller)
	{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("venue_id", String.valueOf(venueManager.getVenueId()));
		if (workspaceId != null)
			param.put("workspace_ids", workspaceId.toArray());
		if (locationId > 0)
			param.put("location_id", locationId);
		if (requiredUsers != null)
		{
			// This is kept for the reply parser, which receives the list saved with this request's
			// caller entry.
			this.requiredUsers = requiredUsers;
			ArrayList<Integer> requiredUsersId = new ArrayList<Integer>();
			// Only user ids go to the server; the full ContactItem list is kept aside for the
			// reply.
			for (ContactItem contact : requiredUsers)
				requiredUsersId.add(contact.getUserId());
			param.put("required_ids", requiredUsersId.toArray());
		}
		if (optionalUser != null)
		{
			ArrayList<Integer> optionalUserId = new ArrayList<Integer>();
			for (ContactItem contact : optionalUser)
				optionalUserId.add(contact.getUserId());
			param.put("optional_ids", optionalUserId.toArray());
		}
		if (dateFromTimestamp != 0)
			param.put("date_from", dateFromTimestamp);
		if (dateToTimestamp != 0)
			param.put("date_to", dateToTimestamp);
		if (interval != 0)
			param.put("interval", interval);
		if (duration != 0)
			param.put("duration", duration);
		String tag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "scheduler/bookings/freeBusy/", param, this, context);

		// The stored list travels in the caller entry, so the parser reads it from there instead
		// of from the field, which a later call may overwrite.
		CallerItem callerItem = new CallerItem("getFreeBusyCalendar", caller, this.requiredUsers);
		APIService.requestCallers.put(tag, callerItem);
	}

	/**
	 * Operation names are compared with compareTo == 0, which is plain string equality.
	 */
	@Override public void apiResponse(JSONObject data, String tag) throws JSONException
	{
		CallerItem callerItem = APIService.requestCallers.get(tag);
		if (callerItem != null) {
			String requestTag = callerItem.requestTag;

			try {
				// optJSONObject returns null when the reply has no "response" object, and that
				// null is what the parsers receive.
				JSONObject response = data.optJSONObject("response");

				if (requestTag.compareTo("getMyBookings") == 0) {
					parseMyBookings(response, callerItem);
				} else if (requestTag.compareTo("cancelBooking") == 0) {
					APIBookingService_CancelBooking caller = (APIBookingService_CancelBooking) callerItem.caller;
					caller.apiBookingService_cancelBookingSuccess();
				} else if (requestTag.compareTo("addInvitee") == 0 || requestTag.compareTo("inviteInvitee") == 0) {
					APIBookingService_AddInvitee caller = (APIBookingService_AddInvitee) callerItem.caller;
					caller.apiBookingService_addInviteeSuccess();
				} else if (requestTag.compareTo("removeInvitees") == 0) {
					APIBookingService_RemoveInvitees caller = (APIBookingService_RemoveInvitees) callerItem.caller;
					caller.apiBookingService_removeInviteesSuccess();
				} else if (requestTag.compareTo("getMemberPlans") == 0) {
					parseGetMemberPlans(response, callerItem);
				} else if (requestTag.compareTo("getBookingsForWorkspace") == 0) {
					parseGetBookingsForWorkspace(response, callerItem);
				} else if (requestTag.compareTo("getFreeBusyCalendar") == 0) {
					parseGetFreeBusyCalendar(response, callerItem);
				}
			} catch (JSONException e) {
				// apiError removes the entry itself and fires the failure callback, so the caller
				// gets a failure instead of a success.
				apiError(-10, "Parse Result Error", "", tag);
			}

			// Runs after a normal dispatch and after a parse failure; in the second case apiError
			// has already removed the entry, so this removal finds nothing.
			APIService.requestCallers.remove(tag);
		}
	}

	@Override public void apiError(int code, String message, String internalMessage, String tag)
	{
		// The entry is removed before dispatch, so a tag gets at most one failure callback.
		CallerItem callerItem = APIService.requestCallers.remove(tag);
		if (callerItem != null){
			String requestTag = callerItem.requestTag;
			if (requestTag.compareTo("getMyBookings") == 0){
				APIBookingService_GetMyBookings caller = (APIBookingService_GetMyBookings)callerItem.caller;
				caller.apiBookingService_getMyBookingFailed(code, message, internalMessage);
			}
			else if (requestTag.compareTo("cancelBooking") == 0){
				APIBookingService_CancelBooking caller = (APIBookingService_CancelBooking)callerItem.caller;
				caller.apiBookingService_cancelBookingFailed(code, message, internalMessage);
			}
			else if (requestTag.compareTo("addInvitee") == 0 || requestTag.compareTo("inviteInvitee") == 0){
				APIBookingService_AddInvitee caller = (APIBookingService_AddInvitee)callerItem.caller;
				caller.apiBookingService_addInviteeFailed(code, message, internalMessage);
			}
			else if (requestTag.compareTo("removeInvitees") == 0){
				APIBookingService_RemoveInvitees caller = (APIBookingService_RemoveInvitees)callerItem.caller;
				caller.apiBookingService_removeInviteesFailed(code, message, internalMessage);
			}
			else if (requestTag.compareTo("getMemberPlans") == 0){
				APIBookingService_GetMemberPlans caller = (APIBookingService_GetMemberPlans)callerItem.caller;
				caller.apiBookingService_getMemberPlansFailed(code, message, internalMessage);
			}
			else if (requestTag.compareTo("getBookingsForWorkspace") == 0){
				APIBookingService_GetBookingsForRoomWorkspace caller = (APIBookingService_GetBookingsForRoomWorkspace)callerItem.caller;
				caller.apiBookingService_getBookingsForRoomWorkspaceFailed(code, message, internalMessage);
			}
			else if (requestTag.compareTo("getFreeBusyCalendar") == 0){
				APIBookingService_GetFreeBusyCalendar caller = (APIBookingService_GetFreeBusyCalendar)callerItem.caller;
				caller.apiBookingService_getFreeBusyCalendarFailed(code, message, internalMessage);
			}
		}
	}


	/**
	 * Requests sharing a workspace id, check-in, check-out and plan id are folded into one parent.
	 * Example: two entries both keyed "7:100:200:3" give one list item, with the second attached
	 * as a child of the first. Output keeps first-seen order; a missing "bookings" array gives an
	 * empty list, and array slots that are not objects are skipped.
	 */
	public static List<BookingInfo> parseMyBookings(JSONObject response) throws JSONException {
		ArrayList<BookingInfo> bookings = new ArrayList<BookingInfo>();
		JSONArray jsonBookings = response.optJSONArray("bookings");
		if (jsonBookings != null)
		{
			HashMap<String, BookingInfo> bookingsGrouped = new HashMap<String, BookingInfo>();
			for (int i = 0; i < jsonBookings.length(); i++)
			{
				JSONObject jsonBooking = jsonBookings.optJSONObject(i);
				if (jsonBooking != null)
				{
					BookingInfo booking = new BookingInfo(jsonBooking);
					String parentTag = booking.wsId + ":" + booking.checkinTime + ":" + booking.checkoutTime + ":" + booking.planId;
					BookingInfo parent = bookingsGrouped.get(parentTag);
					if (parent == null)
					{
						bookings.add(booking);
						bookingsGrouped.put(parentTag, booking);
					}
					else
						parent.addChildrenBooking(booking);
				}
			}
		}
		return bookings;
	}



	private void parseMyBookings(JSONObject response,CallerItem callerItem) throws JSONException{
		List<BookingInfo> bookings = parseMyBookings(response);
		APIBookingService_GetMyBookings caller = (APIBookingService_GetMyBookings)callerItem.caller;
		// Copied into a new ArrayList because the callback takes an ArrayList while the parser
		// returns a List.
		caller.apiBookingService_getMyBookingsSuccess(new ArrayList<>(bookings));
	}

	private void parseGetMemberPlans(JSONObject response,CallerItem callerItem) throws JSONException {
		// getJSONArray throws when "plans" is missing, which sends the caller to the failure path
		// with code -10.
		JSONArray jsonPlans = response.getJSONArray("plans");
		ArrayList<MemberPlan> plans = new ArrayList<MemberPlan>();
		for (int i = 0; i < jsonPlans.length(); i++)
		{
			MemberPlan plan = new MemberPlan(jsonPlans.getJSONObject(i));
			plans.add(plan);
		}
		APIBookingService_GetMemberPlans caller = (APIBookingService_GetMemberPlans)callerItem.caller;
		caller.apiBookingService_getMemberPlansSuccess(plans);
	}

	private void parseGetBookingsForWorkspace(JSONObject response,CallerItem callerItem) throws JSONException{
		ArrayList<BookingInfoWithUserInfo> bookings = new ArrayList<BookingInfoWithUserInfo>();
		// A missing "data" object throws and sends the caller to the failure path. A missing
		// "meet" object or workspace key still yields a success callback with an empty list.
		JSONObject jsonRooms =  response.getJSONObject("data").optJSONObject("meet");
		if (jsonRooms != null)
		{
			JSONArray jsonBookings = jsonRooms.optJSONArray(String.valueOf(getBookingsForRoomWorkspaceWithId));
			if (jsonBookings != null)
			{
				for (int i = 0; i < jsonBookings.length(); i++)
				{
					BookingInfoWithUserInfo item = new BookingInfoWithUserInfo(jsonBookings.getJSONObject(i));
					bookings.add(item);
				}
			}
		}
		APIBookingService_GetBookingsForRoomWorkspace caller = (APIBookingService_GetBookingsForRoomWorkspace)callerItem.caller;
		caller.apiBookingService_getBookingsForRoomWorkspaceSuccess(bookings);
	}

	private void parseGetFreeBusyCalendar(JSONObject response,CallerItem callerItem) throws JSONException {
		// getJSONArray throws rather than returning null when "dates" is absent, so a missing key
		// ends in the failure callback.
		JSONArray jsonDates = response.getJSONArray("dates");
		FreeBusyCalendar freeBusyCalendar = null;
		if (jsonDates != null)
		{
			freeBusyCalendar = new FreeBusyCalendar();
			// The unchecked cast relies on getFreeBusyCalendar having stored an ArrayList of
			// ContactItem as this entry's parameters.
			freeBusyCalendar.requiredUsers = (ArrayList<ContactItem>) callerItem.parameters;
			freeBusyCalendar.parseCalendarJSON(jsonDates);
		}
		APIBookingService_GetFreeBusyCalendar caller = (APIBookingService_GetFreeBusyCalendar)callerItem.caller;
		caller.apiBookingService_getFreeBusyCalendarSuccess(freeBusyCalendar);
	}
}
