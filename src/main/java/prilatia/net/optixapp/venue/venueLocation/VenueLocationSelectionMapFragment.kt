/*
 * Shows every venue location as a Mapbox marker, with the location name as title and its venue
 * name as snippet, and passes the location of a tapped info window to the view model. Mapbox is
 * initialised before inflation, and each fragment lifecycle call is forwarded to the MapView.
 * showVenueLocations waits for the map asynchronously, replaces all markers, and records in
 * markerLocations which location each marker stands for; the info window listener looks locations
 * up there. The view model is created in onActivityCreated and detached in onDestroy, and
 * refreshing and the final selection go to the host activity when it is a
 * VenueLocationSelectionActivity.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.venue.VenueRepository

/**
 * The map view of the venue location selection: a marker per location. Tapping a marker's info
 * window selects its location.
 */
class VenueLocationSelectionMapFragment : Fragment(), VenueLocationSelectionLifecycle.View {

    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var userRepository: UserRepository

    private lateinit var mapView: MapView
    private lateinit var viewModel: VenueLocationSelectionLifecycle.ViewModel
    /**
     * Filled only inside the map callback and cleared together with the markers, so it never holds
     * markers from an earlier list.
     */
    private val markerLocations = HashMap<Marker, VenueLocation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(activity as Context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Mapbox has to be initialised before the layout inflates the MapView.
        Mapbox.getInstance(inflater.context.applicationContext, getString(R.string.mapbox_api_key))
        val view = inflater.inflate(R.layout.fragment_venue_location_selection_map, container, false)
        mapView = view.findViewById(R.id.mapView)!!
        // Passing the saved bundle lets the MapView restore what it wrote in onSaveInstanceState.
        mapView.onCreate(savedInstanceState)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = VenueLocationSelectionViewModel(venueRepository, userRepository)
        viewModel.onViewAttached(this)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The MapView belongs to the view hierarchy, so it is destroyed with the view, while the
        // view model lives on until onDestroy.
        mapView.onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        (activity as? VenueLocationSelectionActivity)?.showRefreshing(refreshing, animation)
    }

    override fun showVenueLocations(items: List<VenueLocationSelectionViewModel.NetworkItem>) {
        // getMapAsync hands over the map once it is ready, which may be after this method returns,
        // so all marker work happens in the callback.
        mapView.getMapAsync { map ->
            map.clear()
            markerLocations.clear()
            val positions = arrayListOf<LatLng>()
            items.forEach { item ->
                item.venueLocations.forEach { location ->
                    val position = LatLng(location.latitude, location.longitude)
                    positions.add(position)
                    val marker = map.addMarker(MarkerOptions()
                            .position(position)
                            .title(location.name)
                            .snippet(item.venue.name))
                    markerLocations[marker] = location
                }
            }
            // Set after the markers exist; a marker not found in markerLocations is ignored.
            map.setOnInfoWindowClickListener { marker ->
                markerLocations[marker]?.let { viewModel.selectedVenueLocation(it.venueId, it.locationId) }
                true
            }
            when {
                // Frames the camera on the markers. Two or more positions are fitted to their
                // bounds with MAP_PADDING around them. Exactly one is centred at LOCATION_ZOOM,
                // since a single point has no extent to fit. With none, the camera stays where it
                // was.
                positions.size > 1 -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds.Builder().includes(positions).build(), MAP_PADDING))
                positions.size == 1 -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(positions[0], LOCATION_ZOOM))
            }
        }
    }

    override fun locationSelected(venueId: Int, locationId: Int) {
        (activity as? VenueLocationSelectionActivity)?.locationSelected(venueId, locationId)
    }

    override fun showError(code: Int, message: String, detail: String?) {
        Toast.makeText(context, message + " " + (detail ?: ""), Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val MAP_PADDING = 100
        private const val LOCATION_ZOOM = 14.0
    }
}
