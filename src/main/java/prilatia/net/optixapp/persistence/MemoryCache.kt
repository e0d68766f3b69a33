/*
 * Holds up to 100 entries in an LRU map keyed by string; get emits the stored value through a
 * Maybe, which completes empty when the key is absent.
 */
package prilatia.net.optixapp.persistence

import android.util.LruCache
import io.reactivex.Maybe
import prilatia.net.optixapp.utilities.Optional

class MemoryCache{

  abstract class TimelyObject(private val timestamp: Long) {
    /**
     * Strict less-than: an object stamped at 1000 with timeout 500 is already stale at now 1500.
     */
    fun isValid(now: Long, timeout: Long): Boolean = ((now - timestamp) < timeout)
  }

  private val cache = LruCache<String, Optional<Any>>(100)

  fun put(key: String, value: Any?) {
    cache.put(key, Optional.of(value))
  }

  fun <T> get(key: String): Maybe<T> = Maybe.just(key)
      .map { cache[it] ?: Optional.empty() }
      .filter { it.isPresent }
      .map { it.getOrThrow() as T }
      .onErrorResumeNext(Maybe.never<T>())

  fun invalidate() = cache.evictAll()

  fun remove(key: String) {
    cache.remove(key)
  }
}
