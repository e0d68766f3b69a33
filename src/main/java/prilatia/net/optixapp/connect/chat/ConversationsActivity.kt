/*
 * Shows the chat conversation list and lets the user start a chat or filter existing ones. The
 * floating button opens DirectoryPickerActivity with request code 5, and the picked member comes
 * back through onActivityResult to open a chat. Tapping a listed conversation opens it directly.
 * Search text from the toolbar SearchView is passed to the list fragment on every change.
 */
package prilatia.net.optixapp.connect.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils

class ConversationsActivity : GenericActivity(), ChatConversationsListFragment.ConversationClickListener {
    private lateinit var fab: FloatingActionButton
    private lateinit var fragment: ChatConversationsListFragment

    private var searchItem: MenuItem? = null
    private var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate runs, so the value is already in place while the base
        // class is being created.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversations)
        setupDefaultToolbar(R.string.activityCommunity_page_chat)
        fab = findViewById(R.id.fab) as FloatingActionButton
        fab.setOnClickListener { DirectoryPickerActivity.pick(this@ConversationsActivity, REQUEST_CODE_PICK_MEMBER_TO_CHAT_WITH) }
        // After recreation, such as a rotation, the fragment manager has already restored the list
        // fragment, so it is reused rather than a second copy being added to the container.
        val existing = supportFragmentManager.findFragmentById(R.id.fragment_container) as? ChatConversationsListFragment
        if (existing != null) {
            fragment = existing
        } else {
            fragment = ChatConversationsListFragment.instance()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PICK_MEMBER_TO_CHAT_WITH) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful pick that carries the member extra opens a chat. The title
                // joins first name and surname, so name "Ann" and surname "Lee" give "Ann Lee".
                if (data != null && data.hasExtra(DirectoryPickerActivity.EXTRA_PICKED_MEMBER)) {
                    val member = data.getParcelableExtra<Member>(DirectoryPickerActivity.EXTRA_PICKED_MEMBER)
                    if (member != null)
                        OptixNavUtils.Connect.openChat(this@ConversationsActivity, member.userId, String.format("%s %s", member.name, member.surname), member.imageUrl)
                }
            }
        }
        // Always forwarded, including for other request codes, so the base class and fragments
        // still receive their results.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_search, menu)

        val searchItem = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(searchItem) as android.support.v7.widget.SearchView
        setupSearchView(searchItem, searchView)

        return true
    }

    private fun setupSearchView(searchItem: MenuItem, searchView: android.support.v7.widget.SearchView) {

        this.searchView = searchView
        this.searchItem = searchItem

        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)

        searchView.queryHint = "Search"
        searchView.setOnQueryTextListener(object : android.support.v7.widget.SearchView.OnQueryTextListener {
            // Returning false leaves submission to the SearchView's default handling, since
            // filtering already happens as the text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Filters on every keystroke. fragment is set in onCreate, which runs before the
                // options menu is created.
                fragment.filterResultsWithString(newText)
                return true
            }
        })

        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            // Returning true lets the action view expand, and the collapse handler likewise allows
            // collapsing.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {

                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {

                return true
            }
        })
    }

    override fun onChatConversationClicked(chatConversation: ChatConversation?) {
        OptixNavUtils.Connect.openChat(this@ConversationsActivity, chatConversation)
    }

    companion object {
        const val REQUEST_CODE_PICK_MEMBER_TO_CHAT_WITH = 5
    }
}
