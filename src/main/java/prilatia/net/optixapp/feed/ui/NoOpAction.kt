/*
 * A shared function object whose invoke does nothing, for use as a default action.
 */
package prilatia.net.optixapp.feed.ui

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
