/*
 * Holds per-day free/busy data for required users and meeting rooms, and searches it for the
 * earliest slot where a room is free for the length of a booking. parseCalendarJSON fills three
 * day-indexed lists. dayStatus scans one day in 15-minute intervals, first for any room free over
 * the window and then for how many required users are free there. earliestAvailable runs dayStatus
 * over one day or all days and turns the best hit into a ScheduleBookingInfo with a Unix
 * timestamp. Calendar strings hold one character per interval, and a '2' marks that interval as
 * taken.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.utilities.AppUtil;

public class FreeBusyCalendar {

	/**
	 * Colour codes for DayStatus.statusColor, with GREEN the lowest value and RED the highest.
	 */
	public static int RED = 2;
	public static int ORANGE = 1;
	public static int GREEN = 0;
	public static int NODATA = -1;
	
	public static int FREE = 0;
	public static int UNKNOWN = 1;
	public static int BUSY = 2;
	public static int EROR = -2;
	
	public String dateInString = "";
	/**
	 * Captured once at construction; dayStatus uses it as today's search start when
	 * searchingTimestamp is 0 or less.
	 */
	public long currentTime = System.currentTimeMillis();
	public ArrayList<HashMap<Integer, String>> dailyDataForUsers = new ArrayList<HashMap<Integer, String>>();
	public ArrayList<HashMap<Integer, String>> dailyDataForWorkspaces = new ArrayList<HashMap<Integer, String>>();
	
	public ArrayList<String> dailyAvailability = new ArrayList<String>();
	
	public ArrayList<ContactItem> requiredUsers = new ArrayList<ContactItem>();
	public ArrayList<Workspace> workspacesList = new ArrayList<Workspace>();
	
	/**
	 * Unix seconds; when positive it replaces currentTime as the point from which dayStatus starts
	 * searching.
	 */
	public int searchingTimestamp = 0;
	public FreeBusyCalendar(){
		// Without venue data the room list stays empty, and then no interval ever has a free room.
		if(APIVenueService.venue != null && APIVenueService.workspaces != null){
			workspacesList = Workspace.getMeetingRoomWorkspaces(APIVenueService.workspaces);
		}
	}
	
	/**
	 * Appends one entry per day to each list in input order, so index i refers to the same day in
	 * all three lists only when every day carries all three keys. A JSONException stops parsing
	 * and keeps the days read so far.
	 */
	public void parseCalendarJSON(JSONArray jsonObj){
		JSONObject JSONdaily; 
        try{ 
        	for (int i = 0; i < jsonObj.length(); i++){        		
                JSONdaily = jsonObj.getJSONObject(i);
                if(JSONdaily != null){
                  JSONArray jRequired = JSONdaily.optJSONArray("required");
                  JSONArray jWorkspace = JSONdaily.optJSONArray("workspace");
                  JSONObject jCalendars = JSONdaily.optJSONObject("calendars");
                  // Overwritten on each day, so it ends up holding the last day's date.
                  dateInString = JSONdaily.optString("date", "");
                  //parse to hashmap for faster searching
                  
                  if(jRequired != null){
                	  HashMap<Integer, String> dayUserData = new HashMap<Integer, String>();
                	  for(int t = 0; t < jRequired.length(); t++){
                		  JSONObject requiredUser = jRequired.getJSONObject(t);
                		  // A user without user_id is stored under -1; a later duplicate id
                		  // replaces the earlier calendar.
                		  dayUserData.put(requiredUser.optInt("user_id", -1), requiredUser.optString("calendar", ""));
                	  }
                	  dailyDataForUsers.add(dayUserData);
                  }
                  if(jWorkspace != null){
                	  HashMap<Integer, String> dayWorkspace = new HashMap<Integer, String>();
                	  for(int t = 0; t < jWorkspace.length(); t++){
                		  JSONObject workspace = jWorkspace.getJSONObject(t);
                		  dayWorkspace.put(workspace.optInt("ws_id", -1), workspace.optString("calendar", ""));
                	  }
                	  dailyDataForWorkspaces.add(dayWorkspace);
                  }

                  if(jCalendars != null){
                  		dailyAvailability.add(jCalendars.optString("availability", ""));
                  }
                  
                }
        	}
        }catch(JSONException e){
        	e.printStackTrace();
        }

	}

	/**
	 * With dateIndex below 0 every parsed day is scanned, otherwise only that day. The first GREEN
	 * day ends the scan and wins; failing that, the first ORANGE day is kept. onlyEveryone rejects
	 * anything short of GREEN, and null means no day qualified.
	 */
	public ScheduleBookingInfo earliestAvailable(Context context, int durationMinutes, int dateIndex, int selectedIndex, boolean onlyEveryone) {		
		int bestDateIndex = -1;
		int bestDateMM = -1;
		int bestState =-1;// 0 = red; 1=orange; 2=green;
		int lowerDate = dateIndex < 0 ? 0 : dateIndex;
		int upperDate = dateIndex < 0 ? dailyAvailability.size() : dateIndex + 1;
		
		for(int i = lowerDate; i < upperDate; i++){
			if(dailyAvailability.get(i) == null){continue;}
			DayStatus status = dayStatus(context, durationMinutes, i,selectedIndex);
			if(status == null){continue;}
			
			// A day without any slot is skipped here.
			if( status.availableMinuteTime == -1){continue;}
			
			
			if(status.statusColor == RED){ // no user available for this day
				if(bestState < 0){
					bestState = 0;
					bestDateIndex = i;
					bestDateMM = status.availableMinuteTime;
				}
				
			}else if(status.statusColor == ORANGE ){
				if(bestState < 1 ){
					bestState = 1;
					bestDateIndex = i;
					bestDateMM = status.availableMinuteTime;
				}
				
			}else if(status.statusColor == GREEN ){
				bestState = 2;
				bestDateIndex = i;
				bestDateMM = status.availableMinuteTime;
				break;
			}
		}
		
		int dateIndexSinceSelectedDateIndex;
		ScheduleBookingInfo scheduleBookingInfo = null;
		if(bestDateIndex < 0){
			return null;
		}else if(onlyEveryone && bestState !=2){
			return null;
		}else{
			// A selectedIndex of -1 is shifted to act like 0: bestDateIndex 2 with selectedIndex
			// -1 gives 2, and with selectedIndex 3 gives 5.
			if(selectedIndex <0 ){
                dateIndexSinceSelectedDateIndex = bestDateIndex + selectedIndex + 1;
            }else {
                dateIndexSinceSelectedDateIndex = bestDateIndex + selectedIndex;
            }
			int timeStamp = getCalendar(context, bestDateMM, dateIndexSinceSelectedDateIndex);
			scheduleBookingInfo = new ScheduleBookingInfo(durationMinutes, dateIndexSinceSelectedDateIndex, bestDateIndex, bestDateMM, timeStamp);
			// Every required user is listed as attending, whatever the day's colour.
			scheduleBookingInfo.attendingInvitees.addAll(requiredUsers);
		}

		return scheduleBookingInfo;
	}
	
	public int getCalendar(Context context, int dateMinute, int dateIndex){
		// Adds whole days to the minute of day: dateMinute 570 with dateIndex 2 gives 570 + 2 *
		// 1440 = 3450, which AppUtil combines with the current time in seconds; the result is
		// returned in Unix seconds.
		int timepassedInMinute = dateMinute + dateIndex*24*60;
		Calendar calendar = AppUtil.getCalendarInstance(context, (int)(System.currentTimeMillis()/1000), timepassedInMinute);
		int timeStamp = (int) (calendar.getTimeInMillis()/1000);
		return timeStamp;
	}
	
	/**
	 * Result of one day's scan; availableMinuteTime counts minutes from the start of the day, or
	 * is -1 when nothing was found.
	 */
	class DayStatus{
		int statusColor;
		int availableMinuteTime;
		int inviteesAvailability;
		ArrayList<ContactItem> attendingUsers = new ArrayList<ContactItem>();
		ArrayList<ContactItem> notAttendingUsers = new ArrayList<ContactItem>();
	}

	
	/**
	 * Finds the earliest 15-minute slot of the given day in which a meeting room is free
	 * and reports how many of the required users can attend.
	 * @param context
	 * @param durationMinutes length of the booking in minutes
	 * @param dateIndex index of the day in the parsed calendar data
	 * @param selectedIndex index of the selected day
	 * @return the status of the day, or null when there is no data for it
	 */
	public DayStatus dayStatus(Context context, int durationMinutes, int dateIndex, int selectedIndex) {
        // No availability entry for the day means no data, so null is returned rather than a RED
        // status.
        if (dateIndex >= dailyAvailability.size() || dailyAvailability.get(dateIndex) == null) {
            return null;
        }

        final DayStatus dayStatus = new DayStatus();

        // Integer division drops partial intervals: 50 minutes needs 3 intervals, and anything
        // under 15 gives 0, an empty window that always counts as free.
        final int required = durationMinutes / 15; //required number of 15 minute-intervals
        final int nMinuteIntervalInDay = 60 * 24 / 15; //number of 15 minute-intervals in a day

        //0 = no slot found, 1 = some required users available, 2 = all required users available
        int status = 0;
        int availableStartMinute = -1;
        int startTimeMinuteInterval = 0; //an interval is 15 minutes

        // For today (selectedIndex 0 or -1) the search starts at the rounded-up searching or
        // current time; for other days it starts at midnight unless a searching timestamp is set.
        if (dateIndex >= 0) {
            //start searching from currentTimeStamp
            if (selectedIndex == 0 || selectedIndex == -1) {
                //round up to make available time not a passed time
                if (searchingTimestamp > 0) {
                    startTimeMinuteInterval = AppUtil.roundUpUnixTimestamp(searchingTimestamp);
                } else {
                    startTimeMinuteInterval = AppUtil.roundUpUnixTimestamp((int) (currentTime / 1000));
                }
                startTimeMinuteInterval = AppUtil.getDayMinutes(context, startTimeMinuteInterval) / 15;
                // Clamps into 0 .. 95 - required: a minute of day of 630 gives interval 42, kept
                // as is for required 4, while 1425 gives 95, cut to 91.
                startTimeMinuteInterval = Math.max(Math.min(startTimeMinuteInterval, nMinuteIntervalInDay - required - 1), 0);
            } else {
                if (searchingTimestamp > 0) {
                    startTimeMinuteInterval = AppUtil.roundUpUnixTimestamp(searchingTimestamp);
                    startTimeMinuteInterval = AppUtil.getDayMinutes(context, startTimeMinuteInterval) / 15;
                    startTimeMinuteInterval = Math.max(Math.min(startTimeMinuteInterval, nMinuteIntervalInDay - required - 1), 0);
                }
            }
        }

        //if some users are available in an interval -> ORANGE
        //if all users are available in an interval -> break, GREEN
        for (int i = startTimeMinuteInterval; i <= nMinuteIntervalInDay - required; i++) {
            //at least one workspace available
            boolean isExistedWorkspace = false;

            for (Workspace workspace : workspacesList) {

                //ignore meeting room whose minimum booking is longer than the duration
                if (workspace.minimumBooking > durationMinutes) {
                    continue;
                }

                String workSpaceCalendar = null;
                // The size check covers days that had no workspace list.
                if (dailyDataForWorkspaces.size() > dateIndex) {
                    workSpaceCalendar = dailyDataForWorkspaces.get(dateIndex).get(workspace.wsId);
                }
                // ignore no data meeting room
                if (workSpaceCalendar == null) continue;

                // One free room is enough for this interval; the remaining rooms are not checked.
                if (!hasValueInArray(workSpaceCalendar, i, i + required - 1, '2')) {
                    isExistedWorkspace = true;
                    break;
                }
            }

            //if any, check for user in the last loop
            if (isExistedWorkspace){
                boolean isExistedUser = false;
                boolean isAllAvailableUsers = true;

                // Users with no calendar for the day are ignored and do not block the all-free
                // result; with no required users, the first interval with a free room is GREEN.
                for (ContactItem user : requiredUsers) {

                    // There is no size check here, so a user list must exist for every day
                    // searched.
                    String userCalendar = dailyDataForUsers.get(dateIndex).get(user.getUserId());
                    if (userCalendar == null) continue;

                    if (!hasValueInArray(userCalendar, i, i + required - 1, '2')) { //required minute is free
                        if (!isExistedUser) isExistedUser = true;
                    } else {
                        //user is not free
                        dayStatus.notAttendingUsers.add(user);
                        isAllAvailableUsers = false;
                    }

                }

                //if all users are available, break at here
                if (isAllAvailableUsers) {
                    status = 2;
                    availableStartMinute = i;
                    break;
                }

                //If existed one user available, update status upto now
                if (isExistedUser && status == 0) {
                    // Only the first partly available interval is kept, so ORANGE reports the
                    // earliest such time while the loop keeps looking for a GREEN one.
                    status = 1;
                    availableStartMinute = i;
                } else if (status == 0) {
                    availableStartMinute = i;
                }

            }
        }

        // Status 2 maps to GREEN and 1 to ORANGE, and the interval is converted to minutes:
        // interval 38 gives 570.
        if (status == 0) {
            dayStatus.statusColor = RED;
            dayStatus.availableMinuteTime = -1;
        } else if (status == 2) {
            int minuteTime = availableStartMinute * 15;
            dayStatus.statusColor = GREEN;
            dayStatus.availableMinuteTime = minuteTime;
        } else {
            int minuteTime = availableStartMinute * 15;
            dayStatus.statusColor = ORANGE;
            dayStatus.availableMinuteTime = minuteTime;
        }

		// Keeps the raw 0/1/2 status alongside the colour.
		dayStatus.inviteesAvailability = status;
		return dayStatus;
	}

	/**
	 * True when any character from startIndex to endIndex inclusive equals value; the string must
	 * reach endIndex, or charAt throws.
	 */
	private boolean hasValueInArray(String calendarTime, int startIndex, int endIndex, char value){
		for(int i = startIndex; i <= endIndex; i ++){
			if(calendarTime.charAt(i) == value) return true;
		}
		return false;
	}

	/**
	 * Lists every room free over the window on the given day, using the same filters as dayStatus;
	 * a startTimeMinute of 580 truncates to interval 38. bestIndex must lie within
	 * dailyDataForWorkspaces.
	 */
	public ArrayList<Workspace> availableWorkspaces(int bestIndex, int durationMinute, int startTimeMinute){
		ArrayList<Workspace> availWorkspaces = new ArrayList<Workspace>();

		int durationInterval = durationMinute / 15;
		int startTimeInterval = startTimeMinute / 15;

		for(Workspace workspace : workspacesList){
			//ignore meeting room whose minimum booking is longer than the duration
			if(workspace.minimumBooking > durationMinute){continue;}

			String workSpaceCalendar = dailyDataForWorkspaces.get(bestIndex).get(workspace.wsId);
			// ignore no data meeting room
			if(workSpaceCalendar == null) continue;

			// True when the room has a '2' anywhere in the window.
			boolean userNotAvailable = hasValueInArray(workSpaceCalendar, startTimeInterval, startTimeInterval + durationInterval - 1, '2');
			if(!userNotAvailable){
				availWorkspaces.add(workspace);
			}
		}

		return availWorkspaces;

	}

}
