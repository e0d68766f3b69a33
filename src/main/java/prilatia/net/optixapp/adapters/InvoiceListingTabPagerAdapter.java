/*
 * Supplies a two-tab pager of invoice lists, unpaid at position 0 and paid at position 1, where
 * each tab is an InvoiceListFragment that gets its filter mode through an "invoice_type" argument.
 * instantiateItem and destroyItem keep a position-to-fragment map of the fragments currently
 * attached. getFragmentAtPosition reads that map to hand back a live tab, and it throws for any
 * position not in it.
 */
package prilatia.net.optixapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import prilatia.net.optixapp.fragments.InvoiceListFragment;

public class InvoiceListingTabPagerAdapter extends FragmentPagerAdapter {

    public static final int TABS_COUNT = 2;
    public static final int TAB_UNPAID = 0;
    public static final int TAB_PAID = 1;

    /**
     * Fragments are added here from instantiateItem rather than getItem, because the pager can
     * reuse an existing fragment without calling getItem.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public InvoiceListingTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public InvoiceListFragment getItem(int position) {
        Bundle args = new Bundle();
        InvoiceListFragment fr;
        switch (position) {
            case TAB_UNPAID:
                args.putSerializable("invoice_type", InvoiceListFragment.InvoiceFilterMode.Unpaid);
                fr = InvoiceListFragment.newInstance();
                break;
            case TAB_PAID:
                args.putSerializable("invoice_type", InvoiceListFragment.InvoiceFilterMode.Paid);
                fr = InvoiceListFragment.newInstance();
                break;
            default:
                throw new IllegalArgumentException("Unsupported number of items in view pager");
        }
        fr.setArguments(args);
        return (fr);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Recording the result of super covers both newly created fragments and ones the fragment
        // manager already holds.
        Fragment fr = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fr);
        return (fr);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    //region Getters
    public InvoiceListFragment getFragmentAtPosition(int position) {
        // This throws rather than returning null when the tab at that position is not attached at
        // the moment, e.g. before the pager first lays out.
        if (registeredFragments.get(position) != null) {
            return (InvoiceListFragment) registeredFragments.get(position);
        } else {
            throw new IllegalArgumentException("Illegal position to get fragment from pager adapter");
        }
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem, so tab 0 reads "Unpaid" and tab 1
        // reads "Paid".
        switch (position) {
            case TAB_UNPAID:
                return ("Unpaid");
            case TAB_PAID:
                return ("Paid");
        }
        throw new IllegalArgumentException("Unsupported number of items in view pager");
    }
    //endregion
}
