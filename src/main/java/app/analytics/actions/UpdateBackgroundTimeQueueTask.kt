/*
 * Enqueues an UpdateLastBackgroundTimeTask for the controller on QueueManager's incoming queue
 * instead of updating the time directly.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.queue.QueueManager

class UpdateBackgroundTimeQueueTask(private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        QueueManager.runIncoming(UpdateLastBackgroundTimeTask(controller))
    }
}
