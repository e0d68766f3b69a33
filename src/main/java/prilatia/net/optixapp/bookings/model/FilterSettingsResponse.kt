package prilatia.net.optixapp.bookings.model

import com.google.gson.annotations.Expose

/**
 * The "response" body of G workspaces/filters/.
 */
data class FilterSettingsResponse(@Expose val filters: FilterSettings)
