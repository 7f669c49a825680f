/*
 * Enqueues a CurrencyAccrualTimerTask for the controller on QueueManager's incoming queue, so the
 * accrual tick runs as a queued action.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.queue.QueueManager

class ScheduleCurrencyAccrualTask(private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        QueueManager.runIncoming(CurrencyAccrualTimerTask(controller))
    }
}
