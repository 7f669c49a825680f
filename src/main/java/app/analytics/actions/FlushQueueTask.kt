/*
 * Enqueues a SendLaunchEventAction for the controller on QueueManager's incoming queue instead of
 * running it directly.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.queue.QueueManager

class FlushQueueTask(private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        QueueManager.runIncoming(SendLaunchEventAction(controller))
    }
}
