package prilatia.net.optixapp.bookings.filter

import prilatia.net.optixapp.widgets.ScrollableBottomFragment

/**
 * Abstract class used for fragments that can be used to filter bookings.
 *
 */
abstract class BookingFilterFragment : ScrollableBottomFragment(),
    BookingFilterLifecycle.View {
}
