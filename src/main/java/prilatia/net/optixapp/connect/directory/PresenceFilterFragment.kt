/*
 * Runs a bottom sheet where the user ticks venue locations and sees how many members match before
 * applying the filter. In onActivityCreated the fragment builds the view model from its arguments,
 * attaches itself, installs an empty ListAdapter and asks for venue locations. The View callbacks
 * then update the fragment: showLocationItems fills the list, and showListOfMembers or
 * showErrorMessage refresh the done button. Each tick or clear collects the selected ids and asks
 * the view model for matching members. Empty done-button text serves as the shared "load in
 * progress" flag read by showLoading, showErrorMessage and doneButtonPressed.
 */
package prilatia.net.optixapp.connect.directory

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import java.util.ArrayList

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.feed.ui.LocationSelectionLifecycle.VenueLocationItem
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.ScrollableBottomFragment

class PresenceFilterFragment : ScrollableBottomFragment(), PresenceFilterLifeCycle.View {

    private lateinit var viewModel: PresenceFilterLifeCycle.ViewModel
    private lateinit var progressBar: ProgressBar
    private lateinit var doneButton: Button
    private lateinit var recyclerView: RecyclerView
    /**
     * Latest result from showListOfMembers. It is passed on by the done button, and its size
     * restores the count after an error.
     */
    private val filteredMembers: ArrayList<Member> = arrayListOf()

    @Inject
    lateinit var venueRepository: VenueRepository
    @Inject
    lateinit var connectRepository: ConnectRepository

    /**
     * Casts on every access, so it works only after setInitialFilter has installed a ListAdapter;
     * before that the cast throws.
     */
    private val adapter: ListAdapter
        get() = recyclerView.adapter as ListAdapter

