/*
 * Generic base adapter for desk selection rows, with one row per element of the replaceable items
 * list and every row inflated from the same layout. The three listeners are attached once, when a
 * holder is created, so they must be set before the RecyclerView creates holders; a later change
 * to them does not reach holders that already exist. Both bind overloads look up the item by
 * position and hand it to the abstract onBind, which subclasses implement to fill the holder.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R

/**
 * items is a public var, so callers can swap the whole list, but they must notify the adapter
 * afterwards themselves.
 */
abstract class AbsDeskListAdapter<ITEM>(context: Context, var items: List<ITEM> = listOf()) : RecyclerView.Adapter<AbsDeskListAdapter.Holder>() {

    var itemCheckedListener: CompoundButton.OnCheckedChangeListener? = null
    var itemClickListener: View.OnClickListener? = null
    var showMoreCallback: View.OnClickListener? = null

    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Passes null payloads to mark a full bind.
        onBind(holder, item, null)
    }

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        val item = items[position]
        // RecyclerView passes an empty payload list when a full rebind is needed, so onBind can
        // see either null or an empty list for a full bind. The list is copied before it is handed
        // on.
        onBind(holder, item, payloads.toList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.list_item_desk_selection, parent, false)
        return Holder(view).apply {
            itemView.setOnClickListener(itemClickListener)
            checkbox.setOnCheckedChangeListener(itemCheckedListener)
            moreButton.setOnClickListener(showMoreCallback)
        }
    }

    override fun getItemCount()
        = items.size

    abstract fun onBind(holder: Holder?, item: ITEM, payloads: List<Any>?)

    /**
     * Has no fields, so it can be recognised in a payload list only by its type.
     */
    class ItemCheckedPayload

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        val titleTextView: TextView = itemView.findViewById(R.id.textView)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val moreButton: ImageView = itemView.findViewById(R.id.buttonMore)
    }

}
