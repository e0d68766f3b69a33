/*
 * Shows a checklist of venue locations with a "select all" row and returns the ids the user
 * confirms to the launching activity. start() launches the screen for a result, putting
 * preselected ids and an all-selected flag in the intent. onCreate injects dependencies, wires the
 * views and adapter, then attaches a presenter built from that intent and the repository; items
 * arrive through showLocationItems, failures through showError. Row taps, checkbox changes and the
 * select-all box all change the same item objects held by the adapter. Confirming packs the
 * selected ids into the result, which callers read with getSelectedLocationIds.
 */
package prilatia.net.optixapp.feed.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.checkSilent
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.venue.VenueRepository

class LocationSelectionActivity : GenericActivity(), LocationSelectionLifecycle.View {
    /**
     * Select-all listener that applies the new state to every item; it is only registered in
     * showLocationItems, so setting the box from the intent in onCreate leaves the items alone.
     */
    private val checkedChangeListener: CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> toggleAll(isChecked) }

    private lateinit var recyclerView: RecyclerView
    private lateinit var selectAllCheckbox: CheckBox
    /**
     * Casts on each read, so it is only usable once onCreate has set the RecyclerView's adapter.
     */
    private val adapter: ListAdapter
        get() = recyclerView.adapter as ListAdapter

    @Inject
    lateinit var venueRepo: VenueRepository

    /**
     * Lazy so the presenter is built after injection; onCreate first reads it after
     * appComponent.inject, and an earlier read would hit an uninitialized venueRepo.
     */
    private val presenter: LocationSelectionLifecycle.Presenter by lazy {
        LocationSelectionPresenter(intent, venueRepo)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.inject(this)
        setContentView(R.layout.activity_feed_location_selection)
        setupDefaultToolbar(getString(R.string.Feed_CreatePost_Select_Location_title))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)

        recyclerView = findViewById(R.id.desksRecyclerView)
        val container = findViewById<ViewGroup>(R.id.communityCheckBox)
                .apply {
                    // Tapping anywhere on the row flips the checkbox, which reaches toggleAll once
                    // the listener is registered.
                    setOnClickListener { selectAllCheckbox.toggle() }
                }
        selectAllCheckbox = container
                .findViewById<CheckBox>(R.id.checkbox)
                .apply {
                    // Initial state from the launcher's flag; defaults to false when the extra or
                    // intent is missing.
                    isChecked = intent?.getBooleanExtra(EXTRA_IS_ALL_SELECTED, false) ?: false
                }
        container
                .findViewById<TextView>(R.id.textView)
                .text = getString(R.string.ActivityCreatePost_community_label)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Listeners must be set before the first view holder is created, because
        // onCreateViewHolder copies them into each holder only at creation.
        ListAdapter(this).apply {
            itemClickListener = View.OnClickListener { itemView -> onItemViewClicked(itemView) }
            itemCheckedListener = CompoundButton.OnCheckedChangeListener { itemView, checked -> onItemViewChecked(itemView, checked) }
        }.let { adapter -> recyclerView.adapter = adapter }
        recyclerView.setHasFixedSize(true)
        presenter.onViewAttached(this)
    }

    override fun onDestroy() {
        presenter.onViewDetached()
        super.onDestroy()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_location_selection, menu)
        val checkDrawable = ContextCompat.getDrawable(this, R.drawable.ic_check_black_24dp).apply {
            OptixViewUtils.tintDrawable(this, ContextCompat.getColor(this@LocationSelectionActivity, R.color.black_secondary_solid))
        }
        menu.findItem(R.id.confirm).apply {
            icon = checkDrawable
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        fun handleConfirm() {
            onSelectionConfirmed()
        }

        fun handleUpClick() {
            onBackPressed()
        }
        // Confirm and Up consume the event; any other item returns false so default handling still
        // runs.
        return when (item?.itemId) {
            R.id.confirm -> {
                handleConfirm()
                true
            }
            android.R.id.home -> {
                handleUpClick()
                true
            }
            else -> false
        }
    }


    override fun showLocationItems(items: List<LocationSelectionLifecycle.VenueLocationItem>) {
        // Set before registering the listener so the first sync does not push the state back into
        // the items; for items [A selected, B not] the box ends unchecked, and an empty list
        // leaves it checked because all() is true on empty.
        selectAllCheckbox.isChecked = items.all { it.selected }
        selectAllCheckbox.setOnCheckedChangeListener(checkedChangeListener)
        // The adapter holds this list itself, and the click handlers change its items in place.
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    override fun showError(e: Throwable) {
        handleErrors(e, ApiErrorDialogButton("OK", {}))
    }


    /**
     * Flips the tapped item and rebinds it; rebinding sets the checkbox, which re-enters
     * onItemViewChecked with the same value, so the state stays consistent.
     */
    private fun onItemViewClicked(itemView: View) {
        val pos = recyclerView.getChildAdapterPosition(itemView)
        val item = adapter.items[pos]
        item.selected = !item.selected
        adapter.notifyItemChanged(pos, ListAdapter.ItemCheckedPayload())
        toggleSelectAll(adapter.items)
    }

    /**
     * Handles a direct tap on the checkbox, which already shows the new state, so no rebind is
     * requested; a view not in any holder is ignored.
     */
    private fun onItemViewChecked(itemView: View, checked: Boolean) {
        val holder = recyclerView.findContainingViewHolder(itemView)
        holder?.let {
            val pos = it.adapterPosition
            val item = adapter.items[pos]
            item.selected = checked
            toggleSelectAll(adapter.items)
        }
    }

    /**
     * Only touches the select-all box when it disagrees with the items; setting isChecked directly
     * would fire checkedChangeListener and overwrite every item.
     */
    private fun toggleSelectAll(items: List<LocationSelectionLifecycle.VenueLocationItem>) {
        val allSelected = items.all { it.selected }
        if (!allSelected && selectAllCheckbox.isChecked) selectAllCheckbox.checkSilent(checkedChangeListener, false)
        else if (allSelected && !selectAllCheckbox.isChecked) selectAllCheckbox.checkSilent(checkedChangeListener, true)
    }

    /**
     * For three items and switchState false, all three become unselected and three positions are
     * rebound.
     */
    private fun toggleAll(switchState: Boolean) {
        adapter.items.forEachIndexed { pos, item ->
            item.selected = switchState
            adapter.notifyItemChanged(pos, ListAdapter.ItemCheckedPayload())
        }
    }

    /**
     * With nothing selected a toast is shown and the screen stays open; otherwise the ids go back
     * under the same key used for preselection.
     */
    private fun onSelectionConfirmed() {
        val ids = ArrayList<Int>()
        adapter.items.filter { it.selected }.forEach { ids.add(it.id) }

        if (ids.isEmpty()) {
            Toast.makeText(this, getString(R.string.Feed_CreatePost_Select_Location_empty), Toast.LENGTH_SHORT).show()
        } else {
            val data = Intent().apply {
                putIntegerArrayListExtra(EXTRA_IDS, ids)
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }


    class ListAdapter(context: Context, var items: List<LocationSelectionLifecycle.VenueLocationItem> = emptyList()) : RecyclerView.Adapter<ListAdapter.Holder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        var itemClickListener: View.OnClickListener? = null
        var itemCheckedListener: CompoundButton.OnCheckedChangeListener? = null

        override fun onBindViewHolder(holder: ListAdapter.Holder, position: Int) {
            // Delegates with empty payloads so full and partial binds do the same work.
            onBindViewHolder(holder, position, mutableListOf())
        }

        /**
         * Payload contents are ignored; both views are always rebound from the item.
         */
        override fun onBindViewHolder(holder: ListAdapter.Holder, position: Int, payloads: List<Any>) {

            items[position].let { item ->
                holder.checkbox?.let { checkbox -> checkbox.isChecked = item.selected }
                holder.titleTextView?.let { textView -> textView.text = item.title }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListAdapter.Holder {
            return inflater.inflate(R.layout.list_item_title_checkbox, parent, false).let {
                Holder(it).apply {
                    itemView.setOnClickListener(itemClickListener)
                    checkbox.setOnCheckedChangeListener(itemCheckedListener)
                }
            }
        }


        /**
         * Marker payload carrying no data; a non-empty payload lets the default item animator
         * reuse the same holder instead of cross-fading.
         */
        class ItemCheckedPayload {}

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
            val titleTextView: TextView = itemView.findViewById(R.id.textView)
        }
    }

    companion object {
        /**
         * Shared key for the preselected ids sent in and the confirmed ids sent back.
         */
        private const val EXTRA_IDS = "selected_location_ids"
        private const val EXTRA_IS_ALL_SELECTED = "allSelected"

        @JvmStatic
        fun getSelectedLocationIds(data: Intent?): IntArray? {
            return data?.getIntegerArrayListExtra(EXTRA_IDS)?.toIntArray()
        }

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, selectedIds: IntArray?, allLocationsSelected: Boolean = false) {
            activity.startActivityForResult(Intent(activity, LocationSelectionActivity::class.java).apply {
                selectedIds?.toList()?.let { item -> putIntegerArrayListExtra(EXTRA_IDS, ArrayList<Int>(item)) }
                putExtra(EXTRA_IS_ALL_SELECTED, allLocationsSelected)
            }, requestCode)
        }
    }
}
