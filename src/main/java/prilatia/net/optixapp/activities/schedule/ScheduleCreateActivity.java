/*
 * Collects a meeting's title, invitees, duration and day, then starts
 * ScheduleRecommendationActivity with them as extras. After each change, UpdateUseDetailListView
 * rebuilds the option list; number-picker results arrive in onReturnNumber and invitee results in
 * onActivityResult. Shared state ties the steps together. selectedWhenIndex drives
 * calculateSelectedTime, which sets dayofWeek and selectedWhenTimestamp. getRemainingDuration
 * reads selectedWhenIndex, dayofWeek and the selected venue location's operation hours to bound
 * the duration. calculateSelectedTime has to run after the day changes and before the next screen
 * starts, so the timestamp and weekday match the chosen index.
 */
package prilatia.net.optixapp.activities.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.SearchInviteesActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.adapters.MultiOptionItem;
import prilatia.net.optixapp.adapters.OptionItem;
import prilatia.net.optixapp.adapters.ScheduleOptionsAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.OperationHour;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.Dialogs.NumberPickerDialogFragment;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

public class ScheduleCreateActivity extends GenericActivity
        implements NumberPickerDialogFragment.NumberPickerDialogInterface,
    ScheduleOptionsAdapter.ScheduleOptionEvents{


    private TextInputEditText scheduleEditTitle;
    private Button nextButton;
    private ListView listView;
    private ScheduleOptionsAdapter adapter;
    private Parcelable listViewState;
    private TextInputWithHelperLabelLayout scheduleEditTitleLayout;
    /**
     * Upper bound for growing the title text in setFitTextSize, in pixels. It is read once in
     * onCreate, before any typing can shrink the text.
     */
    private float originalTextSize = 0;
    private APIBookingService apiBookingService;
    private ArrayList<ContactItem> currentInvitees;
    private OptionItem durationOptionItem;
    private OptionItem whenOptionItem;
    private MultiOptionItem inviteeOptionItem;

    /**
     * Pairs the startActivityForResult call in onClick_addInvitees with the check in
     * onActivityResult.
     */
    private static final int INVITEES_REQUEST_CODE = 2002;

    /**
     * Passed to the picker dialog and handed back in onReturnNumber to tell the two pickers apart.
     */
    public static final int DURATION_NUMBER_PICKER_FRAGMENT = 1;
    public static final int WHEN_NUMBER_PICKER_FRAGMENT = 2;
    /**
     * Duration step in minutes. Picker values and the clamped default are multiples of it.
     */
    public static final int DURATION_INTERVAL = 15;
    public static final int DEFAULT_DURATION = 60;
    /**
     * -1 in dayofWeek means no specific day is chosen, which makes getRemainingDuration use the
     * whole week's hours.
     */
    public static final int DEFAULT_DAY_OF_WEEK = -1;
    private int selectedDuration = DEFAULT_DURATION;
    /**
     * When-indices: 0 is earliest available, 1 is today, and any index n of 2 or more means n-1
     * days from today, so 2 is tomorrow.
     */
    public static final int WHEN_EARLIEST_AVAILABLE = 0;
    public static final int WHEN_TODAY = 1;
    public static final int WHEN_OTHER_DATE = 2;
    private int selectedWhenIndex = WHEN_EARLIEST_AVAILABLE;
    /**
     * Seconds since the epoch, narrowed to int. It starts at 0, and calculateSelectedTime sets it
     * back to 0 for a negative index.
     */
    private int selectedWhenTimestamp = WHEN_EARLIEST_AVAILABLE;
    private int dayofWeek = DEFAULT_DAY_OF_WEEK;
    private int currentFragment = 0;
    /**
     * Smallest text size in pixels that setFitTextSize will shrink the title to.
     */
    public static final int MINIMUM_TEXT_SIZE = 80;

    public static Intent getStartingIntent(Context context, int bookingSpecId) {
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        // The booking spec id is stored under RoomListingActivity's extra key.
        intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_SPEC_ID(), bookingSpecId);
        return intent;
    }

    // ** Life Cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_create);
        getIntent();

        Toolbar myToolbar = (Toolbar) findViewById(R.id.scheduleCreateToolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            myToolbar.setTitle(R.string.ScheduleCreate_toolbar);
        }

        apiBookingService = new APIBookingService(this);

        scheduleEditTitleLayout = (TextInputWithHelperLabelLayout) findViewById(R.id.scheduleCreateEditTextLayout);
        scheduleEditTitle = (TextInputEditText) findViewById(R.id.scheduleCreateEditText);

        // The text is cleared before the watcher is attached, so this setText does not call
        // setFitTextSize.
        scheduleEditTitle.setText("");
        scheduleEditTitle.setGravity(Gravity.BOTTOM);
        scheduleEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // void method
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // void method
            }

            @Override
            public void afterTextChanged(Editable s) {
                setFitTextSize(s.toString());
            }
        });
        // Captured after layout inflation and before any user edit, so it holds the layout's
        // starting text size.
        originalTextSize = scheduleEditTitle.getTextSize();

        currentInvitees = new ArrayList<>();

        nextButton = (Button) findViewById(R.id.scheduleCreateNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushNextActivity();
            }
        });

        listView = (ListView) findViewById(R.id.itemsListView);

        getRemainingDuration();

        UpdateUseDetailListView();
    }

    private void RefreshListView() {
        ArrayList<Object> optionItemArrayList = new ArrayList<>();
        // Replaces the adapter with one over an empty list, which removes every option row.
        adapter = null;
        adapter = new ScheduleOptionsAdapter(this, optionItemArrayList);

        //add object to listView
        listView.setAdapter(adapter);
        listView.refreshDrawableState();
    }

    private void UpdateUseDetailListView() {
        // Saves the scroll position because replacing the adapter below resets it. It is restored
        // at the end of this method.
        listViewState = listView.onSaveInstanceState();

        ArrayList<Object> optionItemArrayList = new ArrayList<>();

        //check to see if the selected duration is greater than the meetings operation hours
        if((selectedDuration > getRemainingDuration() || selectedDuration == -1))
            selectedDuration = Math.min(DEFAULT_DURATION, getRemainingDuration() / DURATION_INTERVAL * DURATION_INTERVAL);
        // Less than one interval left, including closed (-1) or a negative remainder, marks the
        // duration as -1.
        if(getRemainingDuration()<DURATION_INTERVAL)
            selectedDuration = -1;

        // Rows are added as invitees, duration, then when. The invitee row is built over
        // currentInvitees itself, so it shows whatever that list holds at rebuild time.
        this.inviteeOptionItem = new MultiOptionItem(getString(R.string.ScheduleCreate_addInvitees), currentInvitees, R.drawable.ic_invitees, 0);
        optionItemArrayList.add(this.inviteeOptionItem);

        // adding option cell: duration
        this.durationOptionItem = new OptionItem(getString(R.string.ScheduleCreate_duration), AppUtil.durationLongStringOneDigit(this, selectedDuration), R.drawable.ic_time);
        optionItemArrayList.add(this.durationOptionItem);

        // adding option cell: when
        this.whenOptionItem = new OptionItem(getString(R.string.ScheduleCreate_when), getWhenString(this, selectedWhenIndex), R.drawable.ic_calendar);
        optionItemArrayList.add(this.whenOptionItem);

        //create adapter
        adapter = null;
        adapter = new ScheduleOptionsAdapter(this, optionItemArrayList);

        //add object to listView
        listView.setAdapter(adapter);
        listView.refreshDrawableState();

        // Rows are matched by title text, so the duration and when titles must equal their string
        // resources for clicks to open a picker.
        listView.setOnItemClickListener(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                removeEditTextFocus();

                if(adapter!=null) {
                    if(adapter.getItem(position) instanceof OptionItem) {
                        String cellTitle = ((OptionItem)adapter.getItem(position)).getTitle();
                        if(cellTitle.equals(getString(R.string.ScheduleCreate_duration))){
                            // click on option cell: duration
                            createNumberPickerDialog(getString(R.string.ScheduleCreate_duration), ((OptionItem)adapter.getItem(position)).subtitle, DURATION_NUMBER_PICKER_FRAGMENT);

                        }else if(cellTitle.equals(getString(R.string.ScheduleCreate_when))){
                            // click on option cell: when
                            createNumberPickerDialog(getString(R.string.ScheduleCreate_when), ((OptionItem)adapter.getItem(position)).subtitle, WHEN_NUMBER_PICKER_FRAGMENT);

                        }
                    }else if(adapter.getItem(position) instanceof MultiOptionItem) {
                        // click on option cell: invitee
                    }
                }
            }
        });

        if(listViewState != null) {
            listView.onRestoreInstanceState(listViewState);
        }
    }

    private void createNumberPickerDialog(String title, String optionSubtitle, int fragmentId) {
        //create Fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any open dialog tagged "dialog" is removed in the same transaction, so only one picker
        // is shown at a time.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ArrayList<Integer> numberPickerIntValues = new ArrayList<>();

        int defaultIndex = 0;
            // The list to build is chosen by the title string, not by fragmentId.
            if(title.equals(getString(R.string.ScheduleCreate_duration))) {
                // With under one interval left, -1 is the only value, because the loop below then
                // adds nothing. The list can also come out empty: remaining 20 with a minimum of
                // 30 adds no value.
                if(getRemainingDuration()<DURATION_INTERVAL)
                    numberPickerIntValues.add(-1);
                // Multiples of DURATION_INTERVAL up to the minutes left, skipping any below the shortest
                // workspace minimum. Example: remaining 70 and minimum 30 give 30, 45, 60.
                for(int i = 1; i * DURATION_INTERVAL <= getRemainingDuration(); i++){
                    if(i * DURATION_INTERVAL >= getShortestMinTime())
                        numberPickerIntValues.add(i * DURATION_INTERVAL);
                }

            }else if(title.equals(getString(R.string.ScheduleCreate_when))) {
                // For "when", the values are the indices 0 to 59 themselves, so a picked value
                // equals its when-index.
                for (int i = 0; i < 60; i++)
                        numberPickerIntValues.add(i);
            }
            // Finds the current selection's position to preselect it. If no value matches,
            // position 0 is used.
            for(int i = 0; i < numberPickerIntValues.size(); i++){
                if(title.equals(getString(R.string.ScheduleCreate_duration))){
                    if (numberPickerIntValues.get(i) == selectedDuration) {
                        defaultIndex = i;
                        break;
                    }
                }else if(title.equals(getString(R.string.ScheduleCreate_when))){
                    if (numberPickerIntValues.get(i) == selectedWhenIndex) {
                        defaultIndex = i;
                        break;
                    }
                }
            }

        NumberPickerDialogFragment newFragment = NumberPickerDialogFragment.newInstance(title, numberPickerIntValues, defaultIndex, fragmentId);
        newFragment.show(ft, "dialog");
    }

    public void setFitTextSize(String text) {
        // Measures on a copy of the title's Paint, so the view's size changes only through the
        // final setTextSize.
        Paint myPaint = new Paint(scheduleEditTitle.getPaint());
        float pWidth = myPaint.measureText(text);
        // The usable width is the view width minus 30. Before layout the width is 0, so labelWidth
        // is negative and the labelWidth > 0 guards skip both loops.
        float labelWidth = (scheduleEditTitle.getWidth() - 30);
        int textLineNum = scheduleEditTitle.getMaxLines();

        // The measured width divided by the maximum line count approximates the width per line.
        // Example: labelWidth 500, 2 lines and 1100 px of text give 550 per line, which exceeds
        // 480, so the text shrinks.
        if(pWidth/textLineNum > labelWidth - 20) {
            while (labelWidth > 0 && pWidth/textLineNum > labelWidth - 20) {
                float textSize = myPaint.getTextSize();
                if(textSize <= MINIMUM_TEXT_SIZE)
                    break;
                myPaint.setTextSize(textSize - 1);
                pWidth = myPaint.measureText(text);
                // The shrink loop also stops once the whole text's width is below labelWidth.
                if (pWidth < labelWidth)
                    break;
            }
        }
        else if(pWidth/textLineNum < (labelWidth - 20)){
            while( (labelWidth > 0) && (pWidth/textLineNum < (labelWidth - 20))) {
                float textSize = myPaint.getTextSize();
                // Growth stops at the size the title started with, so this branch only undoes
                // earlier shrinking.
                if(textSize >= originalTextSize)
                    break;
                myPaint.setTextSize(textSize + 1);
                pWidth = myPaint.measureText(text);
                if(pWidth/textLineNum >= labelWidth - 20)
                    break;
            }
        }
        // Paint sizes are in pixels, hence the pixel unit.
        scheduleEditTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, myPaint.getTextSize());
    }

    public void removeEditTextFocus() {
        // Turning focusability off clears the title's focus; turning it back on lets the user tap
        // into it again.
        scheduleEditTitle.setFocusableInTouchMode(false);
        scheduleEditTitle.setFocusable(false);
        scheduleEditTitle.setFocusableInTouchMode(true);
        scheduleEditTitle.setFocusable(true);
    }

    public void onClick_addInvitees() {
        removeEditTextFocus();

        Intent intent = new Intent(this, SearchInviteesActivity.class);
        intent.putExtra(
                "SELECTED_CONTACTS",
                currentInvitees.toArray(new ContactItem[currentInvitees.size()])
        );

        // Parse contacts to exclude user
        ArrayList<ContactItem> excludedInvitees = new ArrayList<>();
        // Expects an authenticated user. A null user would throw at the field reads below.
        User currentUser = APIAuthService.getAuthenticatedUser(this);

        ContactItem currentUserContact = new ContactItem();
        // The current user is passed as a contact to exclude, so they cannot be invited to their
        // own meeting.
        currentUserContact.type = ContactItemType.PRILATIA_CONTACTS;
        currentUserContact.firstname = currentUser.firstname;
        currentUserContact.lastname = currentUser.lastname;
        currentUserContact.emailAddress = currentUser.email;
        excludedInvitees.add(currentUserContact);

        intent.putExtra(
                "EXCLUDE_CONTACTS",
                excludedInvitees.toArray(new ContactItem[excludedInvitees.size()])
        );

        startActivityForResult(intent, INVITEES_REQUEST_CODE);

    }

    private void pushNextActivity() {
        // Recomputes the timestamp and weekday first, so the extras match the current when-index
        // even if the when-picker was never used.
        calculateSelectedTime();

        Intent i = new Intent(this, ScheduleRecommendationActivity.class);

        i.putExtra("title", scheduleEditTitle.getText().toString());
        i.putExtra("current_invitees", currentInvitees);
        i.putExtra("selected_timestamp", selectedWhenTimestamp);
        i.putExtra("selected_index", selectedWhenIndex);
        i.putExtra("selected_duration", selectedDuration);

        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful invitee result is handled; any other request code or result leaves the
        // state unchanged.
        if(requestCode==INVITEES_REQUEST_CODE && resultCode == RESULT_OK) {
            FlexboxLayout flexbox = (FlexboxLayout) findViewById(R.id.invitees_flexbox);
            List<Parcelable> selectedContacts = Arrays.asList(
                    data.getParcelableArrayExtra("SELECTED_CONTACTS")
            );
            flexbox.removeAllViews();
            flexbox.refreshDrawableState();
            currentInvitees.clear();
            // Reversing and then inserting each contact at index 0 restores the original order.
            // Example: A,B,C reverses to C,B,A, and the inserts give A,B,C.
            Collections.reverse(selectedContacts);
            for (Parcelable contactParcel : selectedContacts) {
                ContactItem selectedContact = (ContactItem) contactParcel;
                currentInvitees.add(0, selectedContact);
            }
            // Rebuilds the rows so the invitee row reflects the new currentInvitees.
            UpdateUseDetailListView();
        }
    }

    //will return -1 if the venue is closed on the selected day, otherwise it will return the time left
    public int getRemainingDuration() {
        // For today, the value is minutes from now until closing, which is negative after closing
        // time. Example: closing at 1020, now 1080 gives -60.
        int durationRemaining = -1;
        if (selectedWhenIndex == WHEN_TODAY) {
            // Currently selected option is today
            //get todays weekday
            dayofWeek = AppUtil.getCalendarInstance(getApplicationContext()).get(Calendar.DAY_OF_WEEK);
            //get the current day minutes
            int passedTime = AppUtil.getDayMinutes(this, AppUtil.getCurrentTimeInterval());
            //get the closing minutes from the operation hours for that weekday
            OperationHour operationHour = VenueLocation.getSelectedVenueLocation(this).operationHours.get(dayofWeek);
            if (!operationHour.isClosed) {
                int closingTime = operationHour.closingAtDayMinutes;
                durationRemaining = closingTime - passedTime;
            } else {
                durationRemaining = -1;
            }
        }else if(dayofWeek == DEFAULT_DAY_OF_WEEK){
            // no day selected: use the latest closing time of the week
            durationRemaining = 0;
            for (Map.Entry<Integer, OperationHour> operationHour : VenueLocation.getSelectedVenueLocation(this).operationHours.entrySet()) {
                if (operationHour.getValue().closingAtDayMinutes > durationRemaining) {
                    durationRemaining = operationHour.getValue().closingAtDayMinutes;
                }
            }
        }else {
            if (VenueLocation.getSelectedVenueLocation(this).operationHours.get(dayofWeek).isClosed) {
                durationRemaining = -1;
            } else {
                // For a later day, the time left is that day's closing minute counted from
                // midnight.
                durationRemaining = VenueLocation.getSelectedVenueLocation(this).operationHours.get(dayofWeek).closingAtDayMinutes;
            }
        }

        return durationRemaining;
    }

    public int getShortestMinTime() {
        // Takes the smallest minimumBooking across APIVenueService.workspaces. With no workspaces
        // the result is 0, so the duration picker filters nothing.
        int shortest = Integer.MAX_VALUE;
        for (Workspace workspace : APIVenueService.workspaces) {
            if (shortest > workspace.minimumBooking) {
                shortest = workspace.minimumBooking;
            }
        }
        if (shortest == Integer.MAX_VALUE) {
            shortest = 0;
        }
        return shortest;
    }

    @Override
    public void MultiOptionItemClicked() {
        onClick_addInvitees();
    }

    @Override
    public void onReturnNumber(NumberPickerDialogFragment dialog, int selectedValue, int index, int fragmentId) {
        if (fragmentId == DURATION_NUMBER_PICKER_FRAGMENT) {
            currentFragment = DURATION_NUMBER_PICKER_FRAGMENT;

            // The rebuild below clamps this value again if it exceeds the time left.
            this.selectedDuration = selectedValue;

            UpdateUseDetailListView();

        } else if (fragmentId == WHEN_NUMBER_PICKER_FRAGMENT) {
            currentFragment = WHEN_NUMBER_PICKER_FRAGMENT;

            this.selectedWhenIndex = selectedValue;
            // The time is recomputed before the rebuild, so getRemainingDuration sees the new day.
            // Example: switching to today with 90 minutes left turns a 120 duration into 60.
            calculateSelectedTime();

            UpdateUseDetailListView();
        }
    }

    public void calculateSelectedTime(){
        // Only a negative index clears the timestamp. Index 0 still takes the current time, but
        // like a negative index it chooses no day, so getRemainingDuration uses the week's hours.
        if(selectedWhenIndex>=WHEN_EARLIEST_AVAILABLE) {
            Calendar cal = AppUtil.getCalendarInstance(getApplicationContext());
            if (selectedWhenIndex <= WHEN_TODAY) {
                // Earliest available or today: keep the current time

            } else {
                // after today
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.add(Calendar.DATE, selectedWhenIndex - 1);

            }
            dayofWeek = selectedWhenIndex == WHEN_EARLIEST_AVAILABLE ? DEFAULT_DAY_OF_WEEK : cal.get(Calendar.DAY_OF_WEEK);
            // Milliseconds become seconds and are narrowed to int.
            selectedWhenTimestamp = (int) (cal.getTimeInMillis()/1000);

        }else{
            dayofWeek = DEFAULT_DAY_OF_WEEK;
            selectedWhenTimestamp = 0;
        }
    }



    /**
     * Labels use the same offset as calculateSelectedTime, so index n of 2 or more shows the date
     * n-1 days ahead. A negative index yields an empty string.
     */
    public static String getWhenString(Context context, int index) {
        String whenString = "";
        if (index == WHEN_EARLIEST_AVAILABLE) {
            whenString = "Earliest available";
        } else if (index == WHEN_TODAY) {
            whenString = "Today";
        } else if (index >= WHEN_OTHER_DATE) {
            int realIndex = index - 1;
            Calendar cal = AppUtil.getCalendarInstance(context);
            cal.add(Calendar.DATE, realIndex);
            int timeStamp = (int) (cal.getTimeInMillis() / 1000);
            whenString = AppUtil.dateStringDDDDMMMMDD(context, timeStamp);
        }
        return whenString;
    }

}
