/*
 * Wraps a no-argument lambda in a function object whose invoke just calls it.
 */
package prilatia.net.optixapp.feed.ui

class AnimateViewWrapper(private val func : () -> Unit) : () -> Unit {
    override fun invoke() {
        func()
    }
}
