/*
 * A bottom sheet that offers to switch to one venue location passed in through its arguments.
 * newInstance stores the location as a Parcelable, and onCreateView reads it back, caps the
 * animation and wires the two buttons. Cancel records a check time through PersistenceUtil and
 * closes the sheet. Done asks HomeActivity to switch to the location's venue and location ids.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.airbnb.lottie.LottieAnimationView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.widgets.ScrollableBottomFragment

/**
 * Bottom fragment offering to switch to the given venue location.
 */
class WrongLocationBottomFragment: ScrollableBottomFragment() {

    private var venueLocation: VenueLocation? = null
    private lateinit var animatedImageView: LottieAnimationView
    private lateinit var cancelButton: Button
    private lateinit var doneButton: Button

    companion object {
        private const val KEY_VENUE_LOCATION = "venue_location"

        @JvmStatic
        fun newInstance(venueLocation: VenueLocation): WrongLocationBottomFragment {
            val args = Bundle()
            // Keeping the location in the arguments bundle makes it readable again in
            // onCreateView, also after the fragment is recreated.
            args.putParcelable(KEY_VENUE_LOCATION, venueLocation)
            val fragment = WrongLocationBottomFragment()
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        venueLocation = arguments?.getParcelable(KEY_VENUE_LOCATION)
        val view = inflater.inflate(R.layout.fragment_wrong_location, container, false)

        animatedImageView = view.findViewById(R.id.animatedImageView)!!
        // Capping progress at 0.5 makes the animation play only its first half.
        animatedImageView.setMaxProgress(0.5f)

        cancelButton = view.findViewById(R.id.cancelButton)!!
        cancelButton.setOnClickListener {
            // Only cancel saves this check time, and done does not.
            PersistenceUtil.setWrongLocationSwitcherCheckTime(context)
            dismiss()
        }
        doneButton = view.findViewById(R.id.doneButton)!!
        doneButton.setOnClickListener { doneButtonPressed() }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun doneButtonPressed() {
        val activity = activity

        // Nothing happens unless the host is HomeActivity and a location was given. The sheet is
        // dismissed before the switch is requested.
        if (activity is HomeActivity) {
            venueLocation?.let {
                dismiss()
                activity.switchVenueLocation(it.venueId, it.locationId, true)
            }
        }
    }
}
