/*
 * Keeps a list of the simple class names of activities that are currently resumed, once registered
 * as application lifecycle callbacks. Resuming adds a name and pausing removes one, so the list
 * tracks which screens are in the foreground; all other lifecycle events are ignored. The count
 * and lookup methods only read this list.
 */
package prilatia.net.optixapp.utilities

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycleDelegate: Application.ActivityLifecycleCallbacks {

    /**
     * Two resumed instances of the same class give duplicate entries; each pause removes only one
     * of them.
     */
    private val currentActivities: ArrayList<String> = arrayListOf()

    override fun onActivityPaused(activity: Activity?) {
        activity?.javaClass?.simpleName?.let {
            currentActivities.remove(it)
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        activity?.javaClass?.simpleName?.let {
            currentActivities.add(it)
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        // Do nothing
    }

    override fun onActivityDestroyed(activity: Activity?) {
        // Do nothing
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        // Do nothing
    }

    override fun onActivityStopped(activity: Activity?) {
        // Do nothing
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        // Do nothing
    }

    /**
     * Counts entries, not distinct classes, so duplicates add to the count.
     */
    fun getRunningActivitiesCount(): Int {
        return currentActivities.size
    }

    /**
     * Matches on simple name only, so same-named classes in different packages are treated as one.
     */
    fun isActivityRunning(classSimpleName: String): Boolean {
        return currentActivities.contains(classSimpleName)
    }
}
