/*
 * Pager adapter for three resource-listing tabs (today, tomorrow and a chosen date) that all share
 * one booking spec ID. getItem builds a new fragment for each position with the matching filter
 * type. instantiateItem and destroyItem keep a map from position to the fragments currently
 * attached, and getFragmentAtPosition reads that map. Positions outside 0 to 2 throw.
 */
package prilatia.net.optixapp.bookings.resource;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class ResourceListingTabPagerAdapter extends FragmentPagerAdapter {

    public static final int TABS_COUNT = 3;

    public static final int TAB_TODAY = 0;
    public static final int TAB_TOMORROW = 1;
    public static final int TAB_LATER = 2;

    /**
     * Passed to every tab's fragment; only the filter type differs from tab to tab.
     */
    private final int bookingSpecId;

    // Store which fragment is linked to which position
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public ResourceListingTabPagerAdapter(FragmentManager fm, int bookingSpecId) {
        super(fm);
        this.bookingSpecId = bookingSpecId;
    }

    @Override
    public ResourceListingFragment getItem(int position) {
        ResourceListingFragment resourceListingFragment;
        switch (position) {
            case TAB_TODAY:
                resourceListingFragment = ResourceListingFragment.newInstance(bookingSpecId, ResourceListingFragment.FilterType.TODAY);
                break;

            case TAB_TOMORROW:
                resourceListingFragment = ResourceListingFragment.newInstance(bookingSpecId, ResourceListingFragment.FilterType.TOMORROW);
                break;

            case TAB_LATER:
                // The third tab filters by DATE, and getPageTitle also titles it "DATE".
                resourceListingFragment = ResourceListingFragment.newInstance(bookingSpecId, ResourceListingFragment.FilterType.DATE);
                break;

            default:
                throw new IllegalArgumentException("Unsupported number of items in view pager");
        }

        return resourceListingFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the FragmentManager already holds, for example after a
        // configuration change, and in that case getItem is not called. Registering here covers
        // both new and restored fragments.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super detaches the fragment, so the map never points at a
        // fragment the pager has released.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Helper method to get resource listing fragment from pager adapter position
     *
     * @param position position in pager adapter
     * @return fragment
     */
    public ResourceListingFragment getFragmentAtPosition(int position) {
        // Only tabs that are currently instantiated are in the map. A tab the pager has not
        // created yet, or has destroyed because it is beyond the off-screen limit, throws here
        // instead of returning null.
        if (registeredFragments.get(position) == null) {
            throw new IllegalArgumentException("Illegal position to get fragment from pager adapter on: " + position);
        }
        return (ResourceListingFragment) registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;

        switch (position) {
            case TAB_TODAY:
                title = "TODAY";
                break;

            case TAB_TOMORROW:
                title = "TOMORROW";
                break;

            case TAB_LATER:
                title = "DATE";
                break;

            default:
                throw new IllegalArgumentException("Unsupported number of items in view pager on: " + position);
        }

        return title;
    }
}
