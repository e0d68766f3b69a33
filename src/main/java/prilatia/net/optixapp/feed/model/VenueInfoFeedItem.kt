/*
 * A feed entry with the venue locations and the selected one, which may be null, plus a check-in
 * that starts as null and can be changed later.
 */
package prilatia.net.optixapp.feed.model

import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class VenueInfoFeedItem(
    val venueLocations: List<VenueLocation>,
    val selectedLocation: VenueLocation?,
    var checkIn: CheckIn? = null) : FeedItem()
