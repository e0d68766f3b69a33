/*
 * Lets the user pick one member from the directory and returns that member to the calling
 * activity. A caller starts it through pick with its own request code. The activity shows a
 * toolbar with an already-expanded search field and sends each text change to the
 * DirectoryListFragment in R.id.contentFragment for filtering. A member click, routed from the
 * fragment through DirectoryClickListener, sets RESULT_OK with the member and finishes the
 * activity. Collapsing the search or pressing home goes back instead.
 */
package prilatia.net.optixapp.connect.directory

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.OptixViewUtils

class DirectoryPickerActivity : DirectoryFilterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_member)

        setupToolbar()
    }


    /*
    * ---------------------------------------- * DirectoryClickListener methods * ----------------------------------------
    */
    override fun onMemberClicked(member: Member) {
        val returnIntent = Intent()
        // The caller reads EXTRA_PICKED_MEMBER on RESULT_OK.
        returnIntent.putExtra(EXTRA_PICKED_MEMBER, member)
        setResult(Activity.RESULT_OK, returnIntent)
        // Finishing right after setResult delivers the member to the caller's onActivityResult
        // under the request code given to pick.
        finish()
    }


    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        assert(supportActionBar != null)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }


    /*
* --------------------------- * ActionBar methods * ---------------------------
*/

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_search_with_close_icon, menu)

        val searchMenuItem = menu.findItem(R.id.action_search)
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to expand action view
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Closing the search field is treated as leaving the picker.
                this@DirectoryPickerActivity.onBackPressed()

                // Return false to collapse the action view
                return false
            }
        })

        val searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
        searchView.queryHint = "Search"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // already happens on each change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // The fragment is looked up again on every change and stored in the inherited
                // fragment property.
                fragment = supportFragmentManager.findFragmentById(R.id.contentFragment) as DirectoryListFragment
                // Filter results
                return (fragment != null).apply {
                    fragment?.filterResultsWithString(newText)
                }
            }
        })
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // Expanding here opens the search field as soon as the menu is built, which the expand
        // listener allows by returning true.
        searchMenuItem.expandActionView()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's home button acts like the back key.
                this@DirectoryPickerActivity.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    companion object {

        /**
         * Key under which the picked member travels in the result intent.
         */
        val EXTRA_PICKED_MEMBER = "extra:picked_member"

        /*
    * ------------------------------------------- * Public methods * -------------------------------------------
    */
        fun pick(activity: Activity, requestCode: Int) {
            val pickMemberIntent = Intent(activity, DirectoryPickerActivity::class.java)
            // The caller's localClassName is passed along as the parent extra.
            pickMemberIntent.putExtra("parent", activity.localClassName)
            activity.startActivityForResult(pickMemberIntent, requestCode)
        }

    }
}
