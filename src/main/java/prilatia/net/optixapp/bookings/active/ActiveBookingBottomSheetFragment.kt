/*
 * Shows the user's active bookings in a bottom sheet, built from an ActiveBookings parcel that
 * instance() puts in the fragment arguments. onAttach takes the host context as the Callback.
 * onCreateView inflates and caches the views, and onActivityCreated reads the arguments and picks
 * a single-booking or multi-booking layout. The fragment does not act on taps itself: peek, view,
 * end and extend taps all go to Callback. End and extend are offered only when the authenticated
 * user's id equals the booking's userId, and extend is disabled or hidden when bookedUntilClosed
 * is true.
 */
package prilatia.net.optixapp.bookings.active

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PopupMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.bookedUntilClosed
import prilatia.net.optixapp.dataModels.getEndTimeString
import prilatia.net.optixapp.utilities.getParcelableOrThrow
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.utilities.OptixViewUtils

class ActiveBookingBottomSheetFragment : Fragment() {
    /**
     * Set in onAttach from the host context; every listener calls it with a safe call.
     */
    private var callback: Callback? = null

    private lateinit var spaceListLayout: LinearLayout
    private lateinit var imageView: ImageView
    private lateinit var spinner: ProgressBar
    private lateinit var titleTextView: TextView
    private lateinit var nameTextView: TextView
    private lateinit var bookingTimeTextView: TextView
    private lateinit var viewTextView: TextView
    private lateinit var endTextView: TextView
    private lateinit var extendTextView: TextView

    /**
     * Kept from onCreateView so that setBookingToSpaceList can inflate row views after the sheet
     * is built.
     */
    private lateinit var inflater: LayoutInflater

    /**
     * Host contract through which every action in the sheet leaves this fragment.
     */
    interface Callback {
        fun onPeekLayoutClicked()
        fun onBookingClicked(bookingInfo: BookingInfo, workspace: Workspace?)
        fun onEndBookingClicked(bookingInfo: BookingInfo)
        fun onExtendBookingClicked(bookingInfo: BookingInfo)
    }

