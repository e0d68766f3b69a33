/*
 * Filters the desk selection adapter's items by title, keeping in originals the unfiltered list
 * taken from the adapter at construction. performFiltering keeps items whose availability title
 * contains the constraint, ignoring case. publishResults writes the result into adapter.items and
 * redraws the list. After the adapter gets new data, resetState must be called, or later filtering
 * searches the old originals.
 */
package prilatia.net.optixapp.bookings.desk

import android.widget.Filter
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem

class DeskListFilter(private val adapter: MultiDeskSelectionActivity.DeskSelectionAdapter) {

    private var originals = adapter.items

    val filter: FilterImpl
        get() = FilterImpl()

    fun resetState() {
        originals = adapter.items
    }

    fun originals(): List<AvailableResourceListItem> = originals

    inner class FilterImpl : Filter() {

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // An empty constraint produces null values, which falls back to originals and restores
            // the full list.
            adapter.items = (results?.values as List<AvailableResourceListItem>?) ?: originals
            adapter.notifyDataSetChanged()
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val charString = constraint.toString()
            return FilterResults().apply {
                if (charString.isEmpty()) {
                    values = null
                } else {
                    values =
                        originals.filter { item -> item.availability.title?.lowercase()?.contains(charString.lowercase()) ?: false }
                }
            }
        }

    }

}
