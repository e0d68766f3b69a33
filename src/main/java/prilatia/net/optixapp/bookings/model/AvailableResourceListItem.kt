/*
 * Wraps one resource availability with selection and favorite flags that can be toggled in place.
 */
package prilatia.net.optixapp.bookings.model

data class AvailableResourceListItem(val availability: ResourceAvailability,
                                     var selected: Boolean = false,
                                     var isFavorite: Boolean = false)
