/*
 * Date separator in the feed that turns its time in seconds into a relative label.
 */
package prilatia.net.optixapp.feed.model

import android.content.Context

import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.TimeSource

class DateFeedItem(var time: Long) : FeedItem() {
    /**
     * A time of -1 marks a separator that shows no text.
     */
    fun isInvisibleFeed(): Boolean = time == -1L

    fun getDateDifference(context: Context): String = if (isInvisibleFeed()) {
            ""
        } else {
            // Converts both the current time and time from seconds to Int before asking AppUtil
            // for the day difference.
            val dayDifference = AppUtil.daysBetweenDates(context, (TimeSource().currentTimeMillis() / 1000L).toInt(), time.toInt())

            // With a difference of 0 the label is "Today", with 1 "Yesterday", and with 5 a
            // formatted date; a negative difference gives an empty string.
            when {
                dayDifference == 0 -> "Today"
                dayDifference == 1 -> "Yesterday"
                dayDifference > 1 -> AppUtil.dateStringMMMD_YYYY(context, time.toInt())
                else -> ""
            }
            
    }
}
