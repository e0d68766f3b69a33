/*
 * Supplies a two-tab pager of booking lists, Active then Past, both filtered by the booking type
 * given to the constructor. Tab titles are read from string resources once, at construction.
 * getItem creates a new MyBookingFilterFragment each time the pager asks for a page.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.fragments.MyBookingFilterFragment;

public final class BookingsPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGES = 2;

    public static final int PAGE_ACTIVE = 0;
    private static final int PAGE_PAST = 1;

    /**
     * This array is indexed by the PAGE_ constants, so each of them must stay below PAGES.
     */
    private final String[] PAGE_TITLES = new String[PAGES];

    private final String bookingType;

    public BookingsPagerAdapter(final Context context, final FragmentManager fragmentManager, String bookingType) {
        super(fragmentManager);

        PAGE_TITLES[PAGE_ACTIVE] = context.getString(R.string.activityMyBookingsTabActive);
        PAGE_TITLES[PAGE_PAST] = context.getString(R.string.activityMyBookingsTabPast);

        this.bookingType = bookingType;
    }

    @Override
    public Fragment getItem(final int position) {
        final MyBookingFilterFragment result;
        switch (position) {
            case PAGE_ACTIVE:
                result = MyBookingFilterFragment.newInstance(MyBookingFilterFragment.BookingFilterMode.Active,bookingType);
                break;
            case PAGE_PAST:
                result = MyBookingFilterFragment.newInstance(MyBookingFilterFragment.BookingFilterMode.Past,bookingType);

                break;
            default:
                // Only positions 0 and 1 exist; any other position throws.
                throw new IllegalArgumentException("Position is out of range of pages in this adapter.");
        }
        return result;
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // There is no range check here, so a position outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return PAGE_TITLES[position];
    }
}
