/*
 * Shows the member directory in a RecyclerView and forwards list events to its host activity. In
 * onActivityCreated it injects a DirectoryListViewModel, builds the adapter and dividers for the
 * host type, attaches itself and starts a load. The view model then calls back through
 * showListOfMembers, showRefreshing and showErrorMessage. The view model is re-attached on each
 * resume and detached on each pause, which drops pending loads. Hosts filter through
 * showFilteredListOfMembers and filterResultsWithString, and receive clicks through
 * DirectoryClickListener when they implement it.
 */
package prilatia.net.optixapp.connect.directory

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity
import prilatia.net.optixapp.connect.di.ConnectInjector
import prilatia.net.optixapp.widgets.DividerItemDecoration

class DirectoryListFragment : Fragment(), DirectoryLifeCycle.View, DirectoryListAdapter.DirectoryListClickListener {

    /**
     * Set by ConnectInjector.inject in onActivityCreated, so using it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var viewModel: DirectoryListViewModel

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DirectoryListAdapter

    /**
     * Null when the host does not implement DirectoryClickListener, and every forwarded click then
     * does nothing.
     */
    private var clickListener: DirectoryClickListener? = null


    interface DirectoryClickListener {
        fun onMemberClicked(member: Member)
        fun onPresenceChipClicked()
        fun onSkillChipClicked()
        fun onClearChipClicked()
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        try {
            // A host that is not a DirectoryClickListener leaves clickListener null instead of
            // failing the attach.
            clickListener = activity as DirectoryClickListener
        } catch (e: ClassCastException) {
            clickListener = null
        }

    }

    /*
    * ---------------------------- * LifeCycle methods * ----------------------------
    */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.include_simple_recyclerview, container, false)
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Inject dependencies
        ConnectInjector.inject(this)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Change offset to recyclerView if the parent activity is ActiveBookingActivity
        if (activity is ActiveBookingActivity) {
            (activity as ActiveBookingActivity).bottomSheetDelegate.setSheetOffsetForScrollableElement(recyclerView)
        }

        // Add custom separators to recyclerView
        if (activity is DirectoryActivity) {

            // The same boolean goes to the adapter and to the divider decoration, so a
            // DirectoryActivity host gets the true variant of both and any other host gets the
            // false variant.
            adapter = DirectoryListAdapter(activity!!, this, true)


            val dividerDrawable = ContextCompat.getDrawable(activity!!, R.drawable.list_divider)
            val padding = resources.getDimensionPixelSize(R.dimen.listItem_w_avatar_title_subtitle_title_margin)
            val customSeparators = DividerItemDecoration(dividerDrawable, padding, 0, true)
            recyclerView.addItemDecoration(customSeparators)

            recyclerView.adapter = adapter


        } else {
            adapter = DirectoryListAdapter(activity!!, this, false)

            val dividerDrawable = ContextCompat.getDrawable(activity!!, R.drawable.list_divider)
            val padding = resources.getDimensionPixelSize(R.dimen.listItem_w_avatar_title_subtitle_title_margin)
            val customSeparators = DividerItemDecoration(dividerDrawable, padding, 0, false)
            recyclerView.addItemDecoration(customSeparators)

            recyclerView.adapter = adapter

        }

        // Attach before loading so the showRefreshing(true) call in loadMembers reaches this view.
        viewModel.onViewAttached(this)
        viewModel.loadMembers()
    }


    override fun onResume() {
        super.onResume()

        // Re-attaches after onPause detached it; on the first resume it only reassigns the view
        // already attached.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        // Detaching also clears the view model's subscriptions, so a load still running when
        // paused never delivers its result.
        viewModel.onViewDetached()
    }

    /**
     * Replaces the shown list with a host-supplied result; locationIds and skills default to empty
     * and go to the adapter with the members.
     */
    fun showFilteredListOfMembers(members: MutableList<Member>, locationIds: List<Int> = emptyList(), skills: List<String> = emptyList()) {
        // Drops any load in flight first, so a late full list from loadMembers cannot overwrite
        // this filtered one.
        viewModel.clearDisposable()

        if (activity is DirectoryPickerActivity) {
            // Remove the current user from the list of results
            val userId = APIAuthService.getUserId(activity!!)
            // Removes only the first member with the current user id, in the caller's own list;
            // the break matters because continuing a for-each after removing from the list throws
            // ConcurrentModificationException.
            for (member in members) {
                if (member.userId == userId) {
                    members.remove(member)
                    break
                }
            }
        }
        adapter.setMembers(members, locationIds, skills)
    }

    /*
    * ------------------------- * LifeCycle-View methods * -------------------------
    */
    override fun showListOfMembers(members: MutableList<Member>) {
        // Same current-user removal, here on the copy the view model made of the repository
        // response.
        if (activity is DirectoryPickerActivity) {
            // Remove the current user from the list of results
            val userId = APIAuthService.getUserId(activity!!)
            for (member in members) {
                if (member.userId == userId) {
                    members.remove(member)
                    break
                }
            }
        }
        adapter.setMembers(members)
    }

    override fun showRefreshing(refreshing: Boolean) {
        // Skips callbacks that arrive after the fragment left its activity; otherwise the host
        // must be a GenericActivity or the cast throws.
        if (activity == null) return

        if (refreshing) {
            (activity as GenericActivity).showLoadingScreen(false)
        } else {
            (activity as GenericActivity).hideLoadingScreen(false)
        }
    }

    override fun showErrorMessage(t: Throwable) {
        Toast.makeText(context, "Error occurred while loading list of users", Toast.LENGTH_LONG).show()
    }


    /**
     * Hands the query to the adapter without changing the member list.
     */
    fun filterResultsWithString(query: String) {
        adapter.setQueryString(query)
    }

    /*
    * ---------------------------------------- * DirectoryListClickListener methods * ----------------------------------------
    */
    override fun onMemberClicked(member: Member) {
        clickListener?.onMemberClicked(member)
    }

    override fun onPresenceChipClicked() {
        clickListener?.onPresenceChipClicked()
    }

    override fun onSkillChipClicked() {
        clickListener?.onSkillChipClicked()
    }

    override fun onClearChipClicked() {
        // Clearing filters restores the full list by reloading from the repository, then tells the
        // host.
        viewModel.loadMembers()
        clickListener?.onClearChipClicked()
    }

    companion object {

        /*
    * ------------------------------------------- * Public methods * -------------------------------------------
    */
        fun instance(): DirectoryListFragment {
            return DirectoryListFragment()
        }
    }
}
