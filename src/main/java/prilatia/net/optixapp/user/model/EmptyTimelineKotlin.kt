/*
 * Timeline item with an empty title and a zero timestamp.
 */
package prilatia.net.optixapp.user.model

class EmptyTimelineKotlin : TimelineItem("", 0)
