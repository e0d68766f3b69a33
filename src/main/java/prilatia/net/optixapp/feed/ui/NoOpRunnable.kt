package prilatia.net.optixapp.feed.ui

/**
 * A default implementation of the [Runnable] interface.
 */
object NoOpRunnable : Runnable {
    /**
     * Empty body, so one shared object serves every caller.
     */
    override fun run() {}
}
