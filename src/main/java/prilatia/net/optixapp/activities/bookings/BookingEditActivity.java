/*
 * Lets a user change an existing booking's time range, title, notes and invitees, or cancel or end
 * it. onCreate builds a BookingEditViewModel from the launch intent and finishes at once if it
 * holds no booking. The BookingEditLifecycle.View methods are how the view model reaches this
 * screen: to turn editing sections on or off, show a validated cost, report errors and show
 * loading. Edits come back through onActivityResult (scheduler and invitee picker), onReturnText
 * (title and notes dialogs) and the invitees adapter. Three participant lists track invitee
 * changes, and any change enables the save button. A save or cancel ends in
 * loadingScreenAnimationCompleted, which either reopens the bookings list in a fresh task or
 * simply finishes.
 */
package prilatia.net.optixapp.activities.bookings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.SearchInviteesActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactResult;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.PhoneContactRetriever;
import prilatia.net.optixapp.adapters.EditBookingInviteesAdapter;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingCostUtil;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.adapter.BookingCostAdapterWithIcon;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Acts as the view for the booking edit view model, as the receiver for text input dialog results,
 * and as the listener for participant taps in the invitees list.
 */
public class BookingEditActivity extends GenericActivity implements BookingEditLifecycle.View, TextInputDialogFragment.TextInputDialogInterface, EditBookingInviteesAdapter.EditBookingEvent {

    @Inject VenueRepository venueRepository;
    @Inject BookingsRepository bookingsRepository;
    @Inject PrilatiaApplication app;
    /**
     * Built in onCreate from the intent and the injected fields, not injected itself, so it is
     * null until injection has run.
     */
    BookingEditLifecycle.ViewModel viewModel;

    /**
     * Each request code tells onActivityResult which screen a result came from: the invitee picker
     * or the scheduler.
     */
    private static final int INVITEES_REQUEST_CODE = 2002;
    private static final int SCHEDULER_REQUEST_CODE = 2003;

    // ui
    private Button saveButton, cancelButton;

    /**
     * Both are bound only when the view model enables title or notes editing; until then they stay
     * null.
     */
    private TextView titleTextView, notesTextView;

    /**
     * Replaced, not updated, on each bookingValidated call; this first instance shows the view
     * model's validated cost at creation time.
     */
    private BookingCostAdapterWithIcon bookingCostAdapter;
    private ListView bookingCostListView;

    /**
     * Created only in enableParticipantsEditing; onActivityResult uses it without a null check.
     */
    private EditBookingInviteesAdapter inviteesAdapter;

    private PhoneContactRetriever phoneContactRetriever;
    /**
     * Receives contacts once the read contacts permission is granted.
     */
    private ContactResultHandler contactResultHandler;

    // data
    private ArrayList<Participant> newParticipants = new ArrayList<>();
    /**
     * Selected people who are not among the booking's own participants; kept free of duplicates by
     * getParticipantInParticipantArray checks.
     */
    private ArrayList<Participant> addedParticipants = new ArrayList<>();
    /**
     * Booking participants the user removed; filled by removeParticipantAndCache and emptied again
     * when the picker reselects them.
     */
    private ArrayList<Participant> removedParticipants = new ArrayList<>();

    /**
     * Copy of the booking's participants taken when the invitee section is set up;
     * onActivityResult compares the rebuilt list against it to decide whether save becomes
     * enabled.
     */
    private ArrayList<Participant> originalParticipants = new ArrayList<>();

    @Inject TimeSource timeSource;

    /**
     * Static, so it holds no reference to the activity; it only prints the contacts it receives.
     */
    private static class ContactResultHandler implements ContactResult {

        public ContactResultHandler() {
        }

        @Override
        public void onContactsRetrieved(List<ContactItem> contacts) {
            System.out.println("**************** Matching Contacts :" + contacts.toString());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard is laid over the layout rather than resizing or panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_room_booking_edit);

        // Injection must run first, because the view model constructor on the next line takes the
        // injected app, timeSource and repositories.
        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new BookingEditViewModel(getIntent(), app, timeSource, bookingsRepository, venueRepository);
        // With no booking there is nothing to edit, so the activity closes before any view lookups
        // that dereference booking info.
        if (viewModel.getBookingInfo() == null) {
            finish();
            return;
        }

