package app.playservices

import app.referrer.ReferrerTask
import com.devtodev.analytics.internal.queue.QueueManager

/**
 * Runs deferred referrer work on the SDK's queue, after what is already queued there.
 */
class PlayServiceRepository {
    fun runWhenAvailable(task: ReferrerTask) {
        QueueManager.runIncoming { task.execute() }
    }
}
