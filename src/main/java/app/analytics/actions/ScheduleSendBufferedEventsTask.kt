/*
 * Enqueues a SendBufferedEventsTask for the controller on QueueManager's incoming queue instead of
 * flushing inline.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.queue.QueueManager

class ScheduleSendBufferedEventsTask (private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        QueueManager.runIncoming(SendBufferedEventsTask(controller))
    }
}
