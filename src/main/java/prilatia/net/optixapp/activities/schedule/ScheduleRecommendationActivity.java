/*
 * Finds and lists the earliest meeting slots open to the signed-in user and the invitees chosen
 * earlier, and passes the one the user picks on to ScheduleConfirmationActivity. onCreate reads
 * the search settings from the launching intent, builds the participant list with the user first,
 * requests the free/busy calendar and prepares the list footer, empty state and intro panel. When
 * the calendar arrives, searchEarliestAvailableTime walks forward day by day, collecting slots and
 * moving searchingTimestamp on through addToTimeStamp, and the two share whenIndexIncrement and
 * alreadyIncremented to track the current day. A tapped slot is filled in, member plans are
 * fetched, and the confirmation screen is started with them.
 */
package prilatia.net.optixapp.activities.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.adapters.ScheduleRecommendationAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.dataModels.FreeBusyCalendar;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class ScheduleRecommendationActivity extends GenericActivity implements APIBookingService.APIBookingService_GetFreeBusyCalendar, APIBookingService.APIBookingService_GetMemberPlans {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_recommend);

        Intent i = getIntent();

        // Missing extras fall back to an empty title or to 0. Timestamps are handled in seconds,
        // since minute offsets are multiplied by 60 before being added to them.
        this.title = i.getStringExtra("title");
        this.selectedDuration = i.getIntExtra("selected_duration",0);
        this.selectedWhenIndex = i.getIntExtra("selected_index",0);
        this.selectedWhenTimestamp = i.getIntExtra("selected_timestamp",0);
        // The search cursor starts at the chosen time and only moves forward from there.
        this.searchingTimestamp = selectedWhenTimestamp;

        // The loop below reads this list, so the launching intent must supply it.
        this.currentInvitees = i.getParcelableArrayListExtra("current_invitees");

        Toolbar toolbar = (Toolbar) findViewById(R.id.scheduleRecommendToolbar);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.ScheduleRecommend_toolbar);
        }

        // The user must already be signed in, because the user's fields are read right away and
        // user.userId is used again when a slot is tapped.
        user = APIAuthService.getAuthenticatedUser(this);

        ContactItem userContact = new ContactItem();
        userContact.type = ContactItemType.NO_RESULT;
        userContact.firstname = user.firstname;
        userContact.lastname = user.lastname;
        userContact.emailAddress = user.email;
        userContact.phoneNumber = user.phone;
        userContact.imagePath = user.imagePath;
        userContact.userId = user.userId;

        userContactList = new ArrayList<>();

        // The signed-in user is always first, followed by the invitees in their original order,
        // and this whole list is sent to the free/busy request and its retry.
        userContactList.add(userContact);

        for (int t = 0; t < currentInvitees.size(); t++){
            userContactList.add(currentInvitees.get(t));
        }

        apiBookingService = new APIBookingService(this);
        // The request runs asynchronously and reports back through the getFreeBusyCalendar
        // callbacks below, which start the slot search.
        apiBookingService.getFreeBusyCalendar(null, PersistenceUtil.getSelectedVenueLocationId(this), userContactList, null, searchingTimestamp, 0,0, 0, this);

        scheduleDetailList = (ListView) findViewById(R.id.itemsListView);
        recommendedScheduleList = new ArrayList<>();

        listView = (ListView) findViewById(R.id.itemsListView);
        // add listview footer
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout)inflater.inflate(R.layout.schedule_recommend_footer_view,null);
        // The footer is added before any adapter is set, which older ListView versions require.
        listView.addFooterView(footerView);

        // setup empty state
        emptyStateLayout = (LinearLayout)findViewById(R.id.scheduleRecommendEmptyStateLayout);
        ImageView emptyIcon = (ImageView)emptyStateLayout.findViewById(R.id.iconImageView);
        TextView emptyTitle = (TextView)emptyStateLayout.findViewById(R.id.titleTextView);
        emptyTitle.setText(R.string.ScheduleRecommend_empty_state_title);
        emptyIcon.setBackgroundResource(R.drawable.ic_clock);

        // setup more time button
        moreLayout = (LinearLayout)footerView.findViewById(R.id.scheduleRecommendMoreLayout);
        moreTimeButton = (Button)moreLayout.findViewById(R.id.scheduleRecommendMoreButton);
        moreTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap allows ten more slots. The search resumes from the saved day index and
                // timestamp, so new slots are appended to those already listed.
                maxScheduleListSize += 10;
                searchEarliestAvailableTime();
            }
        });

        // setup intro panel
        setTimeDetail = (TextView)findViewById(R.id.scheduleRecommendSetTimeDetail);
        setTimeDetail.setText(AppUtil.durationLongString(this, selectedDuration) + ", " + AppUtil.dateStringMMMD_YYYY(this, selectedWhenTimestamp));

        changeTime = (TextView)findViewById(R.id.scheduleRecommendChangeTime);
        changeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The loading screen stays up until one of the calendar callbacks hides it.
        showLoadingScreen(true);
    }

    private void UpdateScheduleListView(){
        // The scroll position is saved before the adapter is replaced and restored further down,
        // so a "more" search does not jump the list back to the top.
        listViewState = listView.onSaveInstanceState();
        adapter = null;

        adapter = new ScheduleRecommendationAdapter(this, recommendedScheduleList);
        adapter.setMorePadding();

        listView.setAdapter(adapter);
        listView.refreshDrawableState();

        listView.setEnabled(true);
        listView.setOnItemClickListener(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only entries that are ScheduleBookingInfo objects start a booking.
                if (adapter != null && adapter.getItem(position) instanceof ScheduleBookingInfo)
                {
                    // The list is disabled to block repeated taps while plans load. It is enabled
                    // again if loading plans fails, or when the activity is recreated.
                    listView.setEnabled(false);
                    selectedScheduleBookingInfo = (ScheduleBookingInfo) adapter.getItem(position);
                    // The workspaces free for this slot come from the calendar, using the slot's
                    // bestIndex, duration and dateMinute.
                    selectedScheduleBookingInfo.setAvailableWorkspace(freeBusyCalendar.availableWorkspaces(selectedScheduleBookingInfo.bestIndex, selectedScheduleBookingInfo.duration, selectedScheduleBookingInfo.dateMinute));
                    selectedScheduleBookingInfo.title = title;
                    // The signed-in user was added as the first participant in onCreate, so they
                    // are removed here, leaving the slot's list with only the invitees.
                    selectedScheduleBookingInfo.removeUserFromList(user.userId);
                    apiBookingService.getMemberPlans(ScheduleRecommendationActivity.this);
                    showLoadingScreen(false);
                }
            }
        });

        if (listViewState != null) listView.onRestoreInstanceState(listViewState);

        // With no slots, the empty state is shown and the footer is removed for good, which also
        // removes the button for more times.
        if (recommendedScheduleList.size() == 0){
            emptyStateLayout.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
        }
        hideLoadingScreen(false);
    }

    private void pushNextActivity(@Nullable ArrayList<MemberPlan> memberPlan){
        Intent i = new Intent(this, ScheduleConfirmationActivity.class);
        i.putExtra("schedule_booking_info", selectedScheduleBookingInfo);
        i.putExtra("member_plan", memberPlan);
        startActivityForResult(i, SCHEDULE_CONFIRMATION_ACTIVITY);
    }

    /**
     * Moves timestamp forward by addingTime minutes, but jumps to the next day once a slot of
     * selectedDuration would reach closing time. For example, at 17:00 (1020 minutes) with a
     * 60-minute duration and 30 added, checkingTime is 1110. If the day closes at 1080, 420
     * minutes are added on top, giving 00:30 the next day. The closing time is read from the day
     * of week at which the slot would end.
     */
    public int addToTimeStamp(int timestamp, int selectedDuration, int addingTime){
        int time = timestamp + addingTime * 60;
        int timeSinceMidnight = AppUtil.getDayMinutes(this, timestamp);
        int checkingTime = timeSinceMidnight + selectedDuration + addingTime;
        int dayOfWeek = AppUtil.getDayOfWeek(this, timestamp + selectedDuration * 60 + addingTime * 60);
        if (checkingTime >= VenueLocation.getSelectedVenueLocation(this).operationHours.get(dayOfWeek).closingAtDayMinutes){
            int minToEndDay = 1440 - timeSinceMidnight;
            time += minToEndDay * 60;
            // The day index only moves here when searchEarliestAvailableTime has not already moved
            // it for this step. The flag is cleared below either way.
            if (!alreadyIncremented) whenIndexIncrement++;
        }
        alreadyIncremented = false;
        return time;
    }

    // this method will add increment in when index increment if search day is overlimiting bookable date
    public void searchEarliestAvailableTime(){
        if (freeBusyCalendar != null) {
            // The loop is bounded by the number of days of data in the calendar.
            // whenIndexIncrement is the day offset from the chosen day.
            while (whenIndexIncrement < freeBusyCalendar.dailyDataForUsers.size()){
                ScheduleBookingInfo scheduleBookingInfo = freeBusyCalendar.earliestAvailable(this, selectedDuration, whenIndexIncrement, selectedWhenIndex-1, true);
                if (scheduleBookingInfo != null) {
                    recommendedScheduleList.add(scheduleBookingInfo);
                    // After a slot is found, the cursor is set to that slot's start. The 30-minute
                    // step below then makes the next query look later than it.
                    searchingTimestamp = scheduleBookingInfo.timestamp;
                } else {
                    whenIndexIncrement++;
                    // When a day has no more slots, the cursor moves to midnight of the chosen day
                    // plus whenIndexIncrement days. For example, with an offset of 2 the cursor
                    // becomes that midnight plus 172800 seconds.
                    int timeSinceMidnight = AppUtil.getDayMinutes(this, selectedWhenTimestamp);
                    int midnight = selectedWhenTimestamp - timeSinceMidnight*60;
                    int incrementIndexTimestamp = whenIndexIncrement * 86400;
                    searchingTimestamp = midnight + incrementIndexTimestamp;
                    alreadyIncremented = true;
                }
                // This runs in both cases, so every pass moves the cursor forward by
                // SCHEDULE_SEARCH_INTERVAL minutes, or into the next day near closing time.
                searchingTimestamp = addToTimeStamp(searchingTimestamp, selectedDuration, SCHEDULE_SEARCH_INTERVAL);
                // The calendar object is given the same cursor position.
                freeBusyCalendar.searchingTimestamp = searchingTimestamp;
                // The list must exceed the cap before the loop stops. With the starting cap of 2,
                // three slots are listed, and each "more" tap allows ten more.
                if (recommendedScheduleList.size() > maxScheduleListSize){
                    break;
                }
            }
            UpdateScheduleListView();
        }
    }

    @Override
    public void apiBookingService_getFreeBusyCalendarSuccess(FreeBusyCalendar freeBusyCalendar) {
        this.freeBusyCalendar = freeBusyCalendar;
        // The calendar is kept in a field because tapped slots later read their workspaces from
        // it.
        searchEarliestAvailableTime();
    }

    @Override
    public void apiBookingService_getFreeBusyCalendarFailed(int code, String message, @Nullable String detail) {
        // A failure hides the loading screen and offers cancel or retry.
        hideLoadingScreen(false);

        ApiErrorDialogButton cancelButton = new ApiErrorDialogButton(getString(R.string.activityRoomBookingConfirmation_errorInvite_cancel), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                hideLoadingScreen(false);
            }
        });

        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                // A retry searches from the current searchingTimestamp, which is the chosen time
                // unless a search has already moved it.
                apiBookingService.getFreeBusyCalendar(null, PersistenceUtil.getSelectedVenueLocationId(ScheduleRecommendationActivity.this), userContactList, null, searchingTimestamp, 0,0, 0, ScheduleRecommendationActivity.this);
            }
        });

        String dMessage = getString(R.string.errorSchedulerGetAvailability);

        new ApiErrorDialogUtil(this, code, message, detail,dMessage,null,cancelButton,retryButton);
    }

    @Override
    public void apiBookingService_getMemberPlansSuccess(@Nullable ArrayList<MemberPlan> memberPlans) {
        hideLoadingScreen(false);
        // The plan list may be null, and it is passed on unchanged.
        pushNextActivity(memberPlans);
    }

    @Override
    public void apiBookingService_getMemberPlansFailed(int code, String message, @Nullable String detail) {
        // The list is enabled again so the user can pick another slot after a plan-loading error.
        listView.setEnabled(true);
        hideLoadingScreen(false);
        ApiErrorDialogButton cancelButton = new ApiErrorDialogButton(getString(R.string.activityRoomBookingConfirmation_errorInvite_cancel), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                hideLoadingScreen(false);
            }
        });

        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                showLoadingScreen(true);
                apiBookingService.getMemberPlans(ScheduleRecommendationActivity.this);
            }
        });

        String dMessage = getString(R.string.errorPlanSelectionLoad);

        new ApiErrorDialogUtil(this, code, message, detail,dMessage,null,cancelButton,retryButton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the confirmation screen recreates this activity. That reruns onCreate
        // with the same intent, which resets the search and fetches the calendar again.
        if (requestCode == SCHEDULE_CONFIRMATION_ACTIVITY) {
            recreate();
        }
    }

    /**
     * Step in minutes between searched start times.
     */
    public static int SCHEDULE_SEARCH_INTERVAL = 30;
    /**
     * Request code used to recognise the confirmation screen's result.
     */
    public static int SCHEDULE_CONFIRMATION_ACTIVITY = 3245;

    private ArrayList<ContactItem> currentInvitees;           // User contact list array that user has already selected in previous activity
    private FreeBusyCalendar freeBusyCalendar;
    private ScheduleBookingInfo selectedScheduleBookingInfo;
    private ArrayList<ContactItem> userContactList;
    private ArrayList<ScheduleBookingInfo> recommendedScheduleList;
    private ScheduleRecommendationAdapter adapter;
    private ListView scheduleDetailList;
    private APIBookingService apiBookingService;
    private String title = "";
    private int selectedDuration = 0;
    private int selectedWhenIndex = 0;
    private int selectedWhenTimestamp = 0;
    /**
     * Current search position in seconds, advanced by searchEarliestAvailableTime.
     */
    private int searchingTimestamp = 0;
    /**
     * Offset in days from the chosen day into the calendar's daily data.
     */
    private int whenIndexIncrement = 0;
    /**
     * Set when the search has just moved to the next day, so that addToTimeStamp does not count
     * the same day change twice.
     */
    private boolean alreadyIncremented = false;
    private User user;
    private TextView setTimeDetail;
    private TextView changeTime;
    /**
     * The slot search stops once the list grows larger than this number.
     */
    private int maxScheduleListSize = 2;
    private ListView listView;
    private Parcelable listViewState;
    private Button moreTimeButton;
    private LinearLayout moreLayout;
    private LinearLayout emptyStateLayout;
    LinearLayout footerView;
    private boolean listClicked = false;
}
