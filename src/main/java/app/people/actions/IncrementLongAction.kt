/*
 * Increments a people property by a Long amount. It follows the same flow as the Double variant,
 * except that a key matching a reserved parameter, ignoring case, first takes that parameter's
 * spelling and must accept a Long value.
 */
package app.people.actions

import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.validator.PeopleValidatorRules
import app.tracking.event.parameters.LongValue
import app.tracking.event.parameters.ReservedParameter

class IncrementLongAction(
    private val owner: PeopleActions,
    private val key: String,
    private val amount: Long,
) : () -> Unit {
    override fun invoke() {
        with(owner.service) {
            if (this == null) {
                Core.analyticsProxy.reportNotInitialized("increment")
                return
            }

            var k = key
            ReservedParameter.values().find { it.key.equals(k, true) }?.also {
                k = it.key
                // A rejected value type returns before validateSet, so no increment reaches the
                // service.
                if (!PeopleValidatorRules.validateReservedValueType(it, LongValue(amount))) return
            }

            PeopleValidatorRules.validateSet("increment", k, LongValue(amount))?.let {
                increment(it.key, it.peopleParameter)
            }
        }
    }
}
