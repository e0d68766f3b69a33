/*
 * Open base class holding the title and timestamp that timeline item subclasses inherit.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

open class TimelineItem(
        @Expose val title: String,
        @Expose val timestamp: Int
)
