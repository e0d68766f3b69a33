/*
 * Shows a dialog listing ways to extend an active booking and hands the tapped option back to the
 * host activity. Each row shows the new end time and any extra cost. The view model is built from
 * the injected repository and restored from saved state or arguments in onCreate. It is given this
 * fragment as its view only between onResume and onPause, and it pushes new option lists that
 * replace the adapter's rows. A tap dismisses the dialog and calls onUpdateReturn with the active
 * booking and the chosen option.
 */
package prilatia.net.optixapp.bookings.active

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.CircularRoundedProgressBar
import prilatia.net.optixapp.widgets.pulseLoader.PulseLoaderLayout

class ExtendBookingDialogFragment : DialogFragment(), ExtendBookingDialogLifecycle.View {

  /**
   * Host activity, set in onAttach and cleared in onDetach. It stays null when the context is not
   * an Activity, and then taps are dropped.
   */
  private var dialogInterface: ExtendBookingDialogInterface? = null

  @Inject
  internal lateinit var bookingsRepository: BookingsRepository

  @Inject
  internal lateinit var app: PrilatiaApplication

  /**
   * Lazy so that it is built only after onAttach has injected bookingsRepository; reading it
   * earlier would throw on the unset lateinit.
   */
  private val viewModel: ExtendBookingDialogViewModel by lazy {
    ExtendBookingDialogViewModel(bookingsRepository)
  }

  interface ExtendBookingDialogInterface {
    fun onUpdateReturn(info: BookingInfo, extendedBookingCostInfo: ExtendedBookingCostInfo)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // After recreation the saved bundle wins; otherwise the view model gets the arguments from
    // newInstance.
    viewModel.restoreState(savedInstanceState ?: arguments)
  }

  override fun onAttach(context: Context?) {
    if (context is Activity) {
      // The cast throws ClassCastException if the activity does not implement
      // ExtendBookingDialogInterface.
      dialogInterface = context as ExtendBookingDialogInterface?
    }
    // Injection must come before anything reads viewModel, because the lazy initializer needs
    // bookingsRepository.
    PrilatiaApplication.appComponent(context).inject(this)
    super.onAttach(context)
  }

  override fun onDetach() {
    dialogInterface = null
    super.onDetach()
  }

  override fun onResume() {
    super.onResume()
    // Paired with onViewDetached in onPause, so the view model holds this view only while the
    // fragment is resumed.
    viewModel.onViewAttached(this)
  }

  override fun onPause() {
    super.onPause()
    viewModel.onViewDetached()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    viewModel.saveState(outState)
  }

  private lateinit var adapter: ExtendBookingAdapter