    companion object {
        @JvmStatic
        val TAG: String = ActiveBookingBottomSheetFragment::class.java.simpleName

        @JvmStatic
        fun instance(activeBookings: ActiveBookings): ActiveBookingBottomSheetFragment {
            return ActiveBookingBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("activeBookings", activeBookings)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A failed cast is rethrown as IllegalArgumentException, so attaching to a host that does
        // not implement Callback fails at once.
        callback = try {
            context as Callback
        } catch (e: ClassCastException) {
            throw IllegalArgumentException("Parent activity must implement callback interface")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        return inflater.inflate(R.layout.fragment_active_booking, container, false).apply {
            titleTextView = findViewById(R.id.activeBookingTitle)
            nameTextView = findViewById(R.id.wsName)
            bookingTimeTextView = findViewById(R.id.bookingTime)
            imageView = findViewById(R.id.bookingImageView)
            spinner = findViewById(R.id.progressBar)
            spaceListLayout = findViewById(R.id.spaceListLayout)
            findViewById<View>(R.id.peek).setOnClickListener {
                callback?.onPeekLayoutClicked()
            }
            viewTextView = findViewById(R.id.viewBookingButton)
            // The three action buttons get their compound drawables tinted black_secondary;
            // singleBookingLayout may later retint extend to black_quaternary.
            OptixViewUtils.tintTextViewDrawables(findViewById<TextView>(R.id.viewBookingButton), ContextCompat.getColor(context, R.color.black_secondary))
            endTextView = findViewById(R.id.endBookingButton)
            OptixViewUtils.tintTextViewDrawables(findViewById<TextView>(R.id.endBookingButton), ContextCompat.getColor(context, R.color.black_secondary))
            extendTextView = findViewById(R.id.extendBookingButton)
            // Starts enabled because singleBookingLayout can disable it when the booking runs
            // until closing.
            extendTextView.isEnabled = true
            OptixViewUtils.tintTextViewDrawables(findViewById<TextView>(R.id.extendBookingButton), ContextCompat.getColor(context, R.color.black_secondary))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activeBookings = arguments.getParcelableOrThrow<ActiveBookings>("activeBookings")
        // For example, 3 bookings go to the list layout, while a count of 1 or less goes to
        // singleBookingLayout.
        if (activeBookings.numberOfBookings() > 1) {
            multipleBookingLayout(activeBookings)
        } else {
            singleBookingLayout(activeBookings)
        }

        // Collapse bottom sheet if it is hidden
        (activity as? ActiveBookingActivity)?.bottomSheetDelegate?.behaviour?.run {
            // The safe casts make this a no-op when the host is not ActiveBookingActivity or has
            // no behaviour.
            if (state == BottomSheetBehavior.STATE_HIDDEN) (activity as? ActiveBookingActivity)?.collapseBottomSheet()
        }
    }

    private fun singleBookingLayout(activeBookings: ActiveBookings) {
        // May be null, and then the end and extend buttons stay hidden.
        val user = APIAuthService.getAuthenticatedUser(context)
        val bookingInfo = activeBookings.firstBooking()
        val workspace = activeBookings.workspace()

        workspace.imgThumb?.let {
            if (it.isNotEmpty() && it != "null" && (it.startsWith("http://") || it.startsWith("https://"))) {
                imageView.loadCenterCrop(it)
            }
        }

        // Only the booking's owner may end or extend it.
        if (user != null && bookingInfo.userId == user.userId) {
            endTextView.visibility = View.VISIBLE
            extendTextView.visibility = View.VISIBLE
            endTextView.setOnClickListener {
                callback?.onEndBookingClicked(bookingInfo)
            }
            extendTextView.setOnClickListener {
                callback?.onExtendBookingClicked(bookingInfo)
            }
        } else {
            endTextView.visibility = View.GONE
            extendTextView.visibility = View.GONE
        }

        // Shown for every single booking; multipleBookingLayout hides it instead.
        viewTextView.visibility = View.VISIBLE

        viewTextView.setOnClickListener {
            callback?.onBookingClicked(bookingInfo, workspace)
        }

        // The name and time text are set only while the fragment still has a context.
        context?.let {
            nameTextView.text = bookingInfo.wsName
            bookingTimeTextView.text = bookingInfo.getEndTimeString(it, workspace, false)
            // When the booking already runs until the workspace closes, extend is greyed and
            // disabled, so its click listener no longer fires.
            if (bookingInfo.bookedUntilClosed(it, workspace)) {
                OptixViewUtils.tintTextViewDrawables(extendTextView, ContextCompat.getColor(it, R.color.black_quaternary))
                extendTextView.setTextColor(ContextCompat.getColor(it, R.color.black_quaternary))
                extendTextView.isEnabled = false
            }
        }
    }

    private fun multipleBookingLayout(activeBookings: ActiveBookings) {
        val user = APIAuthService.getAuthenticatedUser(context)
        // The title is formatted with the booking count, for example 3.
        titleTextView.text = getString(R.string.active_booking_bottom_panel_multiple_title, activeBookings.numberOfBookings())
        var subtitle = ""
        // Joins the workspace names of the map keys; the last index gets no separator, so names A,
        // B and C give "A, B, C".
        activeBookings.getBookings().keys.toList().forEachIndexed { index, bookingInfo ->
            if (index == activeBookings.getBookings().keys.size - 1) {
                subtitle += bookingInfo.wsName
            } else {
                subtitle += bookingInfo.wsName + ", "
            }
        }
        nameTextView.text = subtitle
        // Cleared because each row below shows its own end time.
        bookingTimeTextView.text = ""

        // Uses the single workspace from activeBookings for the header image, with the same URL
        // checks as the single layout.
        activeBookings.workspace().imgThumb?.let {
            if (it.isNotEmpty() && it != "null" && (it.startsWith("http://") || it.startsWith("https://"))) {
                imageView.loadCenterCrop(it)
            }
        }

        extendTextView.visibility = View.GONE
        endTextView.visibility = View.GONE
        viewTextView.visibility = View.GONE

        spaceListLayout.visibility = View.VISIBLE
        // Clears old rows so that building the layout again does not duplicate them.
        spaceListLayout.removeAllViews()

        activeBookings.getBookings().entries.forEach {
            setBookingToSpaceList(it.key, it.value, user)
        }
    }

    private fun setBookingToSpaceList(bookingInfo: BookingInfo, workspace: Workspace, user: User?) {
        // The row is inflated without attaching so that it takes spaceListLayout's layout params;
        // it is added explicitly at the end.
        val itemView = inflater.inflate(R.layout.list_item_active_booking, spaceListLayout, false)
        itemView.findViewById<TextView>(R.id.titleTextView).text = bookingInfo.wsName
        itemView.findViewById<TextView>(R.id.subtitleTextView).text = bookingInfo.getEndTimeString(itemView.context, workspace, true)
        itemView.setOnClickListener {
            callback?.onBookingClicked(bookingInfo, workspace)
        }

        // The overflow button is shown only on rows the authenticated user owns.
        if (user != null && bookingInfo.userId == user.userId) {
            itemView.findViewById<View>(R.id.buttonMore).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.buttonMore).setOnClickListener {
                showPopupMenu(it, bookingInfo, workspace)
            }
        } else {
            itemView.findViewById<View>(R.id.buttonMore).visibility = View.GONE
        }

        spaceListLayout.addView(itemView)
    }

    private fun showPopupMenu(child: View, info: BookingInfo, ws: Workspace) {
        context?.let { ctx ->
            PopupMenu(ctx, child)
                    .apply {
                        inflate(R.menu.popup_menu_active_booking)
                        // In the list, extend is hidden from the menu rather than disabled as in
                        // the single layout.
                        if (info.bookedUntilClosed(ctx, ws)) {
                            menu.findItem(R.id.extend_booking).isVisible = false
                        }
                        setOnMenuItemClickListener {
                            when (it.itemId) {
                                R.id.end_booking -> callback?.onEndBookingClicked(info)
                                R.id.extend_booking -> callback?.onExtendBookingClicked(info)
                            }

                            // Returns true for every item, including ids that match neither
                            // branch, so every click counts as handled.
                            true
                        }
                        show()
                    }
        }
    }

    /**
     * The lateinit spinner exists only after onCreateView; calling this earlier throws
     * UninitializedPropertyAccessException. INVISIBLE keeps the spinner's layout space when it is
     * hidden.
     */
    fun showSpinner(show: Boolean) {
        with(spinner) {
            visibility = if (show) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
    }
}
