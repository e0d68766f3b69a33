/*
 * Timeline item adding nothing beyond the title and timestamp of TimelineItem.
 */
package prilatia.net.optixapp.user.model

class BasicTimelineKotlin(title: String, timestamp: Int) : TimelineItem(title, timestamp)
