/*
 * Drives the screen where a user confirms a room booking for a meeting. It shows the available
 * rooms in a swipeable pager, rows for title, time, invitees and notes, a cost list with a payment
 * total, an optional Skype meeting switch and a confirm button. The ScheduleConfirmationViewModel
 * holds the booking state and calls back through the View methods: setBookingCost,
 * enableConfirmButton, showRefreshing, showError and onBookingCreated. A room change starts a
 * delayed best-plan validation. Invitees and plans come back from other screens through
 * onActivityResult, and title and notes come back from a dialog fragment. When the loading
 * animation ends, the screen navigates home and then to the new booking.
 */
package prilatia.net.optixapp.activities.schedule;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.SearchInviteesActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactViewFactory;
import prilatia.net.optixapp.adapters.ScheduleConfirmationRoomListAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingCostUtil;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.adapter.BookingCostAdapterWithIcon;
import prilatia.net.optixapp.bookings.adapter.BookingCostCell;
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class ScheduleConfirmationActivity extends GenericActivity implements TextInputDialogFragment.TextInputDialogInterface, ScheduleConfirmationLifeCycle.View {

    private TextView titleTextView, subTitleTextView, timeTextView, subTimeTextView, notesTextView, subNotesTextView;
    private ImageView titleIconView, timeIconView, inviteeIconView, notesIconView;
    private RelativeLayout inviteeLayout;
    private TextView inviteeTextView;
    private FlexboxLayout inviteeFlexLayout;
    private LinearLayout titleTextViewLayout, timeTextViewLayout, notesTextViewLayout;
    private ListView bookingCostListView;
    private ViewPager viewPager;
    private ScheduleConfirmationRoomListAdapter roomListingListadapter;
    private BookingCostAdapterWithIcon bookingCostAdapter;
    private ScrollView scrollView;

    private ContactViewFactory contactViewFactory;

    private BookingInfo confirmedBookingInfo;
    private Button confirmButton;
    ProgressBar progressBar;

    public static final String BOOKING_COST = "booking_cost";
    public static final String PLAN_SELECTION = "plan_selection";

    public static final int INVITEES_REQUEST_CODE = 2002;
    public static final int PLAN_SELECTION_RESULT_CODE = 2003;
    private SelectedRoomCounter counter;
    private boolean roomChanged = false;
    private boolean createSkypeMeeting = false;

    @Inject PrilatiaApplication app;
    @Inject BookingsRepository bookingsRepository;
    @Inject VenueRepository venueRepository;
    @Inject TeamRepository teamRepository;
    @Inject PlansRepository plansRepository;

    ScheduleConfirmationLifeCycle.ViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_confirmation);

        // Injection must run before the view model is built, because the application and
        // repositories passed to its constructor are the injected fields.
        PrilatiaApplication.appComponent(this).inject(this);

        viewModel = new ScheduleConfirmationViewModel(app, bookingsRepository, venueRepository, teamRepository, plansRepository);
        viewModel.onViewAttached(this);
        // initState reads the launching intent before setMainLayout runs, since the room adapter
        // created there reads the schedule booking info this call fills.
        viewModel.initState(getIntent());
        viewModel.getSpaceAvailability();

        Toolbar toolbar = (Toolbar) findViewById(R.id.scheduleConfirmationToolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.ScheduleConfirmation_toolbar);
        }

        // Finds and wires every view. setBookingCost, UpdateUseDetailListView and scrollToPosition
        // below all touch these views, so they must run after it.
        setMainLayout();

        contactViewFactory = new ContactViewFactory(this);

        // Runs once after 700 ms and ticks every 100 ms with no tick work. It gives the first
        // best-plan validation for the room shown at launch. The pager's idle callback restarts
        // the same instance after a room change.
        counter = new SelectedRoomCounter(700,100);
        counter.start();

        setBookingCost();
        UpdateUseDetailListView();
        scrollToPosition(0);
        // Runs last. With an empty available-workspace list it shows an alert whose OK button
        // finishes the activity.
        checkIfRoomExists();

    }

    /**
     * Used only for its finish callback, since the tick does nothing. onFinish runs
     * validateBestPlan only when the selected position indexes into the available workspace list.
     * For example, with 3 rooms, positions 0 to 2 pass and 3 is skipped.
     */
    public class SelectedRoomCounter extends CountDownTimer {

        public SelectedRoomCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if(viewModel.getScheduleBookingInfo().getAvailableWorkspace().size() > viewModel.getSelectedWorkspacePosition()){
                viewModel.validateBestPlan();
            }
        }
    }

    /**
     * Posting queues the scroll behind the work already pending on the UI thread. The offset is
     * then applied after the views changed in the same pass have been laid out.
     */
    public void scrollToPosition(final int y){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, y);
            }
        });
    }

    /**
     * Looks up each view once, sets click handlers and configures the room pager. The rows share
     * the child ids titleTextView, subtitleTextView and iconImageView, so each child is found
     * inside its own row and not from the activity root.
     */
    public void setMainLayout(){
        confirmButton = findViewById(R.id.scheduleConfirmationNextButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_confirmButton();
            }
        });
        progressBar = findViewById(R.id.completion_progress_bar);

        viewPager = (ViewPager) findViewById(R.id.scheduleConfirmation_viewpager);
        roomListingListadapter = new ScheduleConfirmationRoomListAdapter(this, viewModel.getScheduleBookingInfo().getAvailableWorkspace());

        scrollView = (ScrollView) findViewById(R.id.scheduleConfirmation_scrollview);

        bookingCostListView = (ListView) findViewById(R.id.scheduleConfirmation_cost_list_view);
        // When the helper says booking costs are hidden, the whole cost section goes, not just the
        // list.
        if(BookingCostUtil.hideBookingCostAdapter(this)) {
            findViewById(R.id.scheduleConfirmation_cost_section_layout).setVisibility(View.GONE);
        }

        titleTextViewLayout = findViewById(R.id.scheduleConfirmation_title_row);
        titleTextView = (TextView) titleTextViewLayout.findViewById(R.id.titleTextView);
        subTitleTextView = (TextView) titleTextViewLayout.findViewById(R.id.subtitleTextView);
        titleIconView = (ImageView) titleTextViewLayout.findViewById(R.id.iconImageView);
        titleTextViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_bookingTitle();
            }
        });

        timeTextViewLayout = findViewById(R.id.scheduleConfirmation_datetime_row);
        timeTextView = (TextView) timeTextViewLayout.findViewById(R.id.titleTextView);
        subTimeTextView = (TextView) timeTextViewLayout.findViewById(R.id.subtitleTextView);
        timeIconView = (ImageView) timeTextViewLayout.findViewById(R.id.iconImageView);
        timeTextViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the time row returns to the previous screen; no time editor is opened
                // here.
                onBackPressed();
            }
        });

        inviteeLayout = findViewById(R.id.scheduleConfirmation_invitee_row);
        inviteeTextView = inviteeLayout.findViewById(R.id.add_invitees_text);
        inviteeIconView = inviteeLayout.findViewById(R.id.invitees_icon);
        inviteeFlexLayout = inviteeLayout.findViewById(R.id.invitees_flexbox);

        notesTextViewLayout = findViewById(R.id.scheduleConfirmation_notes_row);
        notesTextView = (TextView) notesTextViewLayout.findViewById(R.id.titleTextView);
        subNotesTextView = (TextView) notesTextViewLayout.findViewById(R.id.subtitleTextView);
        notesIconView = (ImageView) notesTextViewLayout.findViewById(R.id.iconImageView);
        notesTextViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_bookingNotes();
            }
        });

        setupSkypeBusinessRow();
        // Starts disabled with the spinner shown. No call in this class passes true, so the button
        // is enabled only through the view interface.
        enableConfirmButton(false, true);
        viewPager.setAdapter(roomListingListadapter);
        // With clipping off, the 40 dp side padding plus a 16 dp page margin leaves part of the
        // neighbouring rooms visible beside the current one.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(AppUtil.dpToPixel(40), 0, AppUtil.dpToPixel(40), 0);
        viewPager.setPageMargin(AppUtil.dpToPixel(16));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page selection disables confirming and shows the spinner at once, before
                // the delayed validation for the new room has run.
                enableConfirmButton(false, true);

                // The flag is read by the idle handler below.
                viewModel.setSelectedWorkspacePosition(position);
                roomChanged = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The idle state is reached once a swipe has fully settled. When a room was
                // selected since the last settle, the payment method chosen for the previous room
                // is dropped. The timer is cancelled and started again, so validation runs 700 ms
                // after the last settle, not once per swipe. A drag that springs back to the same
                // room keeps the method.
                if(state == ViewPager.SCROLL_STATE_IDLE && roomChanged){
                    roomChanged = false;
                    if(viewModel.getSelectedBookingPaymentMethod() != null){
                        viewModel.setSelectedBookingPaymentMethod(null);
                    }
                    counter.cancel();
                    counter.start();
                }
            }
        });

        LinearLayout detailheaderTitleLayout = (LinearLayout) findViewById(R.id.scheduleConfirmation_detail_section_header);
        detailheaderTitleLayout.findViewById(R.id.sectionTopBorder).setVisibility(View.GONE);
        TextView tTitle = (TextView) detailheaderTitleLayout.findViewById(R.id.titleTextView);
        tTitle.setText(R.string.ScheduleConfirmation_header_detail_title);

        LinearLayout scheduleConfirmationTitleLayout = (LinearLayout) findViewById(R.id.scheduleConfirmation_title_layout);
        TextView scheduleConfirmationTitle = (TextView) scheduleConfirmationTitleLayout.findViewById(R.id.titleTextView);
        scheduleConfirmationTitle.setText(getString(R.string.ScheduleConfirmation_header_title));
    }

    @Override protected void onResume() {
        super.onResume();
        // Attaching on each resume and detaching on each pause limits view-model callbacks to the
        // foreground period. The attach in onCreate covers the calls made before the first resume.
        viewModel.onViewAttached(this);
    }

    @Override protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    /**
     * Hides the cost list only when the total is not above zero and there are no member plans.
     * Otherwise it builds the adapter from the booking info and the selected payment method's plan
     * and invoice type. For example, a total of 0 with no plans hides the list, while a total of
     * 25, or any member plan, shows it.
     */
    @Override public void setBookingCost(){

        if (!(viewModel.getBookingInfo().total > 0) &&
                viewModel.getMemberPlans().size() <= 0) {
            bookingCostListView.setAdapter(null);
            bookingCostListView.setVisibility(View.GONE);
        } else {
            bookingCostAdapter = new BookingCostAdapterWithIcon(this, viewModel.getBookingInfo(), viewModel.getSelectedBookingPaymentMethod().getPlan(), viewModel.getSelectedBookingPaymentMethod().getInvoiceType());
            bookingCostAdapter.setMorePadding();

            bookingCostListView.setAdapter(bookingCostAdapter);
            // Tapping any cost row opens plan selection. Its result returns through
            // onActivityResult under PLAN_SELECTION_RESULT_CODE.
            bookingCostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    planSelectionButtonClicked();
                }
            });

        bookingCostListView.setVisibility(View.VISIBLE);
    }
    // Runs in both branches, so the total row follows the booking info even when the cost list is
    // hidden.
    setupPaymentTotalRow(viewModel.getBookingInfo());
}

    private void UpdateUseDetailListView(){
        // The offset is taken before the invitee views are rebuilt and restored at the end, so
        // redrawing the rows keeps the page where it was.
        int currentScrollPosition = scrollView.getScrollY();

        titleTextView.setText(R.string.ScheduleConfirmation_title);
        // A null or empty title shows the placeholder string instead.
        if(viewModel.getScheduleBookingInfo().title != null && !viewModel.getScheduleBookingInfo().title.equals("")){
            subTitleTextView.setText(viewModel.getScheduleBookingInfo().title);
        }else{
            subTitleTextView.setText(R.string.ScheduleConfirmation_title_subtitle);
        }
        titleIconView.setBackgroundResource(R.drawable.ic_title);

        // Today gives "Today", one day ahead gives "Tomorrow", and more than one day gives the
        // full date string. Any other result leaves the label as it was.
        if(AppUtil.isToday(this, viewModel.getScheduleBookingInfo().timestamp)){
            timeTextView.setText("Today");
        }
        else if(AppUtil.daysSinceToday(this, viewModel.getScheduleBookingInfo().timestamp) == 1){
            timeTextView.setText("Tomorrow");
        }
        else if(AppUtil.daysSinceToday(this, viewModel.getScheduleBookingInfo().timestamp) > 1){
            timeTextView.setText(AppUtil.dateStringDDDDMMMMDD(this, viewModel.getScheduleBookingInfo().timestamp));
        }

        // The end is the start plus the duration, both passed to timeString. For example, a
        // dateMinute of 540 and a duration of 60 format 540 and 600.
        subTimeTextView.setText(AppUtil.timeString(this, viewModel.getScheduleBookingInfo().dateMinute)+" - "+AppUtil.timeString(this, viewModel.getScheduleBookingInfo().dateMinute +
                viewModel.getScheduleBookingInfo().duration));
        timeIconView.setBackgroundResource(R.drawable.ic_clock);

        inviteeIconView.setBackgroundResource(R.drawable.ic_invitees);

        if(viewModel.getScheduleBookingInfo().attendingInvitees != null) {
            inviteeFlexLayout.refreshDrawableState();
            // Chips are recreated from the current list on every call, so the old ones are removed
            // first; otherwise repeated calls would add duplicates. A null list leaves the flexbox
            // untouched.
            inviteeFlexLayout.removeAllViews();
            inviteeFlexLayout.refreshDrawableState();

            for (ContactItem contactItem : viewModel.getScheduleBookingInfo().attendingInvitees) {
                if (contactItem != null) {
                    View contactView = contactViewFactory.createView(contactItem);
                    // Chips here are display only, so they are disabled and taps fall through to
                    // the row's listener.
                    contactView.setEnabled(false);
                    inviteeFlexLayout.addView(contactView);
                }
            }

            // With no invitees, the add-invitees prompt is put into the flexbox in place of chips.
            if (viewModel.getScheduleBookingInfo().attendingInvitees.size() == 0 && inviteeTextView != null) {
                inviteeFlexLayout.addView(inviteeTextView);
            }
        }
        // Set on every rebuild, replacing the earlier listener with one that opens the invitee
        // search.
        inviteeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_addInvitees();
            }
        });

        notesTextView.setText(R.string.ScheduleConfirmation_notes);
        notesIconView.setBackgroundResource(R.drawable.ic_notes);
        if(viewModel.getScheduleBookingInfo().notes != null && !viewModel.getScheduleBookingInfo().notes.equals("")){
            subNotesTextView.setText(viewModel.getScheduleBookingInfo().notes);
        }else{
            subNotesTextView.setText(R.string.ScheduleConfirmation_notes_subtitle);
        }

        scrollToPosition(currentScrollPosition);
    }

    private void setupSkypeBusinessRow(){
        // The row appears only when a venue is loaded and has Skype for Business enabled;
        // otherwise createSkypeMeeting stays false.
        if(APIVenueService.venue != null && APIVenueService.venue.skypeBusiness){
                View switchLayout = findViewById(R.id.booking_confirmation_skype_meeting_switch);
                switchLayout.setVisibility(View.VISIBLE);

                ((ImageView)switchLayout.findViewById(R.id.mainImageView)).setBackgroundResource(R.drawable.asset_skype);
                ((ImageView)switchLayout.findViewById(R.id.mainImageView)).setColorFilter(null);
                ((TextView)switchLayout.findViewById(R.id.titleTextView)).setText(getString(R.string.activityRoomBookingConfirmation_skype_meeting_subtitle));
                ((SwitchCompat)switchLayout.findViewById(R.id.switchButton)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            createSkypeMeeting = isChecked;
                    }
                });

                ((SwitchCompat)switchLayout.findViewById(R.id.switchButton)).setChecked(true);
        }
    }

    /**
     * Whether the total row shows is left to BookingCostCell. When shown, the total is formatted
     * with the venue's currency symbol.
     */
    private void setupPaymentTotalRow(BookingCost bookingConfirmationInfo){

        View row = findViewById(R.id.booking_payment_total_layout);

        if(!BookingCostCell.showTotalRow(this, bookingConfirmationInfo)){
            row.setVisibility(View.GONE);
        }else{
            row.setVisibility(View.VISIBLE);
            TextView totalTextView = (TextView)row.findViewById(R.id.paymentTotalTextView);
            totalTextView.setText(AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingConfirmationInfo.total));
        }
    }

    /**
     * Any dialog already shown under the tag "dialog" is removed in the same transaction before
     * the new one is added. Type 0 is how onReturnText recognises a title result.
     */
    private void onClick_bookingTitle() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment textInputFragment = getFragmentManager().findFragmentByTag("dialog");
        if (textInputFragment != null) {
            ft.remove(textInputFragment);
        }
        ft.addToBackStack(null);

        TextInputDialogFragment.newInstance("Add a title", "", viewModel.getScheduleBookingInfo().title, 0, InputType.TYPE_CLASS_TEXT, false, false, false).show(ft, "dialog");
        return;
    }

    /**
     * Same pattern as the title dialog, but with type 1, which onReturnText treats as notes.
     */
    private void onClick_bookingNotes() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment textInputFragment = getFragmentManager().findFragmentByTag("dialog");
        if (textInputFragment != null) {
            ft.remove(textInputFragment);
        }
        ft.addToBackStack(null);

        TextInputDialogFragment.newInstance("Add meeting notes", "", viewModel.getScheduleBookingInfo().notes, 1, InputType.TYPE_CLASS_TEXT, false, false, false).show(ft, "dialog");

        return;
    }

    /**
     * Sends the current invitees as the preselected contacts. It also builds a contact from the
     * signed-in user's names and email and passes it under EXCLUDE_CONTACTS. The result arrives
     * under INVITEES_REQUEST_CODE.
     */
    public void onClick_addInvitees() {
        Intent intent = new Intent(this, SearchInviteesActivity.class);
        intent.putExtra("SELECTED_CONTACTS", viewModel.getScheduleBookingInfo().attendingInvitees.toArray(new ContactItem[viewModel.getScheduleBookingInfo().attendingInvitees.size()]));

        ArrayList<ContactItem> excludedInvitees = new ArrayList<ContactItem>();
        User currentUser = APIAuthService.getAuthenticatedUser(this);
        ContactItem currentUserContact = new ContactItem();
        currentUserContact.type = ContactItemType.PRILATIA_CONTACTS;
        currentUserContact.firstname = currentUser.firstname;
        currentUserContact.lastname = currentUser.lastname;
        currentUserContact.emailAddress = currentUser.email;
        excludedInvitees.add(currentUserContact);
        intent.putExtra("EXCLUDE_CONTACTS", excludedInvitees.toArray(new ContactItem[excludedInvitees.size()]));

        startActivityForResult(intent, INVITEES_REQUEST_CODE);
    }

    private void planSelectionButtonClicked() {
        // Passes the booking info along with the plan and invoice type of the currently selected
        // payment method.
        PlanSelectionActivity.start(this, PLAN_SELECTION_RESULT_CODE, viewModel.getBookingInfo(),viewModel.getSelectedBookingPaymentMethod().getPlan(), viewModel.getSelectedBookingPaymentMethod().getInvoiceType() );
    }

    private void onClick_confirmButton(){
        // Disables the button without swapping in the spinner, so it stays visible but ignores
        // further taps while the booking request runs.
        enableConfirmButton(false, false);
        viewModel.createRoomBooking(createSkypeMeeting);
        analytics().trackEvent("schedule_meeting");
    }

    @Override
    public void onBookingCreated(BookingInfo bookingInfo) {
        // Stored so that loadingScreenAnimationCompleted can open this booking instead of the
        // bookings list.
        confirmedBookingInfo = bookingInfo;
    }

    @Override
    public void enableConfirmButton(boolean active, boolean showSpinner) {
        bookingCostListView.setEnabled(active);

        if(active){
            confirmButton.setEnabled(true);
            confirmButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }else{
            confirmButton.setEnabled(false);
            if(showSpinner){
                confirmButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the invitee and plan screens; other request codes only reach the superclass call at
     * the end.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == INVITEES_REQUEST_CODE) {
        if (resultCode == RESULT_OK) {

            List<Parcelable> selectedContacts = Arrays.asList(data.getParcelableArrayExtra("SELECTED_CONTACTS"));

                viewModel.getScheduleBookingInfo().attendingInvitees.clear();
                // Reversing first and then inserting each contact at index 0 rebuilds the list in
                // the returned order. For example, A,B,C becomes C,B,A; inserting C, then B, then
                // A at the front gives A,B,C.
                Collections.reverse(selectedContacts);
                for (Parcelable contactParcel : selectedContacts) {
                    ContactItem selectedContact = (ContactItem)contactParcel;
                    viewModel.getScheduleBookingInfo().attendingInvitees.add(0, selectedContact);
                }

            UpdateUseDetailListView();
        }
    }
    else if (requestCode == PLAN_SELECTION_RESULT_CODE) {
        if (resultCode == RESULT_OK){

            // The chosen plan and invoice type replace the payment method, and the booking is
            // validated again with it.
            BookingPaymentMethod result = BookingPaymentMethod.of(
                    PlanSelectionActivity.getSelectedPlan(data),
                    PlanSelectionActivity.getSelectedInvoiceType(data));
            viewModel.setSelectedBookingPaymentMethod(result);

            viewModel.validateBooking();
        }
    }

    super.onActivityResult(requestCode, resultCode, data);
}
    @Override
    public void onReturnText(TextInputDialogFragment dialog, int textInputDialogType, String result) {
        if(textInputDialogType == 0) { //Booking Title
            viewModel.getScheduleBookingInfo().title = result;
            if(result.isEmpty()) {
                subTitleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
            } else {
                subTitleTextView.setText(viewModel.getScheduleBookingInfo().title);
            }
        }
        else if(textInputDialogType == 1) { //Booking Notes
            viewModel.getScheduleBookingInfo().notes = result;
            if(result.isEmpty()) {
                subNotesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
            } else {
                subNotesTextView.setText(viewModel.getScheduleBookingInfo().notes);
            }
        }
    }

    @Override
    protected void loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RoomListingActivity.Companion.getRESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME(), true);
        confirmButton.setEnabled(true); //Reset button
        startActivity(intent);
        if(confirmedBookingInfo != null) {
            OptixNavUtils.Bookings.showBooking(this, confirmedBookingInfo, Workspace.BOOKING_TYPE_ROOM);
        } else {
            OptixNavUtils.Bookings.showMyBookings(this, Workspace.BOOKING_TYPE_ROOM);
        }
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean animated) {
        if (refreshing) {
            showLoadingScreen(animated);
        } else {
            hideLoadingScreen(animated);
        }
    }

    @Override
    public void showError(int responseCode, String error, String errorDescription) {

        ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
            }
        });

        String dMessage = getString(R.string.ScheduleConfirmation_no_room_message);

        new ApiErrorDialogUtil(this, responseCode, error, errorDescription, dMessage, okButton, null, null);
    }

    /**
     * Checks only the count of available workspaces. With none, the alert's OK closes this screen.
     */
    public void checkIfRoomExists(){
        if(viewModel.getScheduleBookingInfo().getAvailableWorkspace().size() == 0) {
            Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
            dialog.alert("Available rooms error", getString(R.string.ScheduleConfirmation_no_room_message));

            dialog.withOk(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();
        }
    }
}
