/*
 * Holds the optional AnalyticsService that the entry points go through, and runs their work on
 * QueueManager's incoming queue. When core is null the SDK counts as not initialized, and most
 * paths log an error through reportNotInitialized instead of acting. The lifecycle listener and
 * the payment and flush methods each queue a closure that checks core when the closure runs, not
 * when it is queued.
 */
package app.analytics.actions

import app.tracking.event.Resources
import com.devtodev.analytics.internal.backend.ConfigEntry
import com.devtodev.analytics.internal.lifecycle.ILifecycle
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class AnalyticsFacade {

    /**
     * Null means not initialized; the action classes that take this facade check it before calling
     * into it.
     */
    var core: AnalyticsService? = null

    /**
     * Returns the core's getSessionCount() when core is set; otherwise it falls back to
     * eventParamsCount from ConfigEntry.setDefaultConfiguration().
     */
    fun getParamsLimit(): Int {
        return core?.getSessionCount() ?: ConfigEntry.setDefaultConfiguration().eventParamsCount
    }

    fun reportNotInitialized(name: String) {
        Logger.error("In the $name method error has occurred: The SDK is not initialized yet!", null)
    }

    /**
     * Background and foreground transitions are queued so they run in order with other queued
     * work; with no core they do nothing and log nothing.
     */
    val lifecycleListener: ILifecycle = object : ILifecycle {
        override fun onEnterBackground() {
            QueueManager.runIncoming({
                if (core != null) {
                    core!!.stopActivity()
                }
            })
        }

        override fun onEnterForeground() {
            QueueManager.runIncoming({
                if (core != null) {
                    core!!.startActivity()
                }
            })
        }
    }

    fun virtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        total: Int,
        resources: Map<String, Int>
    ) {
        QueueManager.runIncoming({
            if (core != null) {
                // Widens each Int amount to Long while LinkedHashMap keeps the caller's iteration
                // order, e.g. {gold=5, gems=2} becomes {gold=5L, gems=2L}.
                val resourcesMap = LinkedHashMap<String, Long>()
                for (entry in resources.entries) {
                    resourcesMap[entry.key] = entry.value.toLong()
                }
                val model = ValidatorRules.validateVirtualCurrencyPayment(
                    purchaseId,
                    purchaseType,
                    total.toLong(),
                    Resources(resourcesMap.toMap())
                )
                // Dropped silently when validation fails or "vp" is excluded for the raw
                // purchaseId; the raw total is sent, while id, type and resources come from the
                // validated model.
                if (model != null && !Validator.isExcluded("vp", purchaseId)) {
                    core!!.sendResourceEvent(
                        model.purchaseId,
                        model.purchaseType,
                        total.toLong(),
                        model.boundedResources
                    )
                }
            } else {
                reportNotInitialized("virtualCurrencyPayment")
            }
        })
    }

    fun sendBufferedEvents() {
        QueueManager.runIncoming({
            if (core != null) {
                core!!.sendBufferedEvents()
            } else {
                reportNotInitialized("sendBufferedEvents")
            }
        })
    }
}
