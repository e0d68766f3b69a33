package prilatia.net.optixapp.venue.venueLocation

/**
 * Event that holds only a location id, so two events are equal when their ids match.
 */
data class VenueLocationChangedEvent(val locationId: Int)
