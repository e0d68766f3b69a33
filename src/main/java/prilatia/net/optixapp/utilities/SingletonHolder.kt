/*
 * Builds one instance on the first getInstance call with double-checked locking; later calls
 * return that instance and ignore their argument.
 */
package prilatia.net.optixapp.utilities

/* This class is used to create lazy Singletons */
open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        if (instance != null) return instance!!

        return synchronized(this) {
            if (instance != null) instance!!
            else {
                val created = creator!!(arg)
                instance = created
                // The creator is never run again, so the reference to the lambda is dropped.
                creator = null
                created
            }
        }
    }
}
