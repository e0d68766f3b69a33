/*
 * Gson model of a booking invitee; only userId must be given, and the other fields default to
 * empty strings.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

class BookingTimelineItemInvitee(@Expose val userId: String,
                                 @Expose val thumbnail: String = "",
                                 @Expose val name: String = "",
                                 @Expose val surname: String = "")
