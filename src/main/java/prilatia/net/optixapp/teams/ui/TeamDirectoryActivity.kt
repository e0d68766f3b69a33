/*
 * Shows a searchable list of teams, each opening its profile page when tapped. onCreate injects
 * the repository, builds the view model and the list adapter. The view model is attached in
 * onResume and detached in onPause, and pushes teams back through showListOfTeamsList. The adapter
 * keeps the full list and a filtered copy: each search-text change rebuilds the copy by
 * case-insensitive name match, and new data re-applies the last query. showRefreshing and
 * showErrorMessage leave the screen unchanged.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.loadSquareAvatar

class TeamDirectoryActivity : GenericActivity(), TeamDirectoryLifeCycle.View {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DirectoryListAdapter
    private var searchItem: MenuItem? = null
    private var searchView: SearchView? = null
    @Inject
    lateinit var teamRepository: TeamRepository
    private lateinit var viewModel: TeamDirectoryViewModel

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_directory)
        setupDefaultToolbar("Team directory")
        // Injection must come before the next line reads teamRepository, or the lateinit property
        // throws.
        PrilatiaApplication.appComponent(this).inject(this)
        viewModel = TeamDirectoryViewModel(teamRepository)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = DirectoryListAdapter(this)
        recyclerView.adapter = adapter


    }

    override fun onResume() {
        super.onResume()
        // Pairing attach with onResume and detach with onPause limits view-model callbacks to
        // while the screen is in the foreground.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onViewDetached()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_search, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // The cast throws ClassCastException if the menu item's action view is not a SearchView.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        setupSearchView(searchItem, searchView)
        return true
    }


    private fun setupSearchView(searchItem: MenuItem, searchView: SearchView) {
        this.searchView = searchView
        this.searchItem = searchItem
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)
        searchView.queryHint = "Search"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // already follows each keystroke.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                filterResultsWithString(newText)
                return true
            }
        })
        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Returning true lets the search item expand; the collapse listener likewise
                // allows collapsing.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    override fun showListOfTeamsList(teams: List<Organization>) {
        adapter.setTeams(teams)
    }

    override fun showRefreshing(refreshing: Boolean) {

    }

    override fun showErrorMessage(t: Throwable) {

    }

    fun filterResultsWithString(query: String) {
        adapter.setQueryString(query)
    }

    private class DirectoryListAdapter(private val context: Context) : RecyclerView.Adapter<MembersViewHolder>() {

        /**
         * Full data set; rows come from displayOrganizationList, so all positions index the
         * filtered list.
         */
        private val organizationList = mutableListOf<Organization>()
        private val displayOrganizationList = mutableListOf<Organization>()
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * Remembered so setTeams can re-apply the current filter to newly loaded teams.
         */
        private var query: String = ""

        internal fun setQueryString(query: String) {
            this.query = query
            displayOrganizationList.clear()
            // Only an empty query takes this branch. A whitespace-only query such as "  " trims to
            // "", which every name contains, so the loop below still shows all teams.
            if (TextUtils.isEmpty(query) && query.trim() == "") {
                displayOrganizationList.addAll(organizationList)
                notifyDataSetChanged()
                return
            }
            for (team in organizationList) {
                // Both sides are lowercased and the query trimmed, so "ops " matches "DevOps
                // Team".
                if ((team.name).lowercase().contains(query.lowercase().trim())) {
                    displayOrganizationList.add(team)
                }
            }
            notifyDataSetChanged()
        }

        internal fun setTeams(teams: List<Organization>) {
            organizationList.clear()
            organizationList.addAll(teams)
            // Rebuilds the display list from the new teams using the stored query.
            setQueryString(query)
            notifyDataSetChanged()
        }

        internal fun getItemFromPosition(position: Int): Organization {
            return displayOrganizationList[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersViewHolder {
            val layout = R.layout.list_item_logo_title_subtitle_avatar
            val itemView = inflater.inflate(layout, parent, false)
            return MembersViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MembersViewHolder, position: Int) {
            // position indexes the filtered list, not organizationList.
            val team = displayOrganizationList[position]
            val title = team.name ?: ""
            holder.titleTextView.text = title
            holder.subtitleTextView.text = team.profile ?: ""
            // Hiding the subtitle when the profile is null or empty stops a blank line from taking
            // up space in the row.
            if (team.profile.isNullOrEmpty()) {
                holder.subtitleTextView.visibility = View.GONE
            } else {
                holder.subtitleTextView.text = team.profile ?: ""
                holder.subtitleTextView.visibility = View.VISIBLE
            }
            // The 56dp avatar size is converted to pixels for the loader.
            holder.avatarImageView.loadSquareAvatar((team.logo ?: ""), AppUtil.dpToPixel(56f), team.name, "")
            // Holders are recycled, so the previous row's member avatars must be removed before
            // adding this team's.
            holder.userListLayout.removeAllViews()
            holder.userListLayout.addView(
                    InitialAvatarImage.getUserAvatarListLayout(context, team.members
                            ?: listOf(), 0f, 32f, 6f, 0f))
            holder.itemView.setOnClickListener {
                // The position is read at click time because the bound position may be stale.
                // NO_POSITION means the row was removed or is awaiting layout, so the click is
                // ignored.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                OptixNavUtils.Organizations.showTeamProfilePage(context, getItemFromPosition(holder.adapterPosition).organizationId)
            }
        }

        override fun getItemCount(): Int {
            return displayOrganizationList.size
        }


    }

    /**
     * Looks up the row's child views once, so binding does not repeat findViewById calls.
     */
    class MembersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImageView: ImageView = itemView.findViewById(R.id.logoImageView)
        val titleTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val subtitleTextView: TextView = itemView.findViewById(R.id.descTextView)
        val userListLayout = itemView.findViewById<RelativeLayout>(R.id.userListLayout)
    }
}
