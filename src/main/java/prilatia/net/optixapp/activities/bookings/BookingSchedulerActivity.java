/*
 * Lets the user pick a day and a time range for a booking, then validates it and opens the
 * confirmation screen. onCreate builds a BookingSchedulerViewModel from saved state or intent
 * extras, adds the SchedulerFragment if none exists and attaches itself as the view. The view
 * model calls back through initiateScheduler, showAvailableTimeSlotsForBooking,
 * onRoomBookingValidated and the error methods. selectedStartTime and selectedEndTime, in epoch
 * seconds, are the shared state: the day scroller and saveSelectedTime rewrite them from the
 * scheduler's minutes before each validation, reload or detail request. initiateScheduler must run
 * before schedule loading results arrive, since it creates scheduleItems and finds
 * fullsizeMessage.
 */
package prilatia.net.optixapp.activities.bookings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.RoomBookingConfirmationActivity;
import prilatia.net.optixapp.adapters.DateAdapter;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException;
import prilatia.net.optixapp.dataModels.OperationHour;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.fragments.FullsizeMessageFragment;
import prilatia.net.optixapp.fragments.SchedulerFragment;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class BookingSchedulerActivity extends GenericActivity implements SchedulerFragment.SchedulerFragmentCallback, BookingSchedulerLifecycle.View {

    // possible intent fields
    public static final String EXTRA_ENABLE_SLOTS_FROM_START_TIME = "enableSlotsFromStartTime";
    /**
     * Both extras are read in onCreate with -1 as the default; slot filtering happens only when
     * both are positive epoch-second values.
     */
    public static final String EXTRA_ENABLE_SLOTS_TO_END_TIME = "enableSlotsToEndTime";
    /**
     * Request code used to open the room details screen and matched again in onActivityResult.
     */
    private final static int REQUEST_ROOM_DETAIL = 1002;
    @Inject
    PrilatiaApplication app;
    @Inject
    BookingsRepository bookingsRepository;
    @Inject
    VenueRepository venueRepository;
    @Inject
    TeamRepository teamRepository;
    @Inject
    PlansRepository plansRepository;
    BookingSchedulerLifecycle.ViewModel viewModel;
    /**
     * Epoch seconds; 0 means initiateScheduler has not run yet, which onResume uses to skip
     * reloading.
     */
    public int selectedStartTime = 0;
    public int selectedEndTime = 0;
    int enableSlotsFromStartTime;
    int enableSlotsToEndTime;
    private RelativeLayout contentViewLayout;
    private SchedulerFragment scheduler;
    private FullsizeMessageFragment fullsizeMessage;
    private ArrayList<SchedulerItemInfo> scheduleItems;
    private Button nextButton;
    /**
     * Set just before an error dialog opens so the focus regained afterwards does not reset the
     * scheduler layout.
     */
    boolean skipReloadOnNextFocus = false;
    private int favWsId;

    /**
     * Placeholder limits until initiateScheduler supplies the real ones; a maximum of 0 means no
     * upper limit in selectionDidChange.
     */
    protected int minimumBookingInMinutes = 15;
    protected int maximumBookingInMinutes = 0;
    protected boolean availableAllday = false;

    /**
     * Builds an intent carrying only the booking spec id, under the same extra key that
     * onRoomBookingValidated uses.
     */
    public static Intent getStartingIntent(Context context, int bookingSpecId){
        Intent intent = new Intent(context,BookingSchedulerActivity.class);
        intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_SPEC_ID(), bookingSpecId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_scheduler);

        // inject dependencies
        PrilatiaApplication.appComponent(this).inject(this);

        // Saved state is preferred so a recreated activity restores the view model's state instead
        // of starting again from the original intent.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        viewModel = new BookingSchedulerViewModel(
                bundle,
                app,
                bookingsRepository,
                venueRepository,
                teamRepository,
                plansRepository
        );

        // These extras always come from the intent, even after recreation, because they describe
        // the caller's own booking window.
        enableSlotsFromStartTime = getIntent().getIntExtra(EXTRA_ENABLE_SLOTS_FROM_START_TIME, -1);
        enableSlotsToEndTime = getIntent().getIntExtra(EXTRA_ENABLE_SLOTS_TO_END_TIME, -1);

        contentViewLayout = (RelativeLayout) findViewById(R.id.contentViewLayout);
        nextButton = (Button) findViewById(R.id.next_button);
        // The scheduler's handles are copied into selectedStartTime and selectedEndTime first, so
        // validation uses what is on screen.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelectedTime();
                viewModel.validateRoomBooking(
                        selectedStartTime, selectedEndTime
                );
            }
        });

        // Setup booking scheduler
        scheduler = (SchedulerFragment) getSupportFragmentManager().findFragmentById(R.id.contentViewLayout);
        // After recreation the FragmentManager restores the earlier fragment, so a new one is
        // added only when none is found, avoiding a duplicate.
        if (scheduler == null) {
            scheduler = SchedulerFragment.instance(0);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.contentViewLayout, scheduler)
                    .commit();
        }

        // Attached last because the view model's callbacks use the scheduler fragment and the next
        // button set up above.
        viewModel.onViewAttached(BookingSchedulerActivity.this);
    }

    @CallSuper
    @Override
    public void initiateScheduler(String title, int startTimeInSecond, int endTimeInSeconds, int minimumBookingInMinutes, int maximumBookingInMinutes, boolean availableAllday) {
        // Seeds the selection with the view model's initial range so the day list and onResume
        // reload have a start time.
        selectedStartTime = startTimeInSecond;
        selectedEndTime = endTimeInSeconds;

        this.minimumBookingInMinutes = minimumBookingInMinutes;
        this.maximumBookingInMinutes = maximumBookingInMinutes;
        this.availableAllday = availableAllday;

        scheduleItems = new ArrayList<>();

        // Fullsize message fragment used to show warnings
        fullsizeMessage = (FullsizeMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fullsize_message_fragment);
        // The warning fragment starts hidden; showSchedulerWarning reveals it.
        fullsizeMessage.getView().setVisibility(View.GONE);

        setupDefaultToolbar(title);

        // Setup recycler view to display in day scroll
        RecyclerView calendarRecyclerView = (RecyclerView) findViewById(R.id.calendarRecyclerView);
        calendarRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        calendarRecyclerView.setLayoutManager(layoutManager);

        // Builds 365 consecutive dates in the venue time zone, starting from the current moment,
        // each one day after the previous.
        ArrayList<Date> datesArrayList = new ArrayList<>();
        Calendar calendar = AppUtil.getCalendarInstance(viewModel.getTimeZone());
        datesArrayList.add(calendar.getTime());
        for (int i = 1; i < 365; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date date = calendar.getTime();
            datesArrayList.add(date);
        }

        if (datesArrayList.size() > 0) {
            DateAdapter dateAdapter = new DateAdapter(this,
                viewModel.getTimeZone(),
                datesArrayList,
                new Date(selectedStartTime * 1000L));

            calendarRecyclerView.setAdapter(dateAdapter);

            dateAdapter.callback = new DateAdapter.DateAdapterCallback() {
                @Override
                public void dateSelected(Date date) {
                    changeSelectedDate(date);
                }
            };

            // Scroll the calendar adapter to the selected index
            int selectedIndex = dateAdapter.getSelectedStartTimeIndex();
            // A negative index means the selected start is not in the list, so the scroller stays
            // at today.
            if (selectedIndex >= 0) {
                calendarRecyclerView.smoothScrollToPosition(selectedIndex);
            }
        }
    }

    @Override
    public void showWorkspaceDetail(Workspace workspace) {
        OptixNavUtils.Bookings.openRoomDetails(this, workspace.wsId, REQUEST_ROOM_DETAIL);
    }

    @Override
    public void onInitializationError(Throwable throwable) {
        // An expired booking spec cannot be rebooked, so the user is told and sent back to home
        // with the back stack cleared; any other error only closes this screen.
        if (throwable instanceof BookingSpecExpiredException) {
            Toast.makeText(this, getString(R.string.bookincPlanner_spec_expired_description),
                Toast.LENGTH_LONG).show();

            OptixNavUtils.navigateBackToHomeAndClearTop(this);
        } else {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Consumes the flag once, so only the first focus gain after an error dialog skips the
        // reset.
        if (hasFocus && skipReloadOnNextFocus) {
            skipReloadOnNextFocus = false;
        } else if (hasFocus) {

            // update layout params to fill to parent (it could have a toast view)
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Resetting to MATCH_PARENT makes the scheduler fill its parent again after another
            // view, such as a toast, took space.
            scheduler.getView().setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads availability on every return to the screen, but only once a start time exists.
        if (selectedStartTime > 0) {
            viewModel.loadScheduleForWorkspace(selectedStartTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        viewModel.onViewDetached();
    }

    protected void changeSelectedDate(Date date) {
        // The new start keeps the scheduler's time of day and moves it to the picked date. For
        // example, a day value D with a start at minute 540 and a 60-minute duration gives start D
        // + 32400 and end D + 36000.
        int newDateTimestamp0000 = (int) (AppUtil.getCalendarInstance(getApplicationContext(), (int) (date.getTime() / 1000), 0, viewModel.getTimeZone()).getTimeInMillis() / 1000);
        int currentDayTimestamp = (int) (AppUtil.getCalendarInstance(getApplicationContext(), selectedStartTime, 0, viewModel.getTimeZone()).getTimeInMillis() / 1000);

        selectedStartTime = newDateTimestamp0000 + scheduler.getStartTimeMinutes() * 60;
        selectedEndTime = selectedStartTime + scheduler.getDurationMinutes() * 60;
        // With no duration the end becomes start + 900 seconds, so the range is never empty.
        if (scheduler.getDurationMinutes() == 0) {
            // Default to a 15 minute booking when no duration is selected
            selectedEndTime += TimeUnit.MINUTES.toSeconds(15);
        }

        // The view model is told the new start before the reload so both use the same day.
        viewModel.changeWorkspaceScheduleStartTime(selectedStartTime);

        viewModel.loadScheduleForWorkspace(selectedStartTime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_booking_scheduler, menu);

        // Forces every inflated item into the action bar instead of the overflow menu.
        for (int j = 0; j < menu.size(); j++) {
            MenuItem item = menu.getItem(j);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_button_room_details:
                // The current selection is saved first so the view model sees the times on screen.
                saveSelectedTime();
                viewModel.onWorkspaceDetailClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relays a favourite workspace id from room details back to this activity's caller, only
        // for an OK result from that request.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ROOM_DETAIL) {
            if (data.hasExtra("fav_wsid")) {
                favWsId = data.getIntExtra("fav_wsid", -1);
                Intent resultData = new Intent();
                resultData.putExtra("fav_wsid", favWsId);
                setResult(RESULT_OK, resultData);
            }
        }
    }

    /**
     * Keeps the calendar day of selectedStartTime in the venue time zone and replaces its hour and
     * minute with the scheduler's start. For example, a start minute of 615 sets 10:15, and a
     * 45-minute duration puts the end 2700 seconds later. Unlike changeSelectedDate, a zero
     * duration leaves the end equal to the start.
     */
    protected void saveSelectedTime() {
        int startTimeMinutes = scheduler.getStartTimeMinutes();
        Calendar cal = AppUtil.getCalendarInstance(viewModel.getTimeZone());
        cal.setTimeInMillis(selectedStartTime * 1000L);
        cal.set(Calendar.HOUR_OF_DAY, startTimeMinutes / 60);
        cal.set(Calendar.MINUTE, startTimeMinutes % 60);
        selectedStartTime = (int) (cal.getTimeInMillis() / 1000);
        selectedEndTime = (int) (cal.getTimeInMillis() / 1000) + scheduler.getDurationMinutes() * 60;
    }

    @Override
    public void selectionDidChange(int startTimeInMinutes, int endTimeInMinutes, boolean selectionOk) {
        // Checks run in order: too short, then too long (only when a maximum is set), then
        // availability. For example, with a minimum of 30, a selection from minute 600 to 615 is
        // too short and disables the button with the minimum-needed text.
        if ((endTimeInMinutes - startTimeInMinutes) < minimumBookingInMinutes) {
            nextButton.setEnabled(false);
            nextButton.setText(String.format(getString(R.string.activitybookingscheduleractivity_minBookingTimeNeeded), AppUtil.durationLongString(this, minimumBookingInMinutes)));
            // Alpha 128 dims a disabled button to half opacity; 255 restores it when enabled.
            nextButton.getBackground().setAlpha(128);
        } else if (maximumBookingInMinutes > 0 && (endTimeInMinutes - startTimeInMinutes) > maximumBookingInMinutes) {
            nextButton.setEnabled(false);
            nextButton.setText(String.format(getString(R.string.activitybookingscheduleractivity_maxBookingTimeNeeded), AppUtil.durationLongString(this, maximumBookingInMinutes)));
            nextButton.getBackground().setAlpha(128);
        }else if (selectionOk) {
            nextButton.setEnabled(true);
            nextButton.setText(R.string.activitybookingscheduleractivity_next_button);
            nextButton.getBackground().setAlpha(255);
        } else {
            nextButton.setEnabled(false);
            nextButton.getBackground().setAlpha(128);
            nextButton.setText(R.string.activitybookingscheduleractivity_timeNotAvail);
        }
    }

    /**
     * Removes schedule items lying wholly inside the caller's window so that range shows as free.
     * This applies only when both extras are set and the selected day's calendar value equals the
     * enable-start day's value in the destination zone.
     */
    private void filterOutParentSpecifiedEnabledSlots(ArrayList<SchedulerItemInfo> scheduleItems, TimeZone destinationTimeZone) {
        if (enableSlotsFromStartTime > 0 && enableSlotsToEndTime > 0) {
            int selDayMinutes = AppUtil.getDayMinutes(this, selectedStartTime);

            Calendar selectedDayCal = AppUtil.getCalendarInstance(getApplicationContext(), selectedStartTime, 0, destinationTimeZone);
            Calendar enableSlotsForDayCal = AppUtil.getCalendarInstance(getApplicationContext(), enableSlotsFromStartTime, 0, destinationTimeZone);
            if (selectedDayCal.getTimeInMillis() == enableSlotsForDayCal.getTimeInMillis()) {

                int enableSlotsStartMinute = AppUtil.getDayMinutes(this, enableSlotsFromStartTime, destinationTimeZone);
                int enableSlotsEndMinute = AppUtil.getDayMinutesWithHour0As24(this, enableSlotsToEndTime, destinationTimeZone);

                for (int i = 0; i < scheduleItems.size(); i++) {
                    SchedulerItemInfo item = scheduleItems.get(i);
                    // An item is removed when it starts at or after the window start and ends at
                    // or before the window end. With a window of 600 to 660, an item from 600 to
                    // 630 is removed, while one from 570 to 630 is kept.
                    if (!(item.startTimeMinutes < enableSlotsStartMinute || item.endTimeMinutes > enableSlotsEndMinute)) {
                        scheduleItems.remove(i);
                        // The index is stepped back because removal shifts the next item into the
                        // current slot.
                        i--;
                    }
                }
            }
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            showLoadingScreen();
        } else {
            hideLoadingScreen(false);
        }
    }

    @Override
    public void onRoomBookingValidated(int bookingSpecId) {
        // Open the booking confirmation for the validated booking spec
        Intent intent = new Intent(BookingSchedulerActivity.this, RoomBookingConfirmationActivity.class);
        intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_SPEC_ID(), bookingSpecId);
        startActivity(intent);
    }

    @Override
    public void showAvailableTimeSlotsForBooking(int displayStartDayMinute, int displayEndDayMinute, TimeZone venueTimeZone, @NonNull List<SchedulerItemInfo> scheduledItems) {
        // Show the scheduler with the filtered schedule items
        scheduleItems = new ArrayList<>(scheduledItems);
        filterOutParentSpecifiedEnabledSlots(scheduleItems, venueTimeZone);

        scheduler.getView().setVisibility(View.VISIBLE);

        // Determine if the day start time and the day end time is indeed the bookable
        // venue's hour's start and end
        int day = AppUtil.getDayOfWeek(this, selectedStartTime);
        // The day of week taken from selectedStartTime picks that day's opening hours from the
        // selected venue location.
        OperationHour opHour = VenueLocation.getSelectedVenueLocation(this).operationHours.get(day);

        int selectedStartDayMinute = AppUtil.getDayMinutes(this, selectedStartTime, venueTimeZone);
        int selectedEndDayMinute = AppUtil.getDayMinutesWithHour0As24(this, selectedEndTime, venueTimeZone);

        // The open and close labels apply only when the displayed range starts at opening and ends
        // at closing, or at 0 and 1440 when available all day. Each label also needs the selection
        // to lie inside that range, checked below.
        boolean showOpenLabel = displayStartDayMinute == (availableAllday ? 0 : opHour.openingAtDayMinutes);
        boolean showCloseLabel = displayEndDayMinute == (availableAllday ? 24*60 : opHour.closingAtDayMinutes);

        showOpenLabel = showOpenLabel && (displayStartDayMinute <= selectedStartDayMinute) ? true : false;
        showCloseLabel = showCloseLabel && (displayEndDayMinute >= selectedEndDayMinute) ? true : false;

        // The minimum passed to the scheduler is at least 15 minutes; a configured 10 becomes 15,
        // while the next button above still checks the raw minimum.
        int minBooking = Math.max(15, minimumBookingInMinutes);
        int maxBooking = maximumBookingInMinutes;
        scheduler.setup(displayStartDayMinute, displayEndDayMinute, selectedStartDayMinute, selectedEndDayMinute, showOpenLabel, showCloseLabel, scheduleItems, minBooking, maxBooking, this);
    }

    @Override
    public void showSchedulerWarning(WarningMessageLayout.MessageType messageType) {
        // The warning replaces the whole content area, and hideSchedulerWarning reverses both
        // visibility changes.
        contentViewLayout.setVisibility(View.GONE);
        fullsizeMessage.getView().setVisibility(View.VISIBLE);
        fullsizeMessage.setType(messageType);
    }

    @Override
    public void hideSchedulerWarning() {
        contentViewLayout.setVisibility(View.VISIBLE);
        fullsizeMessage.getView().setVisibility(View.GONE);
    }

    @Override
    public void onBookingValidationError(Throwable throwable) {
        showFailedDialogMessage(throwable, getString(R.string.errorSchedulerGetCostEstimates));
    }

    @Override
    public void showAvailabilityError(Throwable e) {
        showFailedDialogMessage(e, getString(R.string.errorSchedulerGetAvailability));
    }

    /**
     * Only a VolleyNetworkException supplies a server code, message and detail. Any other error
     * keeps code -1 and null texts, leaving ApiErrorDialogUtil with the fallback message.
     */
    private void showFailedDialogMessage(Throwable throwable, String fallbackMessage) {
        int errorCode = -1;
        String message = null;
        String detail = null;
        if (throwable instanceof VolleyNetworkException) {
            VolleyNetworkException networkException = (VolleyNetworkException) throwable;
            errorCode = networkException.code;
            message = networkException.message;
            detail = networkException.detail;
        }

        // Retry reloads availability after an availability error, otherwise reruns
        // validateRoomBooking with the current times.
        final boolean availabilityRetry = getString(R.string.errorSchedulerGetAvailability).equals(fallbackMessage);
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                // Retry the failed request
                showLoadingScreen(true);
                if (availabilityRetry) {
                    viewModel.loadScheduleForWorkspace(selectedStartTime);
                } else {
                    viewModel.validateRoomBooking(selectedStartTime, selectedEndTime);
                }
            }
        });

        // Opening the dialog takes window focus, so this flag makes the focus gain that follows
        // skip the layout reset in onWindowFocusChanged.
        skipReloadOnNextFocus = true;
        new ApiErrorDialogUtil(BookingSchedulerActivity.this, errorCode, message, detail, fallbackMessage, null, null, retryButton);
    }
}
