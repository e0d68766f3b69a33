/*
 * Holds one list row whose content sits in a FlexboxLayout, found once when the holder is created.
 */
package prilatia.net.optixapp.connect.directory

import android.support.v7.widget.RecyclerView
import android.view.View

import com.google.android.flexbox.FlexboxLayout

import prilatia.net.optixapp.R

class FlexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val flexboxLayout: FlexboxLayout

    init {
        flexboxLayout = itemView.findViewById(R.id.flexboxLayout)
    }
}
