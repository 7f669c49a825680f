/* Stand-in for the devtodev SDK's app lifecycle hooks (analytics service, not served by any registry). */
package com.devtodev.analytics.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface ILifecycle {
    fun onEnterBackground()
    fun onEnterForeground()
}

/** Counts started activities: the first start is the foreground, the last stop the background. */
class LifecycleWatcher(private val listener: ILifecycle) : Application.ActivityLifecycleCallbacks {
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) listener.onEnterForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) listener.onEnterBackground()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