        // toolbar setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar is only non-null after setSupportActionBar above, which is why
            // these calls sit inside the toolbar check.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
            // The title is the workspace name taken from the booking.
            toolbar.setTitle(viewModel.getBookingInfo().wsName);
        }

        phoneContactRetriever = new PhoneContactRetriever(this);
        contactResultHandler = new ContactResultHandler();

        // booking details section
        {
            // The braces scope this local titleTextView, which shadows the field of the same name,
            // to the section header alone.
            ViewGroup section = (ViewGroup) findViewById(R.id.booking_confirmation_booking_detail_section_header);
            TextView titleTextView = section.findViewById(R.id.titleTextView);
            titleTextView.setText(getString(R.string.activityRoomBookingConfirmation_booking_details));

            View topBorder = section.findViewById(R.id.sectionTopBorder);
            topBorder.setVisibility(View.GONE);
        }

        setupDateTimeRow();

        // ================== Cost Section ===========================
        bookingCostListView = (ListView)findViewById(R.id.booking_confirmation_cost_list_view);
        // A zero total on a venue that hides costs hides the whole cost section; the adapter is
        // still built but never attached to the list here.
        if (viewModel.getBookingInfo().costTotal == 0F && BookingCostUtil.hideBookingCostAdapter(this)) {
            findViewById(R.id.booking_confirmation_cost_section_layout).setVisibility(View.GONE);
            bookingCostAdapter = new BookingCostAdapterWithIcon(this, viewModel.getNewValidatedCost(), BookingInfo.returnAccessPlanInstead(viewModel.getBookingInfo()), null, true);
        } else {
            {
                ViewGroup section = (ViewGroup) findViewById(R.id.booking_confirmation_cost_section_header);
                TextView titleTextView = section.findViewById(R.id.titleTextView);
                titleTextView.setText(getString(R.string.activityRoomBookingConfirmation_cost_plan));
            }
            bookingCostAdapter = new BookingCostAdapterWithIcon(this, viewModel.getNewValidatedCost(), BookingInfo.returnAccessPlanInstead(viewModel.getBookingInfo()), null, true);
            bookingCostListView.setAdapter(bookingCostAdapter);
        }

        // Captured once, in seconds; the cancel label and cancel click below compare against this
        // creation time, not the time of the click.
        final int currentTime = (int)(System.currentTimeMillis() / 1000);

