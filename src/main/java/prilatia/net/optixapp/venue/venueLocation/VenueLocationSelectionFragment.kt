/*
 * Shows venue locations as a flat list in which each venue section row is followed by its location
 * rows, and passes a tapped location to the view model. Repositories are injected in onCreate, and
 * the RecyclerView and its NetworkAdapter are set up in onCreateView. The view model is created
 * and attached in onActivityCreated, then detached in onDestroy. The view model drives the
 * fragment through the View callbacks: location lists go into the adapter, while refreshing and
 * the final selection go to the host activity when it is a VenueLocationSelectionActivity and are
 * dropped otherwise.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.venue.VenueRepository

/**
 * The list view of the venue location selection: the locations grouped under their venue, filtered
 * by the activity's search field. Tapping a location selects it.
 */
class VenueLocationSelectionFragment : Fragment(), VenueLocationSelectionLifecycle.View {

    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var userRepository: UserRepository

    lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: VenueLocationSelectionLifecycle.ViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(activity as Context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_venue_location_selection, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The callback reads viewModel when a row is tapped, not now, so it works even though the
        // view model is only created later, in onActivityCreated.
        recyclerView.adapter = NetworkAdapter { venueId, locationId ->
            viewModel.selectedVenueLocation(venueId, locationId)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each onActivityCreated builds a new view model from the injected repositories and
        // attaches this fragment to it as its view.
        viewModel = VenueLocationSelectionViewModel(venueRepository, userRepository)
        viewModel.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        (activity as? VenueLocationSelectionActivity)?.showRefreshing(refreshing, animation)
    }

    override fun showVenueLocations(items: List<VenueLocationSelectionViewModel.NetworkItem>) {
        (recyclerView.adapter as NetworkAdapter).setItems(items)
    }

    override fun locationSelected(venueId: Int, locationId: Int) {
        (activity as? VenueLocationSelectionActivity)?.locationSelected(venueId, locationId)
    }

    override fun showError(code: Int, message: String, detail: String?) {
        // With no detail the toast still ends in a space: "Failed" becomes "Failed ".
        Toast.makeText(context, message + " " + (detail ?: ""), Toast.LENGTH_LONG).show()
    }

    /**
     * One section row per venue followed by a row per location. The search filter keeps the
     * locations whose name, address or city contains the text, and the venues that still have one.
     */
    class NetworkAdapter(private val onLocationClicked: (venueId: Int, locationId: Int) -> Unit)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * items holds what the view model sent, rows holds the flattened and filtered list the
         * RecyclerView shows, and filter is the trimmed, lower-cased search text.
         */
        private var items: List<VenueLocationSelectionViewModel.NetworkItem> = emptyList()
        private var rows: List<Any> = emptyList()
        private var filter = ""

        fun setItems(items: List<VenueLocationSelectionViewModel.NetworkItem>) {
            this.items = items
            buildRows()
        }

        fun searchFilter(text: String) {
            // Trims and lower-cases once here so matches() can compare directly: "  Lon " becomes
            // "lon".
            filter = text.trim().lowercase()
            buildRows()
        }

        /**
         * Rebuilds rows from items and the current filter, so setItems and searchFilter give the
         * same result in either order. A venue whose locations all fail the filter gets no section
         * row, and so does a venue with no locations even when the filter is empty. Example: venue
         * A with x and y, venue B with z, and only y matching gives rows [A, y].
         */
        private fun buildRows() {
            val newRows = arrayListOf<Any>()
            items.forEach { item ->
                val locations = item.venueLocations.filter { matches(it) }
                if (locations.isNotEmpty()) {
                    newRows.add(item)
                    newRows.addAll(locations)
                }
            }
            rows = newRows
            notifyDataSetChanged()
        }

        /**
         * A null field is skipped by the ?. calls and counts as no match; lowercase() uses the
         * invariant locale, like searchFilter.
         */
        private fun matches(location: VenueLocation): Boolean =
                filter.isEmpty() || listOf(location.name, location.address, location.city)
                        .any { it?.lowercase()?.contains(filter) == true }

        override fun getItemCount(): Int = rows.size

        /**
         * Any row that is not a VenueLocation is treated as a venue section.
         */
        override fun getItemViewType(position: Int): Int =
                if (rows[position] is VenueLocation) TYPE_LOCATION else TYPE_VENUE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_LOCATION)
                LocationViewHolder(inflater.inflate(R.layout.list_item_w_icon_title_subtitle_subtitle, parent, false))
            else
                VenueViewHolder(inflater.inflate(R.layout.list_section_w_title, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            // Both the holder and row types are checked, so a mismatch binds nothing instead of
            // throwing. The click listener is set on every bind, so a recycled row reports the
            // location it shows now.
            if (holder is LocationViewHolder && row is VenueLocation) {
                holder.title.text = row.name
                holder.subtitle.text = row.address
                holder.secondSubtitle.text = row.city
                holder.icon.setImageResource(R.drawable.ic_pin)
                holder.itemView.setOnClickListener { onLocationClicked(row.venueId, row.locationId) }
            } else if (holder is VenueViewHolder && row is VenueLocationSelectionViewModel.NetworkItem) {
                holder.title.text = row.venue.name
            }
        }

        private class VenueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.titleTextView)!!
        }

        private class LocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.iconImageView)!!
            val title: TextView = view.findViewById(R.id.titleTextView)!!
            val subtitle: TextView = view.findViewById(R.id.subtitleTextView)!!
            val secondSubtitle: TextView = view.findViewById(R.id.secondSubtitleTextView)!!
        }

        companion object {
            private const val TYPE_VENUE = 0
            private const val TYPE_LOCATION = 1
        }
    }
}
