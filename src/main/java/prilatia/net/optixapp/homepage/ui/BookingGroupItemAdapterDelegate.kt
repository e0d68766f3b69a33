/*
 * Fills the booking rows of a group list. For each position it sets the title, description and
 * time text, and it rebuilds the attendee avatar strip. A row takes one of two styles. Bookings
 * the current user was not invited to, or that the user owns, show the workspace image with white
 * text. Pending invitations hide the image and use dark text, and they show a respond button that
 * opens the booking. Tapping any row passes its item to the optional click listener.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.homepage.model.BookingItem
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

internal class BookingGroupItemAdapterDelegate(
  val context: Context,

  private val items: List<BookingItem>,
  val clickListener : GroupItemRecyclerView.GroupItemClickListener?) :
  GroupItemRecyclerView.GroupAdapterDelegate() {

  /**
   * Created once from the context and reused to inflate every row this delegate creates.
   */
  private val inflater = LayoutInflater.from(context)

  override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
    val view = inflater.inflate(R.layout.list_item_homepage_booking, parent, false)

    return BookingViewHolder(view)
  }

  /**
   * Payloads are ignored, so every bind redraws the whole row from the item at this position.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
    val vh = holder as BookingViewHolder
    val i = position;
    val item = items[i]

    val booking = item.booking

    vh.nameText.text = booking.wsName

    vh.descText.text = booking.bookingTitle

    vh.labelText.text = booking.getBookingTimeString(context)

    // Holders are recycled, so the avatar container is emptied first; otherwise a previous
    // booking's avatars would stay next to the new ones.
    vh.userListLayout.removeAllViews()
    vh.userListLayout.addView(InitialAvatarImage.getUserAvatarListLayout(context, booking, 0f, 40f, 8f, 0f))

    val userId = APIAuthService.getUserId(context)
    // The respond style needs both conditions: the booking is an invitation, and its userId
    // differs from the signed-in user's id. For example, invited = true with userId equal to the
    // current id still takes the image style.
    if(!item.booking.invited || item.booking.userId == userId) {
      vh.respondButton.visibility = View.GONE

      // A recycled holder may still carry a respond listener bound to an earlier item, so it is
      // cleared here.
      vh.respondButton.setOnClickListener(null)

      val mainImageUrl = booking.wsImageUrl

      if(mainImageUrl != null && !mainImageUrl.isNullOrEmpty() && mainImageUrl != "null" &&
        (mainImageUrl.startsWith("http://") || mainImageUrl.startsWith("https://"))) {
        vh.mainImage.loadCenterCrop(mainImageUrl)
      } else {
        vh.mainImage.setImageBitmap(null)
      }
      vh.backDrop.visibility = View.VISIBLE

      // Text colours are set in both branches because a recycled holder keeps whatever colours its
      // last bind gave it.
      vh.nameText.setTextColor(ContextCompat.getColor(context, R.color.white))
      vh.descText.setTextColor(ContextCompat.getColor(context, R.color.white))
      vh.labelText.setTextColor(ContextCompat.getColor(context, R.color.white))
    } else {
      vh.respondButton.visibility = View.VISIBLE
      vh.respondButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          OptixNavUtils.Bookings.showBooking(context, item.booking, item.booking.bookingType)
        }
      })

      vh.mainImage.setImageBitmap(null)
      vh.backDrop.visibility = View.GONE

      vh.nameText.setTextColor(ContextCompat.getColor(context, R.color.black))
      vh.descText.setTextColor(ContextCompat.getColor(context, R.color.black))
      vh.labelText.setTextColor(ContextCompat.getColor(context, R.color.black_secondary))
    }

    // Reassigned on each bind so the listener captures this row's item; with a null clickListener
    // a tap does nothing.
    vh.itemView.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        clickListener?.onGroupItemClicked(item)
      }
    })
  }

  override fun itemCount(): Int = items.size

  /**
   * Looks up the row's views once, when the holder is created, so binds do not search the view
   * tree again.
   */
  class BookingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameText = itemView.findTextView(R.id.titleTextView)
    val descText = itemView.findTextView(R.id.descTextView)
    val labelText = itemView.findTextView(R.id.labelTextView)
    val mainImage = itemView.findViewById<ImageView>(R.id.backdropImageView)
    val backDrop = itemView.findViewById<View>(R.id.backDrop)
    val userListLayout = itemView.findViewById<RelativeLayout>(R.id.userListLayout)
    val respondButton = itemView.findViewById<View>(R.id.respondButton)
  }
}
