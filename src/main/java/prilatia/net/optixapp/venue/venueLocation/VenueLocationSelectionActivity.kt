/*
 * Hosts two views of venue locations, a list fragment and a map fragment, in one container and
 * lets the user switch between them from a menu item. Both fragments are added once and then only
 * hidden or shown. currentFragment records which one is visible. The toolbar is hidden while the
 * map is shown, and search text filters the list adapter only while the list is visible. Picking a
 * location finishes the activity with the chosen ids as its result.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.OptixViewUtils

class VenueLocationSelectionActivity: GenericActivity(){

    /**
     * Starts as LIST_FRAGMENT because the first transaction hides the map. switchingFragment flips
     * this value on each call.
     */
    private var currentFragment = 0
    private lateinit var mapFragment: VenueLocationSelectionMapFragment
    private lateinit var selectionFragment : VenueLocationSelectionFragment
    private lateinit var blackGridLine: View
    private lateinit var appBarLayout: AppBarLayout
    private var searchView : SearchView? = null
    private var searchItem : MenuItem? = null


    companion object {
        private const val MAP_FRAGMENT = 1
        private const val LIST_FRAGMENT = 0

        const val REQUEST_CODE = 50
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PrilatiaApplication.appComponent(this).inject(this)
        setContentView(R.layout.activity_venue_location_selection_directory)

        // Toolbar setup
        appBarLayout = findViewById(R.id.appbarLayout)!!
        blackGridLine = findViewById(R.id.blackGridLine)!!
        setupDefaultToolbar("Switch Venue")
        // The close icon stands in for the up arrow; onOptionsItemSelected routes home presses to
        // onBackPressed.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)

        // Fragments setup
        selectionFragment = VenueLocationSelectionFragment()
        mapFragment = VenueLocationSelectionMapFragment()

        // Both lateinit fragments must be created before this call, since the transaction uses
        // them.
        replaceFragmentInContainer(false)
        showToolBar(true)
    }

    private fun showToolBar(show: Boolean) {
        if (show) {
            appBarLayout.visibility = View.VISIBLE
        } else {
            appBarLayout.visibility = View.GONE
        }
    }


    /**
     * Both fragments are added to the same container, and the map is hidden so the list shows
     * first. Because they stay attached, switching keeps each fragment's state. If commit throws,
     * a toast replaces the crash.
     */
    private fun replaceFragmentInContainer(animated:Boolean) {
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        if(animated){
            fragmentTransaction.setCustomAnimations(R.anim.fragment_in,R.anim.fragment_out)
        }
        fragmentTransaction.add(R.id.fragment_container,mapFragment)
        fragmentTransaction.add(R.id.fragment_container,selectionFragment)
        fragmentTransaction.hide(mapFragment)
        try{
            fragmentTransaction.commit()
        }catch (e:Exception){
            Toast.makeText(this, "Unexpected error occurred. Please restart the app", Toast.LENGTH_LONG).show()
        }

    }


    /**
     * Each call shows the fragment that was hidden and updates currentFragment and the toolbar to
     * match.
     */
    fun switchingFragment(){
        var fragmentTransaction = supportFragmentManager.beginTransaction()

        if(currentFragment == LIST_FRAGMENT){
            fragmentTransaction.hide(selectionFragment)
            fragmentTransaction.show(mapFragment)
            currentFragment = MAP_FRAGMENT
            showToolBar(false)
        }else{
            fragmentTransaction.hide(mapFragment)
            fragmentTransaction.show(selectionFragment)
            currentFragment = LIST_FRAGMENT
            showToolBar(true)
        }
        
        try{
            fragmentTransaction.commit()
        }catch (e:IllegalStateException){
            Toast.makeText(this, "Unexpected error occurred. Please restart the app", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_map, menu)

        searchItem = menu.findItem(R.id.action_search)
        // The action view is cast to SearchView, and setup runs only when the cast value is
        // non-null.
        searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView?.let { setupSearchView(it) }

        // Switch button to change the current visible Fragment
        val switchItem = menu.findItem(R.id.action_switch)
        // Returning true consumes the click.
        switchItem.setOnMenuItemClickListener {
            switchingFragment()
            true
        }
        return true
    }

    
    private fun setupSearchView(searchView: SearchView) {
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)
        searchView.queryHint = "Search"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit handling to SearchView's default behaviour.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Text typed while the map is showing is not applied to the list.
                if (currentFragment == LIST_FRAGMENT) {
                    val recyclerView = selectionFragment.recyclerView
                    val adapter = recyclerView.adapter
                    // Filtering applies only when the list's adapter is a
                    // VenueLocationSelectionFragment.NetworkAdapter.
                    if (adapter != null && adapter is VenueLocationSelectionFragment.NetworkAdapter) {
                        adapter.searchFilter(newText)
                    }
                }
                return true
            }
        })
    }

    /**
     * Passes through to the loading screen in GenericActivity, with the animation flag forwarded.
     */
    fun showRefreshing(refreshing: Boolean,animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }

    }

    /**
     * Returns the ids as "selected_location_id" and "selected_venue_id" with RESULT_OK, then
     * closes the activity.
     */
    fun locationSelected(venueId:Int,locationId:Int) {
        val resultIntent = Intent()
        resultIntent.putExtra("selected_location_id", locationId)
        resultIntent.putExtra("selected_venue_id", venueId)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Only the home item is handled. Any other item returns false, so it is not consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item?.itemId){
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }




    
}
