/*
 * Caches a directory row's avatar, content, title and subtitle views, finding each by id once when
 * the holder is created.
 */
package prilatia.net.optixapp.connect.directory

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.widgets.CircleImageView

class MembersViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Every lookup runs at construction, so the inflated layout must contain all four ids.
     */
    val avatarImageView: CircleImageView = itemView.findViewById(R.id.avatarImageView)
    val contentLayout: ViewGroup = itemView.findViewById(R.id.contentLayout)
    val subtitleTextView: TextView = itemView.findViewById(R.id.subtitleTextView)
    val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
}