        // bottom section
        saveButton = (Button)findViewById(R.id.room_booking_edit_save_button);
        // Save starts disabled and is enabled only by an edit: text changes, a new time range, or
        // invitee changes.
        enableSaveButton(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a newly validated cost exists and the check sees a different total, the
                // user must confirm the cost change before saving; otherwise the save goes
                // straight through.
                if (viewModel.getNewValidatedCost() != null && AppUtil.formatCurrency(viewModel.getBookingInfo().costTotal) != AppUtil.formatCurrency(viewModel.getNewValidatedCost().total)) {
                    final String checkTitle  = "Are you sure?";
                    // For example, a booking whose total goes from 10 to 15 shows both amounts,
                    // formatted with the venue's currency symbol.
                    final String checkText  = "Total booking cost will change from " + AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, viewModel.getBookingInfo().costTotal) +" to "+ AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, viewModel.getNewValidatedCost().total) +".";
                    Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(BookingEditActivity.this);
                    dialog.alert(checkTitle, checkText);
                    dialog.withNegative("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // nothing
                        }
                    });
                    dialog.withPositive("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            saveBooking();
                        }
                    });
                    dialog.show();
                } else {
                    saveBooking();
                }
            }
        });

        cancelButton = (Button)findViewById(R.id.room_booking_edit_cancel_button);
        // A booking whose check-in time has already passed is labelled as one to end rather than
        // cancel.
        if (viewModel.getBookingInfo().checkinTime < currentTime) {
            cancelButton.setText(getText(R.string.activityBookingDetailActivity_end_booking));
        } else {
            cancelButton.setText(getText(R.string.activityBookingDetailActivity_cancel_booking));
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ended bookings (checkout at or before the creation time) get the already-ended
                // dialog, which closes the activity; anything else asks for confirmation.
                if (viewModel.getBookingInfo().checkoutTime <= currentTime) {
                    showBookingAlreadyEndedDialog();
                } else {
                    showConfirmationDialog();
                }
            }
        });
        // Attaching last means any callback from the view model from this point finds the buttons,
        // cost list and date row already bound.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with onViewAttached so the view model stops calling into a destroyed activity.
        viewModel.onViewDetached();
    }

    // activity navigation
    public void saveBooking() {
        // Checked against timeSource at click time, so a booking that ended while the screen was
        // open cannot be saved.
        if (viewModel.getBookingInfo().checkoutTime <= timeSource.currentTimeSeconds()) {
            showBookingAlreadyEndedDialog();
        } else {
            // The loading screen stays up until the view model ends it through showRefreshing; its
            // completion decides where the activity goes next.
            showLoadingScreen(true);
            viewModel.updateRoomBooking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Done for every request code and result, before any result handling, so the view is
        // attached again whatever the outcome.
        viewModel.onViewAttached(this);
        if (requestCode == INVITEES_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Removed contacts are handled before selected ones, so a contact that is in both
                // ends up treated as selected.
                Parcelable[] removed_contacts = (Parcelable[])data.getParcelableArrayExtra("REMOVED_CONTACTS");
                for (Parcelable contact : removed_contacts) {
                    ContactItem contactItem = (ContactItem)contact;
                    Participant participant = new Participant(contactItem.getUserId());
                    participant.imageThumbPath = contactItem.getImagePath();
                    participant.firstname = contactItem.getFirstname();
                    participant.lastname = contactItem.getLastname();
                    participant.email = contactItem.getEmailAddress();
                    participant.invitationStatus = Participant.InvitationStatus.NEW;

                    // Each removed contact is dropped from the added and new lists, and is
                    // recorded in removedParticipants only if it is one of the booking's own
                    // participants.
                    removeParticipantAndCache(participant, true);
                }

                Parcelable[] selected_contacts = (Parcelable[]) data.getParcelableArrayExtra("SELECTED_CONTACTS");
                for (Parcelable contact : selected_contacts) {
                    ContactItem contactItem = (ContactItem)contact;
                    Participant participant = new Participant(contactItem.getUserId());
                    participant.imageThumbPath = contactItem.getImagePath();
                    participant.firstname = contactItem.getFirstname();
                    participant.lastname = contactItem.getLastname();
                    participant.email = contactItem.getEmailAddress();
                    participant.invitationStatus = Participant.InvitationStatus.NEW;

                    //remove from removed participants if it exists
                    if (removedParticipants != null && viewModel.getParticipantInParticipantArray( removedParticipants, participant) != null) {
                        viewModel.removeParticipantIfExistsInArrayList(removedParticipants, participant);
                        if (viewModel.getBookingInfo().participants == null || viewModel.getParticipantInParticipantArray(viewModel.getBookingInfo().participants, participant) == null) {
                            if (!newParticipants.contains(participant)) {
                                newParticipants.add(participant);
                            }
                        }
                    }
                    //do not add to added participants if already exists
                    if (addedParticipants != null && viewModel.getParticipantInParticipantArray( addedParticipants, participant) == null && viewModel.getBookingInfo().participants != null && viewModel.getParticipantInParticipantArray(viewModel.getBookingInfo().participants, participant) == null) {
                        addedParticipants.add(participant);
                        if ((viewModel.getBookingInfo().participants != null && (viewModel.getParticipantInParticipantArray(viewModel.getBookingInfo().participants, participant) == null) || viewModel.getParticipantInParticipantArray(addedParticipants, participant) != null)) {
                            if (!newParticipants.contains(participant)) {
                                newParticipants.add(participant);
                            }
                        }
                    }
                }

                // The shown list starts from the booking's participants, skipping any found in
                // addedParticipants, then appends newParticipants. For example, a booking with A
                // and B plus a newly picked C gives A, B, C.
                ArrayList<Participant> participants = new ArrayList<>();
                for (Participant participant : viewModel.getBookingInfo().participants) {
                    if (addedParticipants != null && viewModel.getParticipantInParticipantArray(addedParticipants, participant) == null) {
                        participants.add(participant);
                    }
                }
                participants.addAll(newParticipants);
                // Only turns save on; if it is already enabled, it stays enabled even when the
                // list now matches the original.
                if (saveButton != null && !saveButton.isEnabled()) {
                    enableSaveButton(!participants.equals(originalParticipants));
                }
                viewModel.setCurrentParticipants(participants);
                inviteesAdapter.updateParticipants(viewModel.getCurrentParticipants());
            }
        } else if (requestCode == SCHEDULER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing extras fall back to the last picked time, or to the booking's own time
                // if none has been picked yet. The end time follows the same rule.
                if (viewModel.getNewSelectedStartTime() == null) {
                    viewModel.setNewSelectedStartTime(data.getIntExtra("selectedStartTime", viewModel.getBookingInfo().checkinTime));
                } else {
                    viewModel.setNewSelectedStartTime(data.getIntExtra("selectedStartTime", viewModel.getNewSelectedStartTime()));
                }
                if (viewModel.getNewSelectedEndTime() == null) {
                    viewModel.setNewSelectedEndTime(data.getIntExtra("selectedEndTime", viewModel.getBookingInfo().checkoutTime));
                } else {
                    viewModel.setNewSelectedEndTime(data.getIntExtra("selectedEndTime", viewModel.getNewSelectedEndTime()));
                }

                // Asks the view model to validate the new range; the resulting cost arrives later
                // through bookingValidated.
                validateBooking();

                // enable save button now that a changed has been made
                if (viewModel.getNewSelectedStartTime() != viewModel.getBookingInfo().checkinTime || viewModel.getNewSelectedEndTime() != viewModel.getBookingInfo().checkoutTime) {
                    enableSaveButton(true);
                }

                // update datetime row display
                ViewGroup row = (ViewGroup)findViewById(R.id.room_booking_edit_datetime_row);
                TextView titleTextView = (TextView)row.findViewById(R.id.titleTextView);
                TextView valueTextView = (TextView)row.findViewById(R.id.subtitleTextView);

                // Redraws the date row from the picked range, as setupDateTimeRow does for the
                // stored one, in the view model's time zone.
                String date = AppUtil.dateStringMMMD_YYYY(this, viewModel.getNewSelectedStartTime(), viewModel.getTimeZone());
                String start = AppUtil.timeString(this, AppUtil.getDayMinutes(this, viewModel.getNewSelectedStartTime(),  viewModel.getTimeZone()));
                String end = AppUtil.timeString(this, AppUtil.getDayMinutesWithHour0As24(this, viewModel.getNewSelectedEndTime(), viewModel.getTimeZone()));

                titleTextView.setText(date);
                valueTextView.setText(start + " - " + end);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // BookingEditLifecycle.View
    @Override public void enableTitleEditing(boolean enable) {

        // ============ Booking Title ===========
        View row = findViewById(R.id.booking_confirmation_title_row);
        // When editing is off, the whole title row is hidden and the watcher is never attached.
        if (!enable) {
            row.setVisibility(View.GONE);
        } else {
            ImageView iconImageView = (ImageView)row.findViewById(R.id.iconImageView);
            iconImageView.setBackgroundResource(R.drawable.ic_title);

            TextView titleTextView = (TextView)row.findViewById(R.id.titleTextView);
            titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title);

            this.titleTextView = (TextView)row.findViewById(R.id.subtitleTextView);
            // The watcher is detached while the placeholder or stored title is written, so filling
            // the row does not enable save; it is reattached at the end.
            this.titleTextView.removeTextChangedListener(textWatcher);
            this.titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick_bookingTitle();
                }
            });
            if (viewModel.getBookingInfo() != null) {
                if (viewModel.getBookingTitle() != null && !viewModel.getBookingTitle().isEmpty()) {
                    this.titleTextView.setText(viewModel.getBookingTitle());
                } else {
                    this.titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
                }
            }
            this.titleTextView.addTextChangedListener(textWatcher);
        }
    }
    @Override public void enableParticipantsEditing(boolean enable) {

        // ========= Invitees =================
        {
            ViewGroup row = (ViewGroup) findViewById(R.id.room_booking_edit_invitees_section_row);
            // Hiding the invitee row also hides its spacer and the date row's bottom border.
            if (!enable) {
                row.setVisibility(View.GONE);
                findViewById(R.id.room_booking_edit_invitees_space).setVisibility(View.GONE);
                View datetime_section = findViewById(R.id.room_booking_edit_datetime_row);
                View datetime_section_space = datetime_section.findViewById(R.id.sectionBottomBorder);
                datetime_section_space.setVisibility(View.GONE);
            } else {
                View section = row.findViewById(R.id.sectionTopPadding);
                section.setVisibility(View.VISIBLE);

                TextView titleTextView = (TextView)row.findViewById(R.id.titleTextView);
                titleTextView.setText("Invite more people");

                ImageView iconImageView = (ImageView) row.findViewById(R.id.iconImageView);
                iconImageView.setBackgroundResource(R.drawable.ic_invitees);

                // ========= List =================
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(v.getContext(), SearchInviteesActivity.class);
                        intent.removeExtra("SELECTED_CONTACTS");
                        ArrayList<ContactItem> invitees = new ArrayList<ContactItem>();
                        ArrayList<ContactItem> oldInvitees = new ArrayList<ContactItem>();
                        // Newly picked people go to the picker as already selected.
                        for (Participant participant : newParticipants) {
                            ContactItem contactItem = new ContactItem();
                            contactItem.emailAddress = participant.email;
                            contactItem.lastname = participant.lastname;
                            contactItem.firstname = participant.firstname;
                            contactItem.imagePath = participant.imageThumbPath;
                            contactItem.phoneNumber = participant.phone;
                            contactItem.userId = participant.userId;
                            contactItem.type = ContactItemType.PRILATIA_CONTACTS;
                            invitees.add(contactItem);
                        }
                        // Booking participants not removed by the user go to the picker as
                        // excluded contacts. All entries are marked as PRILATIA_CONTACTS, whatever
                        // their source.
                        for (Participant participant : viewModel.getBookingInfo().participants) {
                            if (viewModel.getParticipantInParticipantArray(removedParticipants, participant) == null) {

                                ContactItem contactItem = new ContactItem();
                                contactItem.emailAddress = participant.email;
                                contactItem.lastname = participant.lastname;
                                contactItem.firstname = participant.firstname;
                                contactItem.imagePath = participant.imageThumbPath;
                                contactItem.phoneNumber = participant.phone;
                                contactItem.userId = participant.userId;
                                contactItem.type = ContactItemType.PRILATIA_CONTACTS;
                                oldInvitees.add(contactItem);
                            }
                        }

                        intent.putExtra("SELECTED_CONTACTS", (Parcelable[]) invitees.toArray(new ContactItem[invitees.size()]));

                        intent.removeExtra("EXCLUDE_CONTACTS");
                        intent.putExtra("EXCLUDE_CONTACTS", (Parcelable[]) oldInvitees.toArray(new ContactItem[oldInvitees.size()]));
                        startActivityForResult(intent, INVITEES_REQUEST_CODE);
                    }
                });

                ListView inviteesListView = (ListView) findViewById(R.id.room_booking_edit_invitees_list_view);
                // The adapter is handed the booking's participant list itself; ParticpantSelected
                // later removes entries from that same list.
                inviteesAdapter = new EditBookingInviteesAdapter(this, viewModel.getBookingInfo().participants);
                // A copy, so later removals from the booking's list do not change this baseline.
                originalParticipants = new ArrayList<>(viewModel.getBookingInfo().participants);
                inviteesListView.setAdapter(inviteesAdapter);
            }
        }
    }
    @Override public void enableNotesEditing(boolean enable) {

        // ============ Booking Notes ===========
        View row = findViewById(R.id.booking_confirmation_notes_row);
        // Same pattern as the title row: hidden when disabled, otherwise the watcher is detached
        // while text is set and reattached afterwards.
        if (!enable) {
            row.setVisibility(View.GONE);
        } else {
            row.findViewById(R.id.sectionTopPadding).setVisibility(View.VISIBLE);
            row.findViewById(R.id.sectionBottomPadding).setVisibility(View.VISIBLE);
            row.findViewById(R.id.sectionBottomBorder).setVisibility(View.VISIBLE);

            ImageView iconImageView = (ImageView) row.findViewById(R.id.iconImageView);
            iconImageView.setBackgroundResource(R.drawable.ic_title);

            TextView titleTextView = (TextView)row.findViewById(R.id.titleTextView);
            titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes);

            this.notesTextView = (TextView)row.findViewById(R.id.subtitleTextView);
            this.notesTextView.removeTextChangedListener(textWatcher);
            this.notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClick_bookingNotes();
                }
            });
            if (viewModel.getBookingInfo() != null) {
                if (viewModel.getBookingNotes() != null && !viewModel.getBookingNotes().isEmpty()) {
                    this.notesTextView.setText(viewModel.getBookingNotes());
                } else {
                    this.notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
                }
            }
            this.notesTextView.addTextChangedListener(textWatcher);
        }
    }

    private void setupDateTimeRow() {

        // ============ Booking Time Section ===========
        ViewGroup row = (ViewGroup)findViewById(R.id.room_booking_edit_datetime_row);

        // Reuses a generic row layout, so its padding, border, icon and click handler are set up
        // here.
        View section = row.findViewById(R.id.sectionBottomPadding);
        section.setVisibility(View.VISIBLE);

        section = row.findViewById(R.id.sectionBottomBorder);
        section.setVisibility(View.VISIBLE);

        TextView titleTextView = (TextView)row.findViewById(R.id.titleTextView);
        TextView valueTextView = (TextView)row.findViewById(R.id.subtitleTextView);
        // Shows the booking's stored time range; onActivityResult later overwrites it with the
        // picked range. The end uses the WithHour0As24 day-minutes variant, while the start uses
        // the plain one.
        String date = AppUtil.dateStringMMMD_YYYY(this, viewModel.getBookingInfo().checkinTime, viewModel.getTimeZone());
        String start = AppUtil.timeString(this, AppUtil.getDayMinutes(this,  viewModel.getBookingInfo().checkinTime,  viewModel.getTimeZone()));
        String end = AppUtil.timeString(this, AppUtil.getDayMinutesWithHour0As24(this, viewModel.getBookingInfo().checkoutTime, viewModel.getTimeZone()));
        titleTextView.setText(date);
        valueTextView.setText(start + " - " + end);

        ImageView iconImageView = (ImageView)row.findViewById(R.id.iconImageView);
        iconImageView.setBackgroundResource(R.drawable.ic_clock);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view model decides what happens next; here it can reach
                // openBookingScheduler.
                viewModel.onEditBookingTimeClicked();
            }
        });
    }

    // user actions
    private void onClick_bookingTitle() {
        // Any dialog already showing under the "dialog" tag is removed in the same transaction, so
        // only one input dialog is open at a time.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment textInputFragment = getFragmentManager().findFragmentByTag("dialog");
        if (textInputFragment != null) {
            ft.remove(textInputFragment);
        }
        ft.addToBackStack(null);
        TextInputDialogFragment.newInstance(      // pass setup parameters for TextInputDialog instance
                "Add a title",            // dialog title
                "",
                viewModel.getBookingTitle(), // default text
                0, // dialogType : 0 -> title, 1 - > notes. passed back to handler for onReturnText
                InputType.TYPE_CLASS_TEXT,  // input type (uses InputType.*)
                false,
                false,
                false)
                .show(ft, "dialog");
    }
    /**
     * Same setup as the title dialog, but with type 1 and the current notes as its default text,
     * so onReturnText sends the result to the notes row.
     */
    private void onClick_bookingNotes() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment textInputFragment = getFragmentManager().findFragmentByTag("dialog");
        if (textInputFragment != null) {
            ft.remove(textInputFragment);
        }
        ft.addToBackStack(null);
        TextInputDialogFragment.newInstance(      // pass setup parameters for TextInputDialog instance
                "Add meeting notes",            // dialog title
                "",
                viewModel.getBookingNotes(), // default text
                1, // dialogType : 0 -> title, 1 -> notes. passed back to onReturnText
                InputType.TYPE_CLASS_TEXT,  // input type (uses InputType.*)
                false,
                false,
                false)
                .show(ft, "dialog");
    }
    /**
     * The scheduler gets the range to show and, separately, the booking's stored check-in and
     * checkout; its result returns under SCHEDULER_REQUEST_CODE.
     */
    @Override public void openBookingScheduler(BookingInfo bookingInfo, Workspace workspace, int startTimeInSeconds, int endTimeInSeconds) {
        OptixNavUtils.Bookings.openScheduler(this, SCHEDULER_REQUEST_CODE, bookingInfo, workspace, startTimeInSeconds, endTimeInSeconds, bookingInfo.checkinTime, bookingInfo.checkoutTime);
    }

    // event handlers
    @Override
    public void onReturnText(TextInputDialogFragment dialog, int dialogType, String text) {
        // dialogType is the number passed to newInstance in onClick_bookingTitle or
        // onClick_bookingNotes; any other value is ignored.
        if (dialogType == 0) {
                this.viewModel.setBookingTitle(text);
                // Both branches put non-empty text into the view, the placeholder or the title.
                // The watcher therefore enables save even when the title is cleared. The view
                // model keeps a cleared title as null.
                if (text.isEmpty()) {
                    this.titleTextView.setText(R.string.activityRoomBookingConfirmation_booking_title_subtitle);
                } else {
                    this.titleTextView.setText(text);
                }
        } else if (dialogType == 1) {
                // Notes follow the same rules as the title: the view shows the placeholder when
                // the text is empty, and the watcher then enables save.
                this.viewModel.setBookingNotes(text);
                if (text.isEmpty()) {
                    this.notesTextView.setText(R.string.activityRoomBookingConfirmation_booking_notes_subtitle);
                } else {
                    this.notesTextView.setText(text);
                }
        }
    }
    /**
     * Shared by the title and notes views; any change that inserts characters enables save, while
     * a pure deletion (count 0) does not.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count > 0 && saveButton != null) {
                enableSaveButton(true);
            }
        }
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The lowered alpha is the visual cue for a disabled button; nothing happens if save has not
     * been bound yet.
     */
    private void enableSaveButton(boolean enable) {
        if (saveButton != null) {
            saveButton.setEnabled(enable);

            if (enable) {
                saveButton.setAlpha(1.0f);
            } else {
                saveButton.setAlpha(0.5f);
            }
        }
    }

    // model events
    @Override public void enableButtons(boolean enable) {
        // Unlike enableSaveButton, this leaves alpha unchanged and assumes both buttons are
        // already bound.
        saveButton.setEnabled(enable);
        cancelButton.setEnabled(enable);
    }

    private void validateBooking() {
        viewModel.validateBooking();
    }

    private void confirmedCancelBooking() {
        // The repository is invalidated before the view model cancels the booking.
        bookingsRepository.invalidateMemory();
        viewModel.cancelRoomBooking();
    }

    // view events

    private void showConfirmationDialog() {

        // Strictly before now here, whereas the cancel click in onCreate treats checkout equal to
        // its creation time as ended too.
        if (viewModel.getBookingInfo().checkoutTime < timeSource.currentTimeSeconds()) {
            showBookingAlreadyEndedDialog();
        } else {
            final Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
            // A booking that has not started yet is offered as a cancel; a started one as an end.
            // Both confirmations run the same confirmedCancelBooking.
            if (viewModel.getBookingInfo().checkinTime > timeSource.currentTimeSeconds()) {
                dialog.alert(null, "Cancel booking?");
                dialog.withNegative("Don't cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing
                    }

                });
                dialog.withPositive("Cancel booking", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        confirmedCancelBooking();
                    }
                });
            } else {
                dialog.alert(null, "End booking?");
                dialog.withNegative("Don't end", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing
                    }

                });
                dialog.withPositive("End booking", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        confirmedCancelBooking();
                    }
                });
            }
            dialog.show();
        }
    }
    @Override public void showBookingAlreadyEndedDialog() {
        Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
        dialog.alert(null, this.getString(R.string.errorEditBookingAlreadyEnded));
        final Activity activity = this;
        // Confirming closes the activity, because an ended booking cannot be edited.
        dialog.withOk(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        dialog.show();
    }
    @Override public void showError(int errorCode, String errorMessage, String detail) {
        // The only button offered discards the edits by finishing the activity.
        new ApiErrorDialogUtil(this, errorCode, errorMessage, detail,
                null,
                null,
                new ApiErrorDialogButton(this.getString(R.string.apiError_editBookingCancelChanges), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }),
                null);
    }
    @Override public void showRefreshing(boolean refreshing, boolean animation) {
        if (refreshing) {
            this.showLoadingScreen(animation);
        } else {
            this.hideLoadingScreen(animation);
        }
    }
    @Override
    public void bookingValidated(BookingCost cost) {
        // update the cost list
        bookingCostAdapter = new BookingCostAdapterWithIcon(this, cost, BookingInfo.returnAccessPlanInstead(viewModel.getBookingInfo()), null, true);
        bookingCostListView.setAdapter(bookingCostAdapter);
    }

    // Loading screen
    @Override
    protected void loadingScreenAnimationCompleted() {
        // handles end of animation
        super.loadingScreenAnimationCompleted(true);
        // A save or cancel ends in a new task holding only the bookings list for this booking
        // type, so this screen and the screens behind it are cleared; any other reason just
        // finishes.
        if (viewModel.getActivityDismissionTriggeredBy().compareTo("save") == 0 || viewModel.getActivityDismissionTriggeredBy().compareTo("cancel") == 0) {
            Intent intent = MyRoomBookingsActivity.getStartingIntent(this, viewModel.getBookingInfo().bookingType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            cancelButton.setEnabled(true);
            startActivity(intent);
        } else {
            finish();
        }
    }
    @Override public void ParticpantSelected(Participant participant) {
        // This must run before the booking's list is changed, since it checks that list to decide
        // whether the person goes into removedParticipants.
        removeParticipantAndCache(participant, true);

        if (viewModel.getBookingInfo().participants != null) {
            // Removes the person from the booking's own list (the one the adapter was built from)
            // and from the current list the view model keeps.
            viewModel.removeParticipantIfExistsInArrayList(viewModel.getBookingInfo().participants, participant);
            viewModel.removeParticipantIfExistsInArrayList(viewModel.getCurrentParticipants(), participant);
        }
    }

    /**
     * Drops the person from the added and new lists. When cache is true and the person is one of
     * the booking's participants, records them as removed. Save is enabled in every case.
     */
    private void removeParticipantAndCache(Participant participant, boolean cache) {

        //remove from added participants if it exists
        if (addedParticipants != null && viewModel.getParticipantInParticipantArray(addedParticipants, participant) != null) {
            viewModel.removeParticipantIfExistsInArrayList(addedParticipants, participant);
        }
        //remove from new participants if it exists
        if (newParticipants != null && viewModel.getParticipantInParticipantArray(newParticipants, participant) != null) {
            viewModel.removeParticipantIfExistsInArrayList(newParticipants, participant);
        }

        //remove and add to removedParticipants
        if (viewModel.getBookingInfo().participants != null && (viewModel.getParticipantInParticipantArray(viewModel.getBookingInfo().participants, participant) != null) && cache) {
            removedParticipants.add(participant);
        }

        enableSaveButton(true);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PhoneContactRetriever.PRILATIA_PERMISSIONS_REQUEST_READ_CONTACTS: // read contacts permission request
                // An empty grantResults means the request was interrupted, so contacts are read
                // only on an explicit grant; the results go to contactResultHandler.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.phoneContactRetriever.retrieveMatchingContacts("", this.contactResultHandler);
                }
                break;
            default:
                // Other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
