/*
 * Wraps a nullable value so callers can test for it, read it as nullable, run a block only when it
 * is non-null, or fail with NoSuchElementException when it is absent.
 */
package prilatia.net.optixapp.utilities

import java.util.NoSuchElementException

class Optional<T> private constructor(private val obj: T?) {

    @Throws(NoSuchElementException::class)
    fun getOrThrow(): T {
        obj?.let {
            return it
        } ?: throw NoSuchElementException("Value is not present.")
    }

    fun get(): T? = obj

    val isPresent: Boolean get() = obj != null

    fun ifPresent(func: (T) -> Unit) {
        obj?.let {
            func(it)
        }
    }

    companion object {
        /**
         * of(null) yields the same absent state as empty().
         */
        @JvmStatic fun <T> of(value: T?) = Optional(value)
        @JvmStatic fun <T> empty() = Optional<T>(null)
    }
}
