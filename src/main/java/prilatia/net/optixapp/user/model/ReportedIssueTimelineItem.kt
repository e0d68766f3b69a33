/*
 * Models a reported issue on the timeline, with an optional image, a wsId and an optional wsTitle
 * on top of the inherited fields.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

import prilatia.net.optixapp.dataModels.Image

class ReportedIssueTimelineItem(
        title: String,
        timestamp: Int,
        @Expose val image: Image?,
        @Expose val wsId: Int,
        @Expose val wsTitle: String?
) : TimelineItem(title, timestamp)
