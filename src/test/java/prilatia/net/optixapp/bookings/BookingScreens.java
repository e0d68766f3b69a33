package prilatia.net.optixapp.bookings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.shadows.ShadowDialog;

import io.reactivex.Flowable;
import kotlin.Unit;
import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.bookings.model.ResourceAvailability;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.menu.MenuFragment;

/**
 * Base of the booking job tests: the member's home screen and its menu, the screens'
 * lists, dialogs and results, and the bookings the stub server holds, read with the app's own calls.
 */
abstract class BookingScreens extends JobTest {

    protected MenuFragment menu;

    /**
     * Signs in, loads the venue as the password screen leaves it (LoginPasswordViewModel.loadVenue)
     * and opens the home screen on its menu tab.
     */
    protected void homeAs(String email) {
        if (menu == null) {
            signIn(email, "secret");
            boolean[] loaded = new boolean[1];
            PrilatiaApplication.appComponent(app).venueRepository().getFullVenueInfo(true).subscribe(locations -> loaded[0] = true);
            waitUntil(() -> loaded[0]);
            HomeActivity home = (HomeActivity) open(new Intent(app, HomeActivity.class)).get();
            ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navigation_icon_4);
            waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MenuFragment);
            menu = (MenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
    }

    /** "Book a room" or "Book a desk" in the menu: the listing it opens. */
    protected Activity bookFromMenu(boolean room) {
        homeAs("member@example.com");
        if (room) {
            menu.bookRoom();
        } else {
            menu.bookDesk();
        }
        return open(started("RoomListingActivity")).get();
    }

    protected BookingsRepository repo() {
        return menu.bookingRepository;
    }

    /** The listing's date tab, on a weekday two or more days ahead (the venue's hours in UTC). */
    protected static void pickWeekdayAhead(Activity listing) {
        pickDayAhead(listing, false);
    }

    /** The listing's date tab, on a weekday, or else on a Sunday, two or more days ahead. */
    protected static void pickDayAhead(Activity listing, boolean sunday) {
        ((TabLayout) listing.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DATE, 2);
        int index = 2;
        while (sunday ? day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                : day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DATE, 1);
            index++;
        }
        final int position = index;
        RecyclerView dates = listing.findViewById(R.id.calendarRecyclerView);
        dates.scrollToPosition(position);
        waitUntil(() -> dates.findViewHolderForAdapterPosition(position) != null);
        click(dates.findViewHolderForAdapterPosition(position).itemView);
    }

    protected List<BookingInfo> roomBookings() {
        return get(repo().getBookings(true, APIBookingService.MyBookingsCategory.ROOM,
                APIBookingService.MyBookingsTimeFilter.ACTIVE));
    }

    protected List<BookingInfo> deskBookings() {
        return get(repo().getBookings(true, APIBookingService.MyBookingsCategory.DESK,
                APIBookingService.MyBookingsTimeFilter.ACTIVE));
    }

    protected BookingInfo booking(int bookingId) {
        return get(repo().getBooking(bookingId).toFlowable());
    }

    /** Books a room from the current quarter hour on. */
    protected BookingInfo bookNow(String title, int locationId, int seconds) {
        return book(title, locationId, (int) (System.currentTimeMillis() / 1000) / 900 * 900, seconds);
    }

    /** Books a room the way the listing plans it: a spec, the availability search, the chosen resource. */
    protected BookingInfo book(String title, int locationId, int start, int seconds) {
        BookingPlanner planner = repo().getPlanner();
        int spec = planner.editor(planner.newRoomSpec(start)).edit(e -> {
            e.setDurationInSeconds(seconds);
            e.setSearchTitle(title);
            return Unit.INSTANCE;
        });
        ResourceAvailability found = null;
        for (ResourceAvailability r : get(repo().getResourceAvailability(locationId, spec, true))) {
            if (title.equals(r.getTitle())) {
                found = r;
            }
        }
        assertNotNull(title + " is not free", found);
        ResourceAvailability selected = found;
        int chosen = planner.editor(spec).edit(e -> {
            e.setSelectedResource(selected);
            return Unit.INSTANCE;
        });
        return get(repo().createBooking(chosen).toFlowable()).first();
    }

    /** A booking's detail screen, opened as OptixNavUtils.Bookings.showBooking does. */
    protected Activity openDetail(BookingInfo booking) {
        Activity detail = open(new Intent(app, RoomBookingDetailActivity.class)
                .putExtra("booking", booking).putExtra("booking_type", "room")).get();
        settle();
        return detail;
    }

    /** The scheduler's selection box takes its handles from its first draw. */
    protected static void drawScheduler(Activity scheduler) {
        ViewGroup content = scheduler.findViewById(R.id.scrollViewContentLayout);
        waitUntil(() -> content.getChildCount() == 2 && scheduler.findViewById(R.id.next_button).isEnabled());
        settle();
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).draw(new Canvas(Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888)));
        }
    }

    /** The next screen of that class that the app starts (others, like the terms prompt, are passed over). */
    protected Intent started(String simpleName) {
        while (true) {
            Intent next = nextStarted();
            if (next.getComponent().getClassName().endsWith("." + simpleName)) {
                return next;
            }
        }
    }

    /** The first item of a repository stream, delivered on the main thread as the screens get it. */
    protected static <T> T get(Flowable<T> flow) {
        List<T> out = new ArrayList<>();
        List<Throwable> error = new ArrayList<>();
        flow.firstOrError().subscribe(out::add, error::add);
        waitUntil(() -> !out.isEmpty() || !error.isEmpty());
        if (!error.isEmpty()) {
            throw new AssertionError(error.get(0));
        }
        return out.get(0);
    }

    protected static BookingInfo only(List<BookingInfo> bookings, int bookingId) {
        for (BookingInfo b : bookings) {
            if (b.bookingId == bookingId) {
                return b;
            }
        }
        throw new AssertionError("booking " + bookingId + " is not on the server");
    }

    protected static void click(View view) {
        assertNotNull(view);
        assertTrue(view.performClick());
        settle();
    }

    /** Lets the screen's requests, loading overlays and animations run their course (2 s). */
    protected static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown dialog's title and message. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits for the list row that shows the text. */
    protected static View shownRow(View root, String text) {
        waitUntil(() -> rowWith(root, text) != null);
        return rowWith(root, text);
    }

    /** The list row (direct child of a list) that shows the text, or null. */
    protected static View rowWith(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowWith(group.getChildAt(i), text);
                if (found != null) {
                    return group instanceof RecyclerView || group instanceof ListView ? group.getChildAt(i) : found;
                }
            }
        }
        return null;
    }
}
