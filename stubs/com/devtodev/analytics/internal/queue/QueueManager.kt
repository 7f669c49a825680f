/*
 * Stand-in for the devtodev SDK's work queues (analytics service, not served by any registry): one
 * background queue for SDK work and one for network requests, each FIFO on its own thread.
 */
package com.devtodev.analytics.internal.queue

import com.devtodev.analytics.internal.logger.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object QueueManager {
    private val incoming: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "dtd-incoming").apply { isDaemon = true } }
    private val network: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "dtd-network").apply { isDaemon = true } }

    fun runIncoming(block: () -> Unit) {
        incoming.execute { guarded(block) }
    }

    fun runNetwork(block: () -> Unit) {
        network.execute { guarded(block) }
    }

    private fun guarded(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Logger.error("Queued task failed: $e", e)
        }
    }
}
