/*
 * Holds the activity that last resumed and clears it when that activity pauses. The other
 * lifecycle callbacks do nothing.
 */
package core

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the activity in the foreground; the application registers it for its activities' lifecycle.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    var currentActivity: Activity? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check stops a late pause of the previous activity from wiping one that has
        // already resumed.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