    companion object {

        const val EXTRA_IDS = "selected_location_ids"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment PresenceFilterFragment.
         */
        @JvmStatic
        fun newInstance(selectedIds: ArrayList<Int>, data: ArrayList<String>): PresenceFilterFragment {
            val fragment = PresenceFilterFragment()
            val args = Bundle().apply {
                putIntegerArrayList(EXTRA_IDS, selectedIds)
                // Stored under a literal key rather than a constant, so any reader of the chips
                // must use this same string.
                putStringArrayList("current_chips", data)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onActivityCreated passes both repositories to the
        // view model.
        PrilatiaApplication.appComponent(activity as Context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_user_presence_filter, container, false)
        doneButton = view.findViewById(R.id.doneButton)
        // Passing false means a tap is ignored while a member load is still running.
        doneButton.setOnClickListener { doneButtonPressed(false) }
        val clearButton: Button = view.findViewById(R.id.clearButton)
        clearButton.setOnClickListener { clearAllFilters() }
        progressBar = view.findViewById(R.id.completion_progress_bar)

        val closeButton: Button = view.findViewById(R.id.closeButton)
        closeButton.setOnClickListener { dismiss() }
        recyclerView = view.findViewById(R.id.desksRecyclerView)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = PresenceFilterViewModel(arguments, connectRepository, venueRepository)
        viewModel.onViewAttached(this)
        // The adapter is installed before getVenueLocations so that location results reaching
        // showLocationItems find a ListAdapter to cast to.
        setInitialFilter()
        viewModel.getVenueLocations()
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    private fun setInitialFilter() {
        // The listeners are set before any holder exists because onCreateViewHolder copies them
        // onto each new row only once.
        val adapter = ListAdapter(context!!)
        adapter.itemClickListener = View.OnClickListener { onItemViewClicked(it) }
        adapter.itemCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> onItemViewChecked(buttonView, isChecked) }
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            setHasFixedSize(true)
        }
    }

    override fun showLoading() {
        // The no-argument form only enters the loading state, where the count is ignored.
        showLoading(true, 0)
    }
    fun showLoading(show: Boolean, count: Int) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            // Empty text doubles as the busy flag that doneButtonPressed and showErrorMessage
            // check.
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE
            // Alpha and clickability are reset first, so a disabled zero-count state does not
            // carry over to a positive count.
            doneButton.alpha = 1f
            doneButton.isClickable = true
            // A count of 0 shows the no-users text at half alpha and blocks clicks, 1 uses the
            // singular string, and 3 uses the plural string filled with 3.
            when(count) {
                0 -> {
                    doneButton.text = getString(R.string.filter_show_filtered_no_users)
                    doneButton.alpha = 0.5f
                    doneButton.isClickable = false
                }
                1 -> {
                    doneButton.text = getString(R.string.filter_show_filtered_user, count)
                }
                else -> {
                    doneButton.text = getString(R.string.filter_show_filtered_users, count)
                }
            }

        }
    }

    private fun clearAllFilters() {
        adapter.items

        // Clears every selection in place, refreshes all rows, then reloads with an empty id list.
        for (x in 0..adapter.items.size - 1) {
            adapter.items[x].selected = false
        }
        adapter.notifyDataSetChanged()
        loadMembers()
    }

    override fun showLocationItems(items: List<VenueLocationItem>) {
        // Replaces the list as a whole; each row's tick state comes from the item's own selected
        // flag.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    override fun showListOfMembers(members: List<Member>) {
        filteredMembers.clear()
        filteredMembers.addAll(members)

        showLoading(false, members.size)
    }

    override fun showErrorMessage(t: Throwable) {
        Toast.makeText(context, "Error occurred while filtering", Toast.LENGTH_LONG).show()
        // The button is restored only if a load was pending, and it then shows the last successful
        // member count.
        if (doneButton.text == "") {
            showLoading(false, filteredMembers.size)
        }
    }

    private fun onItemViewClicked(itemView: View) {
        // Toggles the tapped row and rebinds only that row. onBindViewHolder ignores the payload
        // and sets both the checkbox and the title.
        val position = recyclerView.getChildAdapterPosition(itemView)
        val item = adapter.items[position]
        item.selected = !item.selected
        adapter.notifyItemChanged(position, ListAdapter.ItemCheckedPayload())
        loadMembers()
    }

    private fun onItemViewChecked(checkbox: View, checked: Boolean) {
        // The listener only receives the checkbox, so the row is found through its holder; a null
        // holder is ignored.
        val holder = recyclerView.findContainingViewHolder(checkbox)
        if (holder != null) {
            val position = holder.adapterPosition
            val item = adapter.items[position]
            // The flag is set from the checkbox state rather than toggled, so repeated events with
            // the same state leave it unchanged.
            item.selected = checked
            loadMembers()

        }
    }

    private fun loadMembers() {
        // Ids are collected in list order; when nothing is selected, an empty list is sent.
        val ids: ArrayList<Int> = arrayListOf()
        adapter.items.filter { it.selected }.forEach{
            ids.add(it.id)
        }
        // Marks the load as in progress until showListOfMembers or showErrorMessage restores the
        // button.
        showLoading(true, 0)
        viewModel.loadMembers(ids)
    }

    fun doneButtonPressed(ignoreLoading: Boolean) {
        // Proceeds when no load is pending or when the caller forces it. With ignoreLoading,
        // filteredMembers may still hold the previous result.
        if (doneButton.text != "" || ignoreLoading) {
            val ids: ArrayList<Int> = arrayListOf()
            adapter.items.filter { it.selected }.forEach { ids.add(it.id) }

            // The host must be a DirectoryFilterActivity; any other host makes this cast throw.
            val directoryFilterActivity: DirectoryFilterActivity = activity as DirectoryFilterActivity
            directoryFilterActivity.preloadListFragment(filteredMembers, ids, viewModel.getGivenChips())
            dismiss()
        }
    }

    class ListAdapter constructor(context: Context,
                                  var items: List<VenueLocationItem> = emptyList()):
            RecyclerView.Adapter<ListAdapter.Holder>() {

        var itemCheckedListener: CompoundButton.OnCheckedChangeListener? = null
        var itemClickListener: View.OnClickListener? = null
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Listeners are read once per new holder, so setting them after rows exist leaves those
         * rows without them.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = inflater.inflate(R.layout.list_item_title_checkbox, parent, false)
            val holder = Holder(view)
            holder.itemView.setOnClickListener(itemClickListener)
            holder.checkbox.setOnCheckedChangeListener(itemCheckedListener)
            return holder
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Delegates with an empty payload list so that full and partial binds share one path.
            onBindViewHolder(holder, position, mutableListOf())
        }

        override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
            val item = items[position]
            holder.checkbox.isChecked = item.selected;
            holder.titleTextView.text = item.title
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Marker passed to notifyItemChanged; it carries no data.
         */
        class ItemCheckedPayload constructor()
        class Holder constructor(itemView: View): RecyclerView.ViewHolder(itemView) {
            val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
            val titleTextView: TextView = itemView.findViewById(R.id.textView)
        }
    }

}
