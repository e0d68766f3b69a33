package prilatia.net.optixapp.persistence

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jakewharton.disklrucache.DiskLruCache
import prilatia.net.optixapp.utilities.Optional
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * Stores objects as Gson JSON in a DiskLruCache under a "lrucache" subdirectory. Every failure
 * becomes false or an empty Optional instead of an exception.
 */
class DiskCache(directory: File) {

  companion object {
    const val CACHE_SIZE = 20L * 1024L * 1024L
  }

  private val gson = Gson()

  /**
   * If opening fails, cache stays null, and every later put or get reports failure.
   */
  private val cache = try {
    val subdirectory = File(directory, "lrucache")

    if (!subdirectory.exists()) {
      subdirectory.mkdirs()
    }

    // One value per entry (index 0), capped at 20 MiB, which is 20,971,520 bytes.
    DiskLruCache.open(subdirectory, 5070253, 1, CACHE_SIZE)
  } catch (exception: IOException) {
    Timber.e(exception, "App has failed to open and DiskLruCache on device.")
    null
  }

  fun put(key: String, obj: Any): Boolean {

    try {
      if (cache != null) {

        // Should contain the class name, but also
        // be lower case, since keys of the LRU disk cache
        // must match a certain filename pattern
        val cacheKey = "${key}_${obj.javaClass.simpleName}"
            .lowercase()

        // DiskLruCache returns null while another edit of this key is open, and put then returns
        // false.
        val editor = cache.edit(cacheKey)

        if (editor != null) {
          try {
            editor[0] = gson.toJson(obj)
            editor.commit()
          } catch (ioException: IOException) {
            // A commit failing at the journal has already ended the edit, and abort throws.
            try {
              editor.abortUnlessCommitted()
            } catch (ended: IllegalStateException) {
            }
            throw ioException
          }
          return true
        }
        else throw IOException("Cache is null.")
      }
      else throw IOException("Cache is null.")

    } catch (ioException: IOException) {
      return false
    } catch (illegalArgumentException: IllegalArgumentException) {
      Timber.e(illegalArgumentException, "Unable to put data to cache under key: ${key}.")
      return false
    }
  }

  fun <T> get(key: String, classOf: Class<T>): Optional<T> {
    try {

      if (cache != null) {
        // Must build the key exactly as put does. Put uses the runtime class, so "user" with class
        // Foo is read from "user_foo".
        val cacheKey = "${key}_${classOf.simpleName}"
            .lowercase()

        val snapshot = cache.get(cacheKey)

        if (snapshot != null) {
          val json = snapshot.getString(0) ?: throw IOException("No value present in cache.")

          val cached = gson.fromJson(json, classOf)

          return Optional.of(cached)
        }
        else throw IOException("Cache is null or not snapshot of that key is present.")
      }
      else throw IOException("Cache is null or not snapshot of that key is present.")

    } catch (ioException: IOException) {
      // A missing entry, a null cache and unreadable JSON all give an empty Optional.
      return Optional.empty()
    } catch (parseException: JsonParseException) {
      return Optional.empty()
    } catch (illegalArgumentException: IllegalArgumentException) {
      Timber.e(illegalArgumentException, "Unable to retrieve data to cache under key: ${key}.")
      return Optional.empty()
    }
  }

  @Throws(IOException::class)
  fun close() = cache?.close()

  /**
   * Removes every stored entry (each is the file "<key>.0") and leaves the cache open for later
   * puts. An entry being edited at that moment is kept.
   */
  @Throws(IOException::class)
  fun emptyCache() = cache?.let { c -> c.directory.list { _, name -> name.endsWith(".0") }?.forEach { c.remove(it.removeSuffix(".0")) } }
}
