/*
 * Increments a people property by a Double amount, or reports a not-initialized increment call
 * when the owner has no service.
 */
package app.people.actions

import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.validator.PeopleValidatorRules
import app.tracking.event.parameters.DoubleValue

class IncrementDoubleAction(
    private val owner: PeopleActions,
    private val key: String,
    private val amount: Double,
) : () -> Unit {
    override fun invoke() {
        with(owner.service) {
            if (this == null) {
                Core.analyticsProxy.reportNotInitialized("increment")
                return
            }

            // A null result from validateSet means the key or value was rejected, and nothing is
            // incremented; unlike the Long variant, reserved keys are not looked up first.
            PeopleValidatorRules.validateSet("increment", key, DoubleValue(amount))?.let {
                increment(it.key, it.peopleParameter)
            }
        }
    }
}
