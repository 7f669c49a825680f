/*
 * Schedules a SendBufferedEventsAction on QueueManager's incoming queue instead of flushing
 * directly from the caller.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.queue.QueueManager

class SendBufferedEventsLauncher(
    private val controller: TrackingController
) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming(SendBufferedEventsAction(controller))
    }
}
