/*
 * Base activity that shows the user's active booking in a bottom sheet attached to a
 * CoordinatorLayout and passes end, extend and open actions to an ActiveBookingViewModel. A
 * subclass must set the coordinator id in its onCreate. onPostCreate then attaches the sheet
 * delegate, sets the peek height and starts the sheet hidden. The view model is attached between
 * onResume and onPause, and its state is saved and restored through the instance bundle; it
 * reports back through the View methods. The sheet fragment reports taps through its Callback, and
 * the extend dialog reports its confirm through onUpdateReturn; once the view model answers with
 * bookingExtended, bookings are reloaded and a snackbar summarises the change.
 */
package prilatia.net.optixapp.bookings.active;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.widgets.BottomSheetDelegate;

public abstract class ActiveBookingActivity
        extends GenericActivity
        implements ActiveBookingLifecycle.View,
        ActiveBookingBottomSheetFragment.Callback,
        ExtendBookingDialogFragment.ExtendBookingDialogInterface{

    /**
     * Created first in onCreate so that subclasses can use it right after super.onCreate, for
     * example in setContentView; it is attached to the coordinator layout only in onPostCreate.
     */
    private BottomSheetDelegate bottomSheetDelegate;

    @Inject
    PrilatiaApplication app;

    @Inject
    BookingsRepository bookingsRepository;

    @Inject
    VenueRepository venueRepository;

    /**
     * Built in onCreate from the three injected fields; every action that changes a booking goes
     * through it.
     */
    private ActiveBookingViewModel viewModel;

    /**
     * Id of the CoordinatorLayout that hosts the sheet; it must be set through
     * setCoordinatorLayoutResId before onPostCreate, which throws if this id does not find a
     * CoordinatorLayout.
     */
    @IdRes
    private int containerResId;

    /**
     * Passed with the booking to ExtendBookingDialogFragment.newInstance in
     * onExtendBookingClicked.
     */
    public static final int  EXTEND_BOOKING_DIALOG_FRAGMENT = 12;

    // ***** Lifecycles ***** //

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before injection and before any subclass code, because subclasses such as
        // SimpleActiveBookingActivity route setContentView through the delegate.
        bottomSheetDelegate = new BottomSheetDelegate(this);
        // Injection must come first, since the view model's constructor receives app and both
        // repositories.
        PrilatiaApplication.appComponent(this).inject(this);
        viewModel = new ActiveBookingViewModel(app, bookingsRepository, venueRepository);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so containerResId and the content view are set by
        // now; the instanceof test also rejects a null result.
        View container = findViewById(containerResId);
        if (container == null || !(container instanceof CoordinatorLayout)) {
            throw new IllegalStateException("You must provide layout with Coordinator layout in order to use bottom sheet for active booking tray. Make sure you set coordinator layout resId in onCreate() of activity");
        }
        bottomSheetDelegate.attachToLayout((CoordinatorLayout) container);
        bottomSheetDelegate.getBehaviour().setPeekHeight((int) getResources().getDimension(R.dimen.active_booking_bottom_panel_height));
        bottomSheetDelegate.addBottomSheetCallback(internalCallback);
        // The sheet starts hidden; showActiveBooking only swaps the fragment inside it and does
        // not change the sheet state.
        hideBottomSheet();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only when there is a saved bundle, after onStart and before onResume,
        // so the view model's state is restored before onViewAttached gives it the view.
        viewModel.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onViewDetached in onPause, bracketing the resumed period.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewModel.saveState(outState);
    }


    // ***** public methods ***** //

    @Override
    @CallSuper
    public void showActiveBooking(ActiveBookings activeBookings) {
        // Replaces any earlier sheet fragment under the same tag, which showLoadingSpinner later
        // uses to find it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(bottomSheetDelegate.getBottomSheetResIdentifier(), ActiveBookingBottomSheetFragment.Companion.instance(activeBookings), ActiveBookingBottomSheetFragment.Companion.getTAG())
                .commit();
    }

    @Override
    public void showNoActiveBooking() {
        // Hides only when not already hidden, so an empty result does not touch the hideable flag
        // again.
        if (BottomSheetBehavior.STATE_HIDDEN != bottomSheetDelegate.getBehaviour().getState()) {
            hideBottomSheet();
        }
    }

    @Override
    @CallSuper
    public void showBookingCanceled() {
        Toast.makeText(this, R.string.booking_active_ended_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(Throwable throwable) {
        // attempt to intercept volley error, and show nicer error dialog UI
        if (throwable instanceof  VolleyNetworkException){

            ApiErrorDialogButton okAction = new ApiErrorDialogButton(getString(R.string.apiError_OK),
                    new Runnable() {
                        @Override public void run() {

                        }
                    });

            VolleyNetworkException exception = (VolleyNetworkException)throwable;


            ApiErrorDialogUtil apiErrorDialog =
                    new ApiErrorDialogUtil(ActiveBookingActivity.this,
                            exception.code,
                            exception.message,
                            exception.detail,
                            null,
                            okAction,
                            null,null);
        } else {
            // Other errors go to a long toast; a null localized message falls back to toString,
            // which still names the exception class.
            String message = throwable.getLocalizedMessage();
            Toast.makeText(this, message != null ? message : throwable.toString(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * @return bottom sheet delegate configured in this activity
     */
    public final BottomSheetDelegate getBottomSheetDelegate() {
        return bottomSheetDelegate;
    }

    /**
     * Set resID of coordinator layout that will be used as main layout for this activity
     * @param coordinatorLayoutResId resId of coordinator layout
     */
    public final void setCoordinatorLayoutResId(@IdRes int coordinatorLayoutResId) {
        this.containerResId = coordinatorLayoutResId;
    }

    /**
     * Collapse bottom panel
     */
    public final void collapseBottomSheet() {
        bottomSheetDelegate.getBehaviour().setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Expand bottom panel
     */
    public final void expandBottomSheet() {
        bottomSheetDelegate.getBehaviour().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Hide bottom sheet panel
     */
    public final void hideBottomSheet() {
        // Hideable must be switched on first because internalCallback turns it off whenever the
        // sheet collapses, and the behaviour enters STATE_HIDDEN only while hideable.
        bottomSheetDelegate.getBehaviour().setHideable(true);
        bottomSheetDelegate.getBehaviour().setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * @return true if active booking is presented in this activity, false otherwise
     */
    public final boolean hasActiveBooking() {
        // The null checks let this be called before onCreate or before attachment. Any state
        // except hidden counts as showing a booking, including the collapsed peek and dragging.
        return bottomSheetDelegate != null
                && bottomSheetDelegate.getBehaviour() != null
                && bottomSheetDelegate.getBehaviour().getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    // ***** private members ***** //

    private final BottomSheetBehavior.BottomSheetCallback internalCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Once the sheet reaches the collapsed peek it is made non-hideable, so a swipe cannot
            // dismiss it; only hideBottomSheet hides it again.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetDelegate.getBehaviour().setHideable(false);
            }
        }
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            //Not used
        }
    };

    /** Callback for event when cancel button is tapped on Active booking fragment within Bottom Sheet */
    @Override
    public void onEndBookingClicked(@NotNull final BookingInfo info) {
        // Builds a confirmation alert; the booking is cancelled only from the positive button, and
        // the close button's listener does nothing.
        final Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
        dialog.alert(getString(R.string.active_booking_cancel_dialog_title), getString(R.string.active_booking_cancel_dialog_message));

        dialog.withPositive(getString(R.string.active_booking_cancel_dialog_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Cancel the booking
                viewModel.cancelActiveBooking(info);
            }
        });

        dialog.withNegative("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();
    }

    /** Callback for event when extend button is tapped, shows update booking dialog */
    @Override
    public void onExtendBookingClicked( @NotNull final BookingInfo info) {
        // Collapses the sheet, then shows the extend dialog for this booking; its confirm comes
        // back through onUpdateReturn.
        collapseBottomSheet();
        FragmentManager fm = getSupportFragmentManager();
        ExtendBookingDialogFragment extendDialog = ExtendBookingDialogFragment.Companion.newInstance(info,EXTEND_BOOKING_DIALOG_FRAGMENT);
        extendDialog.show(fm,"extendBooking");
    }

    /** Callback for event when the peek layout (booking model view summary) is tapped */
    @Override
    public void onBookingClicked( @NotNull BookingInfo bookingInfo,  @Nullable Workspace workspace) {
        // A null workspace ignores the tap. Any type other than desk, compared ignoring case,
        // opens the room screen.
        if(workspace != null) {
            if (workspace.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)) {
                OptixNavUtils.Bookings.showBooking(this, bookingInfo, Workspace.BOOKING_TYPE_DESK);
            } else {
                OptixNavUtils.Bookings.showBooking(this, bookingInfo, Workspace.BOOKING_TYPE_ROOM);
            }
        }
    }

    /** Callback for the extend dialog confirm button */
    @Override
    public void onUpdateReturn( @NotNull BookingInfo info,  @NotNull ExtendedBookingCostInfo extendedBookingCostInfo) {
        //Make VM call to optix to extend booking
        showLoadingSpinner(true);
        // The spinner turned on above is turned off again in bookingExtended when the view model
        // reports success.
        viewModel.extendBooking(info,extendedBookingCostInfo);
    }

    /** View callback for when the extend booking call has returned successfully */
    @Override
    @CallSuper
    public void bookingExtended( @Nullable BookingInfo info, @Nullable ExtendedBookingCostInfo extendedBookingCostInfo) {
        // Turns off the spinner started in onUpdateReturn, then reloads the active bookings with a
        // forced refresh.
        showLoadingSpinner(false);

        //Reload active bookings
        viewModel.loadActiveBookings(true);

        //Display notification confirming extension to the user, if we have valid data
        if(info != null && extendedBookingCostInfo != null) {

            //Get a view for the snack bar the does not re-inflate
            View snackLayout = findViewById(android.R.id.content);

            // The venue location is found from the workspace id, so the check-in time is read in
            // the venue's time zone rather than the device's.
            VenueLocation loc = VenueLocation.getLocationFromWorkspaceId(extendedBookingCostInfo.bookingCost.workspaceId);

            TimeZone timezone = AppUtil.getVenueTimezone(this, loc);

            int duration = (int) extendedBookingCostInfo.bookingCost.durationAs(TimeUnit.MINUTES);
            // Check-out time is in minutes after midnight: the check-in minute of day plus the new
            // duration. For example, check-in at 09:00 (540) with a 150-minute booking gives 690,
            // which is passed to timeString.
            int checkOutTime = duration + AppUtil.getDayMinutes(this,extendedBookingCostInfo.bookingCost.checkinTimestamp,timezone);

            String updated = "Booking extended to " + AppUtil.timeString(this,checkOutTime);

            float extraCost;
            // If the new total is below the stored cost, the new total itself is shown; otherwise
            // the difference is shown. For example, a stored 20 and a new 30 give 10 added to the
            // invoice, and equal totals end the message with a period only.
            if(extendedBookingCostInfo.bookingCost.total < info.costTotal){
                extraCost = extendedBookingCostInfo.bookingCost.total;
            }else {
                extraCost = extendedBookingCostInfo.bookingCost.total - info.costTotal;
            }
            if (extraCost == 0){
                updated += ".";
            }else{
                updated += " - " + AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, extraCost)
                            + " added to your invoice.";
            }
            Snackbar.make(snackLayout,updated, Snackbar.LENGTH_LONG).show();
        }
    }

    public void showLoadingSpinner(boolean show) {
        // Looks up the sheet fragment by the tag used in showActiveBooking; if there is no
        // fragment, or it is of another type, nothing happens.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ActiveBookingBottomSheetFragment.Companion.getTAG());
        if(fragment != null && fragment instanceof ActiveBookingBottomSheetFragment){
            ((ActiveBookingBottomSheetFragment) fragment).showSpinner(show);
        }
    }

    @Override
    public void onPeekLayoutClicked() {
        // Toggles the sheet: collapsed expands, and any other state, including expanded or
        // dragging, collapses.
        if(BottomSheetBehavior.STATE_COLLAPSED == bottomSheetDelegate.getBehaviour().getState()){
            expandBottomSheet();
        }else{
            collapseBottomSheet();
        }
    }
}
