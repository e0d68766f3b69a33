/*
 * Shows the user's bookings of one type, room or desk, in a tabbed ViewPager. The type arrives as
 * an intent extra built by getStartingIntent, defaults to room, and drives the toolbar title, the
 * pager adapter, the analytics name and which booking plan is started. After the inherited
 * active-booking actions cancel or extend a booking, the first tab's fragment is told to reload.
 * onCreateBookingClicked asks the repository for a booking spec id and passes it to the planning
 * navigation.
 */
package prilatia.net.optixapp.activities.bookings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.BookingsPagerAdapter;
import prilatia.net.optixapp.bookings.BookingScheduler;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.MyBookingFilterFragment;
import prilatia.net.optixapp.utilities.OptixNavUtils;

public class MyRoomBookingsActivity extends SimpleActiveBookingActivity {

    public static int MAKE_FIRST_ROOM_BOOKING = 543;
    public static int MAKE_FIRST_DESK_BOOKING = 345;

    @Inject
    BookingsRepository bookingsRepository;
    ViewPager viewPager;
    BookingsPagerAdapter adapter;
    /**
     * Replaced in onCreate from the intent extra; every later read sees that value.
     */
    private String bookingType = Workspace.BOOKING_TYPE_ROOM;

    /**
     * Stores bookingType under the extra key defined by RoomListingActivity, which onCreate reads
     * back.
     */
    public static Intent getStartingIntent(Context context, String bookingType) {
        Intent intent = new Intent(context, MyRoomBookingsActivity.class);
        intent.putExtra(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), bookingType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_room_bookings);
        setCoordinatorLayoutResId(R.id.activity_my_room_bookings);
        // Injection runs after super.onCreate and setContentView; bookingsRepository is only read
        // later, in onCreateBookingClicked.
        getAppComponent().inject(this);

        Bundle bundle = getIntent().getExtras();
        // Without the extra, bookingType stays room; an extra present but null also falls back to
        // room through getString's default.
        if(bundle != null && bundle.containsKey(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE())) {
            bookingType =  bundle.getString(RoomListingActivity.Companion.getEXTRA_BOOKING_TYPE(), Workspace.BOOKING_TYPE_ROOM);
        }

        // The match ignores case; a type equal to neither constant leaves the toolbar title unset
        // here.
        if(bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)){
            setupDefaultToolbar(R.string.activityMyRoomBookings_title);
        }else if(bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)){
            setupDefaultToolbar(R.string.activityMyDeskBookings_title);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.bookingPager);
        // The adapter gets the booking type so its tabs list only bookings of that type.
        adapter = new BookingsPagerAdapter(this, getSupportFragmentManager(), bookingType);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    @NonNull
    @Override
    public String analyticsScreenTitle() {
        // Any type other than desk is reported as room.
        return bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK) ? "My desk bookings" : "My room bookings";
    }

    @Override
    public void showBookingCanceled() {
        super.showBookingCanceled();
        // Reload runs after the parent's handling so the list reflects the cancellation.
        refreshBookingList();
    }

    @Override
    public void bookingExtended(BookingInfo bookingInfo, ExtendedBookingCostInfo extendedBookingCostInfo) {
        super.bookingExtended(bookingInfo, extendedBookingCostInfo);
        refreshBookingList();
    }

    private void refreshBookingList() {
        try {
            // Assumes tab 0 holds a MyBookingFilterFragment; a failed cast or any other exception
            // is caught and turned into a toast asking the user to reload.
            MyBookingFilterFragment myBookingFilterFragment = (MyBookingFilterFragment) adapter.instantiateItem(viewPager, 0);
            myBookingFilterFragment.reloadMyBookings();
        }catch (Exception ignored ){
            Toast.makeText(this, "Unexpected error occurred. Please reload booking list." , Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back; any other item goes to the superclass, whose
        // result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void onCreateBookingClicked() {
        int bookingSpecId;
        // Room gets false and every other type gets true as the second argument when computing
        // today's first possible start time.
        if(bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)) {
            int tsStart = BookingScheduler.calculateFirstPossibleStartTimestampForToday(this, false);
            bookingSpecId = bookingsRepository.planRoomBooking(tsStart);
        }else{
            int tsStart = BookingScheduler.calculateFirstPossibleStartTimestampForToday(this, true);
            bookingSpecId = bookingsRepository.planDeskBooking(tsStart);
        }

        OptixNavUtils.Bookings.planBooking(this, bookingSpecId, bookingType);
    }

}
