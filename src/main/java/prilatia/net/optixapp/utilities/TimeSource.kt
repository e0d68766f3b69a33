package prilatia.net.optixapp.utilities

import android.os.SystemClock

/**
 * The clock that time-dependent code reads, so tests can hand in another one.
 */
open class TimeSource {

    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    open fun currentTimeSeconds(): Int = (currentTimeMillis() / 1000L).toInt()

    /**
     * Nanoseconds since boot, the clock of Location.getElapsedRealtimeNanos.
     */
    open fun elapsedNanos(): Long = SystemClock.elapsedRealtimeNanos()
}
