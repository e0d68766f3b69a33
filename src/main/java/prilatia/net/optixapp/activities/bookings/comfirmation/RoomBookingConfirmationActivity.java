/*
 * Drives the room-booking confirmation screen. The activity builds rows for title, notes,
 * location, date and time, an optional Skype meeting, the cost plan and the total, and passes user
 * edits to a RoomBookingConfirmationLifeCycle.ViewModel built from the launching Intent and the
 * two injected repositories. The view model reports back through the overridden View callbacks
 * (validation, loading state, errors, the created booking, the screen title and the location).
 * Title and notes edits return through onReturnText, tagged with dialog type 0 or 1, while invitee
 * and plan picks return through onActivityResult. When the loading animation ends after booking,
 * the user is sent home and then on to the new booking or to the bookings list.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactResult;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactViewFactory;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.PhoneContactRetriever;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingCostUtil;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.adapter.BookingCostAdapterWithIcon;
import prilatia.net.optixapp.bookings.adapter.BookingCostCell;
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod;
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class RoomBookingConfirmationActivity extends GenericActivity implements RoomBookingConfirmationLifeCycle.View, TextInputDialogFragment.TextInputDialogInterface {
    /**
     * Request code for SearchInviteesActivity; onActivityResult matches on it to rebuild the
     * invitee chips.
     */
    private static final int INVITEES_REQUEST_CODE = 2002;
    /**
     * Used as a request code, not a result code: it is passed to PlanSelectionActivity.start and
     * matched against requestCode in onActivityResult.
     */
    public static final int PLAN_SELECTION_RESULT_CODE = 2003;
    public static final String PLAN_SELECTION = "plan_selection";

    private RoomBookingConfirmationLifeCycle.ViewModel viewModel;

    // layout
    private Button confirmButton;
    private ListView bookingCostListView;
    private TextView titleTextView;
    private TextView notesTextView;
    private TextView inviteesTextView;
    /**
     * Follows the Skype switch and is handed to createRoomBooking. It stays false when there is no
     * venue or the venue has no Skype Business, because the switch is then never wired up.
     */
    private boolean createSkypeMeeting = false;

    /**
     * These three helpers are created in buildLayout, so they are null before it runs.
     */
    private ContactResultHandler contactResultHandler;
    private PhoneContactRetriever phoneContactRetriever;
    private ContactViewFactory contactViewFactory;
    /**
     * Set by onBookingCreated. When the loading animation completes, it decides between opening
     * this booking and opening the bookings list.
     */
    private BookingInfo confirmedBookingInfo;

    @Inject
    BookingsRepository bookingsRepository;

    @Inject
    VenueRepository venueRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard overlays the screen and does not resize the layout while the text dialogs
        // are open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_room_booking_confirmation);

        // Must run before the view model is built, because the constructor reads the injected
        // bookingsRepository and venueRepository fields, which are null until then.
        PrilatiaApplication.appComponent(this).inject(this);

        // set viewModel
        viewModel = new RoomBookingConfirmationViewModel(getIntent(), bookingsRepository, venueRepository);
        // Paired with onViewDetached in onDestroy, so the view model holds this view only while
        // the activity is alive.
        viewModel.onViewAttached(this);

        // The toolbar is checked for null here, but showScreenTitle looks it up again without a
        // check.
        Toolbar toolbar = (Toolbar) findViewById(R.id.termsToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view so the view model stops calling into a destroyed activity.
        viewModel.onViewDetached();
    }

    @Override
    public void buildLayout() {
        // create a contact retriever and contact result handler
        phoneContactRetriever = new PhoneContactRetriever(this);
        contactResultHandler = new ContactResultHandler();
        contactViewFactory = new ContactViewFactory(this);

        // booking detail section
        ViewGroup bookingHeader = (ViewGroup) findViewById(R.id.booking_confirmation_booking_detail_section_header);
        TextView bookingHeaderTitle = (TextView) bookingHeader.findViewById(R.id.titleTextView);
        bookingHeaderTitle.setText(getString(R.string.activityRoomBookingConfirmation_booking_details));
        // Only this first section header loses its top border. The cost header keeps its border.
        bookingHeader.findViewById(R.id.sectionTopBorder).setVisibility(View.GONE);

        setupTitleRow();
        setupNotesRow();
        setupDateTimeRow(viewModel.getBookingConfirmationInfo());
        setupSkypeBusinessRow();

        // cost section
        ViewGroup costHeader = (ViewGroup) findViewById(R.id.booking_confirmation_cost_section_header);
        TextView costHeaderTitle = (TextView) costHeader.findViewById(R.id.titleTextView);
        costHeaderTitle.setText(getString(R.string.activityRoomBookingConfirmation_cost_plan));

        bookingCostListView = (ListView) findViewById(R.id.booking_confirmation_cost_list_view);
        // A tap on any cost row, whatever its position, opens plan selection.
        bookingCostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                planSelectionButtonClicked();
            }
        });

        // confirm button click
        confirmButton = (Button) findViewById(R.id.booking_confirmation_book_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmButtonPressed();
            }
        });

        // invitees placeholder text
        inviteesTextView = (TextView) findViewById(R.id.booking_confirmation_add_invitees_text);

        // trigger post-validation booking calls
        onBookingValidated();
    }

    /**
     * Disables the button to block repeat submissions. It is enabled again by the error dialog's
     * Cancel button or when the loading animation completes. The analytics event fires as soon as
     * the request is started, whether or not the booking succeeds.
     */
    private void confirmButtonPressed() {
        confirmButton.setEnabled(false);
        viewModel.createRoomBooking(createSkypeMeeting);
        analytics().trackEvent("book_space", Collections.singletonMap("space_type", "room"));
    }

    /**
     * Opens the text dialog with type 0, which onReturnText treats as the title. Any fragment
     * already tagged "dialog" is removed first so only one is shown, and the back-stack entry lets
     * Back dismiss it.
     */
    private void onClick_bookingTitle() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);

        TextInputDialogFragment textInputFragment =
                TextInputDialogFragment.newInstance("Add a title", "", viewModel.getBookingTitle(), 0, InputType.TYPE_CLASS_TEXT, true, false, true);
        textInputFragment.show(ft, "dialog");
    }

    /**
     * Same dialog flow as the title, but with type 1, which onReturnText routes to the meeting
     * notes.
     */
    private void onClick_bookingNotes() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);

        TextInputDialogFragment textInputFragment =
                TextInputDialogFragment.newInstance("Add meeting notes", "", viewModel.getBookingNotes(), 1, InputType.TYPE_CLASS_TEXT, true, false, true);
        textInputFragment.show(ft, "dialog");
    }

    /**
     * Sends the current invitees as SELECTED_CONTACTS and the signed-in user, built as a
     * PRILATIA_CONTACTS item, as EXCLUDE_CONTACTS so users cannot invite themselves. The result
     * returns to onActivityResult under INVITEES_REQUEST_CODE.
     */
    public void onClick_addInvitees(View view) {
        Intent intent = new Intent(this, SearchInviteesActivity.class);
        intent.putExtra("SELECTED_CONTACTS", viewModel.getCurrentInvitees()
                .toArray(new ContactItem[viewModel.getCurrentInvitees().size()]));
        ArrayList<ContactItem> excludedInvitees = new ArrayList<>();
        User currentUser = APIAuthService.getAuthenticatedUser(this);
        ContactItem currentUserContact = new ContactItem();
        currentUserContact.type = ContactItemType.PRILATIA_CONTACTS;
        currentUserContact.firstname = currentUser.firstname;
        currentUserContact.lastname = currentUser.lastname;
        currentUserContact.emailAddress = currentUser.email;
        excludedInvitees.add(currentUserContact);
        intent.putExtra("EXCLUDE_CONTACTS",
                excludedInvitees.toArray(new ContactItem[excludedInvitees.size()]));
        startActivityForResult(intent,
                INVITEES_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INVITEES_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                FlexboxLayout flexbox = (FlexboxLayout) findViewById(R.id.invitees_flexbox);
                // Arrays.asList gives a fixed-size list backed by the array. That is enough here,
                // since the list is only reversed in place.
                List<Parcelable> selectedContacts = Arrays.asList(data.getParcelableArrayExtra("SELECTED_CONTACTS"));
                // The chips and the view model's invitees are both rebuilt from the new selection,
                // not merged with the old one.
                flexbox.removeAllViews();
                flexbox.refreshDrawableState();
                viewModel.clearCurrentInvitees();
                // Reversing and then inserting each chip at index 0 keeps the picker's order. For
                // example, A,B,C is reversed to C,B,A, and inserting C, then B, then A at the
                // front gives A,B,C. The view model, however, receives them in the order C,B,A.
                Collections.reverse(selectedContacts);
                for (Parcelable contactParcel : selectedContacts) {
                    ContactItem selectedContact = (ContactItem) contactParcel;
                    viewModel.addToCurrentInvitees(selectedContact);

                    // create a contact view
                    View contactView = contactViewFactory.createView(selectedContact);
                    // Disabled chips are for display only; changing invitees goes back through the
                    // picker.
                    contactView.setEnabled(false);

                    // update invitees layout
                    flexbox.addView(contactView, 0);
                }
                // With no contacts selected, the placeholder text (removed by removeAllViews
                // above) is put back.
                if (flexbox.getChildCount() == 0) {
                    flexbox.addView(inviteesTextView, 0);
                }
            }
        } else if (requestCode == PLAN_SELECTION_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Combines the chosen plan and invoice type into one payment method, revalidates
                // the booking, and redraws the total row from the view model's current cost info.
                BookingPaymentMethod method = BookingPaymentMethod.of(PlanSelectionActivity.getSelectedPlan(data), PlanSelectionActivity
                        .getSelectedInvoiceType(data));
                viewModel.setSelectedPaymentMethod(method);
                viewModel.validateBooking();
                setupPaymentTotalRow(viewModel.getBookingConfirmationInfo());
            }
        }
        // The superclass is called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBookingValidated() {
        // setup booking table
        BookingCostAdapterWithIcon bookingCostAdapter = new BookingCostAdapterWithIcon(this,
                viewModel.getBookingConfirmationInfo(), viewModel.getSelectedBookingPaymentMethod().getPlan(), viewModel
                .getSelectedBookingPaymentMethod().getInvoiceType());
        bookingCostListView.setAdapter(bookingCostAdapter);

        if (BookingCostUtil.hideBookingCostAdapter(this)) {
            findViewById(R.id.booking_confirmation_cost_section_layout).setVisibility(View.GONE);
        }

        // update total payment field
        setupPaymentTotalRow(viewModel.getBookingConfirmationInfo());

        if (viewModel.getSelectedBookingPaymentMethod().getPlan() == null && viewModel.getBookingConfirmationInfo().total == 0) {
            findViewById(R.id.booking_confirmation_cost_section_layout).setVisibility(View.GONE);
        }
    }

    /**
     * titleTextView is kept as a field so onReturnText can replace the placeholder subtitle with
     * the entered title.
     */
    private void setupTitleRow() {
        View titleRow = findViewById(R.id.booking_confirmation_title_row);
        ImageView titleIconView = (ImageView) titleRow.findViewById(R.id.iconImageView);
        titleIconView.setBackgroundResource(R.drawable.ic_title);
        TextView titleText = (TextView) titleRow.findViewById(R.id.titleTextView);
        titleText.setText(R.string.activityRoomBookingConfirmation_booking_title);
        titleTextView = (TextView) titleRow.findViewById(R.id.subtitleTextView);
        titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
        titleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_bookingTitle();
            }
        });
    }

    /**
     * notesTextView is kept as a field for the same reason as titleTextView.
     */
    private void setupNotesRow() {
        View notesRow = findViewById(R.id.booking_confirmation_notes_row);
        ImageView notesIconView = (ImageView) notesRow.findViewById(R.id.iconImageView);
        notesIconView.setBackgroundResource(R.drawable.ic_notes);
        TextView notesTitle = (TextView) notesRow.findViewById(R.id.titleTextView);
        notesTitle.setText(R.string.activityRoomBookingConfirmation_booking_notes);
        notesTextView = (TextView) notesRow.findViewById(R.id.subtitleTextView);
        notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
        notesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_bookingNotes();
            }
        });
    }

    /**
     * Reached only through showLocationInfo. It shows venueLocation.name as the subtitle.
     */
    private void setupLocationRow(VenueLocation venueLocation) {
        View locationRow = findViewById(R.id.booking_confirmation_location_row);
        ImageView locationIconView = (ImageView) locationRow.findViewById(R.id.iconImageView);
        locationIconView.setBackgroundResource(R.drawable.ic_company);

        TextView titleTextView = (TextView) locationRow.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_location);
        TextView locationTextView = (TextView) locationRow.findViewById(R.id.subtitleTextView);
        locationTextView.setText(venueLocation.name);
    }

    /**
     * Shows the check-in date in MEDIUM style, formatted in the venue's time zone rather than the
     * device's, with the start and end times beneath it. Tapping the row navigates up to the
     * parent activity.
     */
    private void setupDateTimeRow(BookingCost bookingConfirmationInfo) {
        View row = findViewById(R.id.booking_confirmation_datetime_row);

        // setup the icon
        ImageView iconImageView = (ImageView) row.findViewById(R.id.iconImageView);
        iconImageView.setBackgroundResource(R.drawable.ic_clock);

        // dates
        Date timeAndDate = AppUtil.getDate(this, bookingConfirmationInfo.checkinTimestamp);

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateFormat.setTimeZone(AppUtil.getVenueTimezone(getApplicationContext()));
        String formattedDate = dateFormat.format(timeAndDate);
        TextView mainText = (TextView) row.findViewById(R.id.titleTextView);
        mainText.setText(formattedDate);

        // durationAs returns a value that is narrowed to int minutes before it is formatted.
        String bookingDurationFormatted = getBookingDuration(bookingConfirmationInfo.checkinTimestamp, (int) bookingConfirmationInfo
                .durationAs(TimeUnit.MINUTES));
        TextView subtitleText = (TextView) row.findViewById(R.id.subtitleTextView);
        subtitleText.setText(bookingDurationFormatted);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptixNavUtils.navigateUpToParentActivity(RoomBookingConfirmationActivity.this);
            }
        });
    }

    /**
     * Hides the row when BookingCostCell.showTotalRow is false. VISIBLE is set explicitly because
     * an earlier call may have hidden the row. The currency symbol comes from the static
     * APIVenueService.venue.
     */
    private void setupPaymentTotalRow(BookingCost bookingConfirmationInfo) {
        View row = findViewById(R.id.booking_payment_total_layout);
        if (!BookingCostCell.showTotalRow(this, bookingConfirmationInfo)) {
            row.setVisibility(View.GONE);
            return;
        }
        row.setVisibility(View.VISIBLE);

        TextView totalTextView = (TextView) row.findViewById(R.id.paymentTotalTextView);
        totalTextView.setText(AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, bookingConfirmationInfo.total));
    }

    private void setupSkypeBusinessRow() {
        // Without venue data the Skype row keeps whatever visibility the layout gives it, and
        // createSkypeMeeting stays false.
        if (APIVenueService.venue == null) return;
        if (APIVenueService.venue.skypeBusiness) {
            View switchLayout = findViewById(R.id.booking_confirmation_skype_meeting_switch);
            switchLayout.setVisibility(View.VISIBLE);
            // set details
            ImageView mainImageView = (ImageView) switchLayout.findViewById(R.id.mainImageView);
            mainImageView.setBackgroundResource(R.drawable.asset_skype);
            mainImageView.setColorFilter(null);
            TextView titleTextView = (TextView) switchLayout.findViewById(R.id.titleTextView);
            titleTextView.setText(getString(R.string.activityRoomBookingConfirmation_skype_meeting_subtitle));

            // subscribe to switch
            ((SwitchCompat) switchLayout.findViewById(R.id.switchButton)).setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    createSkypeMeeting = isChecked;
                }
            });
            // default switchButton to on
            ((SwitchCompat) switchLayout.findViewById(R.id.switchButton)).setChecked(true);
        }
    }

    /**
     * Turns the check-in timestamp into minutes of the day and adds the duration to get the end.
     * For example, a 9:00 start (540) with 90 minutes gives 630, and both values are then
     * formatted by AppUtil.timeString.
     */
    private String getBookingDuration(int checkinTime, int durationMinutes) {
        int startDayMinute = AppUtil.getDayMinutes(this, checkinTime);
        String startDayMinuteStr = AppUtil.timeString(this, startDayMinute);
        int endDayMinute = startDayMinute + durationMinutes;
        String endDayMinuteStr = AppUtil.timeString(this, endDayMinute);
        return startDayMinuteStr + " - " + endDayMinuteStr;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PhoneContactRetriever.PRILATIA_PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneContactRetriever.retrieveMatchingContacts("", contactResultHandler);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onReturnText(TextInputDialogFragment dialog, int dialogType, String text) {
        if (dialogType == 0) {
            viewModel.setBookingTitle(text);
            if (text.isEmpty()) {
                titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
            } else {
                titleTextView.setText(viewModel.getBookingTitle());
            }

        } else if (dialogType == 1) {
            viewModel.setBookingNotes(text);
            if (text.isEmpty()) {
                notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
            } else {
                notesTextView.setText(viewModel.getBookingNotes());
            }
        }
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean isValidation) {
        if (refreshing) {
            showLoadingScreen(isValidation);
        } else {
            hideLoadingScreen(isValidation);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        if (throwable instanceof BookingSpecExpiredException) {
            Toast.makeText(this, getString(R.string.bookincPlanner_spec_expired_description), Toast.LENGTH_LONG).show();
            OptixNavUtils.navigateBackToHomeAndClearTop(this);
        } else if (throwable instanceof BookingSpecExpiredException) {
            finish();
        }

        ApiErrorDialogButton negativeButton = new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
            @Override
            public void run() {
                confirmButton.setEnabled(true);
            }
        });
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                confirmButtonPressed();
            }
        });

        int code;
        String message;
        String detail;
        if (throwable instanceof VolleyNetworkException) {
            VolleyNetworkException ex = (VolleyNetworkException) throwable;
            code = ex.code;
            message = ex.getErrorMessage();
            detail = ex.detail;
        } else {
            // Errors that are not VolleyNetworkException have no server details, so code -1 and
            // empty strings are used.
            code = -1;
            message = "";
            detail = "";
        }

        String dMessage = getString(R.string.activityRoomBookingConfirmation_failCreateBooking);
        new ApiErrorDialogUtil(this, code, message, detail, dMessage, null,
                negativeButton, retryButton);
    }

    @Override
    public void onBookingCreated(BookingInfo info) {
        confirmedBookingInfo = info;
    }

    @Override
    public void showScreenTitle(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.termsToolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void showLocationInfo(VenueLocation venueLocation) {
        setupLocationRow(venueLocation);
    }

    private void planSelectionButtonClicked() {
        // Sends the current cost info, plan and invoice type to the picker. Its answer comes back
        // through onActivityResult under PLAN_SELECTION_RESULT_CODE.
        PlanSelectionActivity.start(this, PLAN_SELECTION_RESULT_CODE, viewModel.getBookingConfirmationInfo(), viewModel
                .getSelectedBookingPaymentMethod().getPlan(), viewModel.getSelectedBookingPaymentMethod().getInvoiceType());
    }

    @Override
    protected void loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true);

        /*
        1. take the user to the home screen
        2. if booking is confirmed show the booking confirmation
        3. otherwise go to mybookings
         */
        Intent intent = new Intent(RoomBookingConfirmationActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RoomListingActivity.Companion.getRESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME(), true);
        confirmButton.setEnabled(true);
        startActivity(intent);
        if (confirmedBookingInfo != null) {
            OptixNavUtils.Bookings.showBooking(this, confirmedBookingInfo, Workspace.BOOKING_TYPE_ROOM);
        } else {
            OptixNavUtils.Bookings.showMyBookings(this, Workspace.BOOKING_TYPE_ROOM);
        }
    }

    /**
     * Receives contacts from PhoneContactRetriever and only prints them to standard output.
     */
    private static class ContactResultHandler implements ContactResult {
        @Override
        public void onContactsRetrieved(List<ContactItem> contacts) {
            // Do something with the contacts when they've been retrieved
            System.out.println("**************** Matching Contacts :" + contacts.toString());
        }
    }
}
