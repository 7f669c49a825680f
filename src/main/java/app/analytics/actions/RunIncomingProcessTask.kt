/*
 * Enqueues a ResetRequestTimerAction for the controller on QueueManager's incoming queue rather
 * than resetting the timer inline.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.queue.QueueManager

class RunIncomingProcessTask(private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        QueueManager.runIncoming(ResetRequestTimerAction(controller))
    }
}
