/*
 * Shows a whole section as a single row holding a nested GroupRecyclerView, which receives the
 * delegate's full list of groups on every bind.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.Group

class SectionGroupItemAdapterDelegate(private val context: Context, items: List<Group>) : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val items = items
    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {

        val view = inflater.inflate(R.layout.list_item_homepage_section, parent, false)
        return SectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The cast throws if the holder was not created by this delegate's onCreateViewHolder.
        val viewHolder = holder as SectionViewHolder
        val item = items[position]

        // The nested list always gets every group, not just the one at this position.
        viewHolder.recyclerView.setGroups(items)
        viewHolder.recyclerView.setHasFixedSize(true)
        // The nested list is marked fixed-size and opts out of nested scrolling, so scrolling is
        // handled by the outer list.
        viewHolder.recyclerView.setNestedScrollingEnabled(false)
        // Drop any decorations left over from a previous bind
        while (viewHolder.recyclerView.itemDecorationCount > 0) {
            viewHolder.recyclerView.removeItemDecorationAt(0)
        }

    }

    /**
     * The delegate always reports one row, however many groups it holds.
     */
    override fun itemCount() = 1

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: GroupRecyclerView = itemView.findViewById(R.id.sectionRecyclerView)
    }


}
