/*
 * Wraps a bookable workspace's availability record as a homepage group item with a type.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose
import prilatia.net.optixapp.bookings.model.ResourceAvailability

class WorkspaceItem(@Expose val type: String, @Expose val workspace: ResourceAvailability) : GroupItem() {

}
