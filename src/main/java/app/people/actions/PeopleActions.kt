/*
 * Queues people-profile reads and writes through QueueManager.runIncoming against the service
 * field, where null means no service is available. Each method validates the key, and for writes
 * the value, with PeopleValidatorRules before calling the service, but each handles a missing
 * service differently: set drops silently, get answers null and setNamed reports the call.
 */
package app.people.actions

import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.services.IPeopleService
import com.devtodev.analytics.internal.validator.PeopleValidatorRules
import app.tracking.event.parameters.ParameterValue
import app.tracking.event.parameters.ReservedParameter

class PeopleActions {
    internal var service: IPeopleService? = null

    fun set(key: String, value: ParameterValue, methodName: String) {
        // With no service the value is dropped without any report.
        QueueManager.runIncoming {
            service?.let { service ->
                val result = PeopleValidatorRules.validateSet(methodName, key, value) ?: return@let
                service.setValue(result.key, result.peopleParameter)
            }
        }
    }

    fun get(key: String, handler: (ParameterValue?) -> Unit) {
        QueueManager.runIncoming {
            service?.let { service ->
                // Reserved keys are matched case-insensitively and replaced by their canonical spelling.
                var k = key
                ReservedParameter.values().find { it.key.equals(k, true) }
                    ?.let { k = it.key }

                // An invalid key answers null; handler returns Unit, so the let result is non-null
                // and the outer elvis does not call handler a second time.
                val targetKey = PeopleValidatorRules.validateKey("getValue", k) ?: return@let handler(null)
                service.getValue(targetKey, handler)
            } ?: handler(null)
        }
    }

    fun setNamed(key: String, value: ParameterValue, methodName: String) {
        QueueManager.runIncoming {
            service?.let { service ->
                var k = key
                ReservedParameter.values().find { it.key.equals(k, true) }?.let {
                    k = it.key
                    // A reserved key with a mismatched value type leaves the whole queued block,
                    // so neither the set nor the not-initialized report happens.
                    if (!PeopleValidatorRules.validateReservedValueType(it, value)) return@runIncoming
                }
                val result = PeopleValidatorRules.validateSet(methodName, k, value) ?: return@let
                service.setValue(result.key, result.peopleParameter)
            } ?: Core.analyticsProxy.reportNotInitialized(methodName)
        }
    }
}