  private lateinit var recyclerView: RecyclerView

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_extend_booking_dialog, container, false)
    val context = view.context
    // The adapter starts from the view model's current list, so rows appear at once after
    // recreation.
    adapter = ExtendBookingAdapter(context, viewModel.activeBookingInfo)
    adapter.infoList = viewModel.bookingCostInfoList
    recyclerView = view.findViewById<View>(R.id.extend_booking_list_layout) as RecyclerView
    recyclerView.layoutManager = LinearLayoutManager(activity)
    recyclerView.adapter = adapter
    return view
  }

  /**
   * The error itself is not displayed; only the list passed with it replaces the rows.
   */
  override fun showValidationError(e: Throwable, infos: List<ExtendedBookingCostInfo>) {
    adapter.infoList = infos
  }

  override fun showExtendingBookingOptions(infos: List<ExtendedBookingCostInfo>) {
    adapter.infoList = infos
  }

  internal inner class ExtendBookingAdapter(private val mContext: Context, private val activeBookingInfo: BookingInfo) : RecyclerView.Adapter<ExtendBookingAdapter.BookingCostInfoViewHolder>() {
    private val inflater: LayoutInflater
    private val TWO_LINE = 0
    private val ONE_LINE = 1
    private val LOADING = 2
    
    inner class BookingCostInfoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
      val progressBar: CircularRoundedProgressBar
      val textLoaderView: PulseLoaderLayout?
      val titleTextView: TextView?
      val subTitleTextView: TextView?

      init {
        progressBar = itemView.findViewById(R.id.progressCircleView) as CircularRoundedProgressBar
        textLoaderView = itemView.findViewById(R.id.textLoaderView) as PulseLoaderLayout?
        titleTextView = itemView.findViewById(R.id.titleTextView) as TextView?
        subTitleTextView = itemView.findViewById(R.id.subtitleTextView) as TextView?
        itemView.setOnClickListener {
          // Skips taps on a row that has no adapter position, such as one being rebound after
          // notifyDataSetChanged.
          if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
          updateBooking(infoList[adapterPosition])
        }
      }
    }

    /**
     * Every assignment redraws all rows through notifyDataSetChanged.
     */
    internal var infoList: List<ExtendedBookingCostInfo> = ArrayList()
      set(infoList) {
        field = infoList
        notifyDataSetChanged()
      }

    init {
      this.inflater = LayoutInflater.from(mContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingCostInfoViewHolder {
      val holder: BookingCostInfoViewHolder

      if (viewType == TWO_LINE) {
        val view = inflater.inflate(R.layout.list_item_w_circle_title_subtitle, parent, false)
        holder = BookingCostInfoViewHolder(view)
      } else if (viewType == ONE_LINE) {
        val view = inflater.inflate(R.layout.list_item_w_circle_title, parent, false)
        holder = BookingCostInfoViewHolder(view)
      } else if (viewType == LOADING) {
        val view = inflater.inflate(R.layout.list_item_w_circle_loading_title_subtitle, parent, false)
        holder = BookingCostInfoViewHolder(view)
      } else {
        // Not reached through getItemViewType, which returns only the three row constants.
        throw IllegalArgumentException("Unknown view type")
      }

      return holder
    }

    override fun onBindViewHolder(holder: BookingCostInfoViewHolder, position: Int) {
      val costInfo = infoList[position]

      holder.progressBar?.setPrimaryProgressColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
      holder.progressBar?.setText(costInfo.extendedMinutes.toString())
      // Progress is the share of an hour: 15 minutes gives 15/60*100 = 25, 30 gives 50, and 60
      // gives 100.
      holder.progressBar?.setProgress((costInfo.extendedMinutes.toFloat() / 60 * 100).toInt())

      val viewType = getItemViewType(position)
      if (viewType == TWO_LINE) {
        val venueLocation = VenueLocation.getLocationFromWorkspaceId(costInfo.bookingCost.workspaceId)
        val venueTimeZone = AppUtil.getVenueTimezone(mContext, venueLocation)
        val checkInTimeMinutes = AppUtil.getDayMinutes(mContext, costInfo.bookingCost.checkinTimestamp, venueTimeZone)

        // End time in minutes of the day is the check-in time in the venue's zone plus the
        // duration. For example, 540 (9:00) plus 90 gives 630.
        val checkoutTimeMinutes = checkInTimeMinutes +
            costInfo.bookingCost.durationAs(TimeUnit.MINUTES).toInt()

        val checkoutTimeStr = "Until " + AppUtil.timeString(mContext, checkoutTimeMinutes)

        var costTotal = mContext.getString(R.string.extend_booking_no_cost)

        // Starts from the full cost of the extended booking. If the active booking cost 20 and the
        // extension totals 30, the row shows 10 extra. A total below the active cost is shown
        // unchanged.
        var total = costInfo.bookingCost.total

        // Show only the extra cost on top of the active booking
        if (total >= activeBookingInfo.costTotal) {
          total -= activeBookingInfo.costTotal
        }

        // A zero result keeps the no-cost string. When no venue is loaded, "$" is used as the
        // currency symbol.
        if (total > 0) {
          costTotal = AppUtil.formatCurrency(APIVenueService.venue?.currencySymbol ?: "$", total) +
              " extra"
        }

        holder.titleTextView?.text = checkoutTimeStr
        holder.titleTextView?.setTextColor(ContextCompat.getColor(mContext, R.color.black_primary))
        holder.subTitleTextView?.text = costTotal

        holder.itemView.isEnabled = true
      } else if (viewType == ONE_LINE) {

        // One-line rows come from loaded items that have no cost or a zero total. With no cost
        // they are greyed and disabled; otherwise they show only the end time.
        if (costInfo.bookingCost == null) {
          holder.titleTextView?.text = mContext.getString(R.string.extend_booking_not_available)
          holder.titleTextView?.setTextColor(ContextCompat.getColor(mContext, R.color.black_quaternary))
          holder.itemView.isEnabled = false
        } else {
          val venueLocation = VenueLocation.getLocationFromWorkspaceId(costInfo.bookingCost.workspaceId)
          val venueTimeZone = AppUtil.getVenueTimezone(mContext, venueLocation)
          val checkInTimeMinutes = AppUtil.getDayMinutes(mContext, costInfo.bookingCost.checkinTimestamp, venueTimeZone)

          val checkoutTimeMinutes = checkInTimeMinutes + costInfo.bookingCost.durationAs(TimeUnit.MINUTES).toInt()

          val checkoutTimeStr = "Until " + AppUtil.timeString(mContext, checkoutTimeMinutes)

          holder.titleTextView?.text = checkoutTimeStr
          holder.titleTextView?.setTextColor(ContextCompat.getColor(mContext, R.color.black_primary))
          holder.itemView.isEnabled = true
        }

      } else if (viewType == LOADING) {
        // Loading rows stay disabled, so they cannot be chosen before their cost arrives.
        holder.textLoaderView?.startRefreshing()
        holder.itemView.isEnabled = false
      }
    }

    override fun getItemCount(): Int {
      return infoList.size
    }

    override fun getItemViewType(position: Int): Int {
      // Loading is checked first, so an unloaded item never reaches the cost branches.
      return if (!infoList[position].loaded) {
        LOADING
      } else if (infoList[position].bookingCost != null &&
          infoList[position].bookingCost.total != 0f) {
        TWO_LINE
      } else {
        ONE_LINE
      }
    }
  }

  companion object {
    /**
     * Extension lengths in minutes, exposed to Java as static fields.
     */
    @JvmField
    var EXTEND_BOOKING_FIFTEEN_MINUTE = 15
    @JvmField
    var EXTEND_BOOKING_THIRTY_MINUTE = 30
    @JvmField
    var EXTEND_BOOKING_SIXTY_MINUTE = 60

    @JvmStatic
    fun newInstance(bookingInfo: BookingInfo, fragmentId: Int):
        ExtendBookingDialogFragment {
      val f = ExtendBookingDialogFragment()

      val args = Bundle()
      // onCreate passes this bundle to restoreState when there is no saved state.
      args.putParcelable("bookingInfo", bookingInfo)
      args.putInt("fragmentId", fragmentId)
      f.arguments = args

      return f
    }
  }

  private fun updateBooking(extendedBookingCostInfo: ExtendedBookingCostInfo) {
    // The dialog is dismissed before the host is told of the choice.
    dialog.dismiss()
    if (dialogInterface != null) {
      dialogInterface!!.onUpdateReturn(
          viewModel.activeBookingInfo,
          extendedBookingCostInfo)
    }
  }

}
