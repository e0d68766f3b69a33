package prilatia.net.optixapp.bookings.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import prilatia.net.optixapp.dataModels.Amenity

/**
 * The values a location offers to filter its workspaces by: the capacities of its rooms, the group
 * sizes of its desks, the hourly prices and the amenities. The filter sheets build their pickers
 * from these.
 */
class FilterSettings(
        @Expose val capacity: List<Int> = emptyList(),
        @Expose @SerializedName("group_capacity") val groupCapacity: List<Int> = emptyList(),
        @Expose @SerializedName("price_hour") val priceHour: List<Double> = emptyList(),
        @Expose val amenities: List<Amenity> = emptyList()) {

    constructor(other: FilterSettings) : this(ArrayList(other.capacity), ArrayList(other.groupCapacity),
            ArrayList(other.priceHour), ArrayList(other.amenities))
}
