/*
 * Timeline entry for a booking, adding its id, time span and invitees to the title and timestamp.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * JSON keys "checkin" and "checkout" map to startTimestamp and endTimestamp; invitees may be null,
 * not just empty.
 */
class BookingTimelineItem(title: String, timestamp: Int,
                          @Expose val bookingId: Int,
                          @SerializedName("checkin") @Expose
                                val startTimestamp: Int,
                          @SerializedName("checkout") @Expose
                                val endTimestamp: Int,
                          @Expose val invitees: List<BookingTimelineItemInvitee>?
) : TimelineItem(title, timestamp)
