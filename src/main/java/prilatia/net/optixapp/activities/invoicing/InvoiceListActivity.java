/*
 * Opens the invoices screen. It shows a toolbar titled with the invoices label and a ViewPager
 * whose pages come from InvoiceListingTabPagerAdapter; the TabLayout builds its tabs from that
 * pager.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.InvoiceListingTabPagerAdapter;

/**
 * Lists the member's and their teams' invoices in two tabs, unpaid and paid, each an
 * InvoiceListFragment.
 */
public class InvoiceListActivity extends GenericActivity {

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, InvoiceListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_list);
        setupDefaultToolbar(R.string.drawer_item_invoices);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new InvoiceListingTabPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager takes its tabs and titles from the pager's adapter, so the adapter
        // must be set before this call.
        tabLayout.setupWithViewPager(viewPager);
    }
}
