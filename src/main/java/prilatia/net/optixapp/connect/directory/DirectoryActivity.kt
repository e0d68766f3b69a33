/*
 * Hosts the member directory: it attaches a single list fragment to the container, adds a toolbar
 * search box that filters that fragment as the user types, and opens a member's profile when a row
 * is tapped. The shared fragment field and the filter state come from the parent filter activity.
 * onCreate must assign the fragment before search or chip callbacks can reach it.
 */
package prilatia.net.optixapp.connect.directory

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils

class DirectoryActivity : DirectoryFilterActivity() {

    private var searchView: SearchView? = null
    private var searchItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory)
        setupDefaultToolbar(R.string.activityCommunity_page_directory)

        // After recreation the fragment manager has already restored the old fragment, so it is
        // reused here; adding a new one every time would stack a second list in the same
        // container.
        val existing = supportFragmentManager.findFragmentById(R.id.fragment_container) as? DirectoryListFragment
        if (existing != null) {
            fragment = existing
        } else {
            fragment = DirectoryListFragment.instance()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_search, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // The cast throws if the menu's search item has any action view other than a SearchView.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        setupSearchView(searchItem, searchView)
        return true
    }

    // region Private Methods

    private fun setupSearchView(searchItem: MenuItem, searchView: SearchView) {
        this.searchView = searchView
        this.searchItem = searchItem
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)

        searchView.queryHint = "Search"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView itself, since filtering
            // already happens on every keystroke below.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // If the fragment is still null, the text change is ignored.
                fragment?.filterResultsWithString(newText)
                return true
            }
        })

        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            // Both callbacks return true so the search item can expand and collapse; returning
            // false from either would block that change.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    // endregion

    // Directory Click Listener

    override fun onMemberClicked(member: Member) {
        OptixNavUtils.Connect.showMemberProfile(this, member)
    }
}
