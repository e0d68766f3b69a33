/*
 * Gives a group list one footer row, inflated from the footer layout; binding changes nothing, and
 * the class is open for subclassing.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R

internal open class FooterGroupItemAdapterDelegate(context: Context) : GroupItemRecyclerView.GroupAdapterDelegate() {
  private val inflater = LayoutInflater.from(context)

  override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
    val view = inflater.inflate(R.layout.list_item_homepage_footer, parent, false)

    return FooterViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
    val vh = holder as FooterViewHolder

  }

  /**
   * Fixed at one, so a group using this delegate shows exactly one row.
   */
  override fun itemCount(): Int = 1

  class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


  }
}
