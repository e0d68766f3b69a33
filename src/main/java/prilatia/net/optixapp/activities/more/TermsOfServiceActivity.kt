/*
 * Shows terms of service in a tabbed pager of web-view fragments. The first page loads the
 * software terms from a fixed URL. A second page, holding the current venue's terms text from
 * APIVenueService, appears only when that text is non-empty. The adapter re-reads the venue each
 * time, so the number of tabs follows the venue's current terms. A VIEW intent whose data has a
 * "type" query value equal to the venue constant opens straight on the second tab.
 */
package prilatia.net.optixapp.activities.more

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.utilities.analytics.AnalyticsActivity
import prilatia.net.optixapp.widgets.OptixWebViewFragment

/**
 * Activity for displaying a ViewPager that contains a WebView with the
 * software terms of service and, when the venue has any, another WebView with the venue terms.
 */
class TermsOfServiceActivity : AnalyticsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_service)

        // setup toolbar
        val toolbar = findViewById<android.view.View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        toolbar.setTitle(R.string.activityTermsOfService_title)

        // setup ViewPager
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager)
        // The tabs are built from the adapter's page titles, so the adapter has to be set before
        // this call.
        tabLayout.setupWithViewPager(viewPager)

        // find if we have any direct link to display
        if (intent.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            val type = uri?.getQueryParameter("type")
            // Jumping to the venue tab needs a count of 2; with null or empty venue terms,
            // "?type=venue" stays on page 0. "optix" and unknown types also leave the first page
            // showing.
            if (type != null && (viewPager.adapter as ViewPagerAdapter).count > 1) {
                when (type) {
                    TERMS_TYPE_VENUE -> viewPager.setCurrentItem(1, false)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves exactly like back.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Small wrapper for adapting the terms to a PagerAdapter
     */
    private inner class ViewPagerAdapter
    internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = when(position) {
            0 -> OptixWebViewFragment.instance("https://login.app.example/terms?webview=1")
            // Passes the terms text instead of a URL. This position is only requested while the
            // count is 2, which means the venue terms were non-empty when counted.
            1 -> OptixWebViewFragment.instance(null, venueTerms())
            else -> throw IllegalArgumentException("Huh? More fragments?")
        }

        override fun getPageTitle(position: Int): CharSequence = when(position) {
            0 -> "Software Terms"
            1 -> "Venue Terms"
            else -> throw IllegalArgumentException("Huh? More fragments?")
        }

        // For example, null or "" gives 1 page and "Some terms" gives 2.
        override fun getCount(): Int =
                if (venueTerms().isNullOrEmpty()) 1 else 2

        private fun venueTerms(): String? = APIVenueService.venue?.venueTerms
    }

    companion object {
        // declaration of the types of links possible
        const val TERMS_TYPE_OPTIX = "optix"
        const val TERMS_TYPE_VENUE = "venue"
    }

}
