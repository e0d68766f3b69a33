package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

/** references to a location */
class CheckinTimelineItem(title: String, timestamp: Int,
                          @Expose val locationName: String
) : TimelineItem(title, timestamp)
