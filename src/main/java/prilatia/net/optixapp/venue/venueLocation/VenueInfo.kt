package prilatia.net.optixapp.venue.venueLocation

import prilatia.net.optixapp.dataModels.Venue

/**
 * Pairs an optional venue with its list of locations.
 */
class VenueInfo(
    var venues: Venue? = null,
    val locations: List<VenueLocation>
)
