/*
 * Removes the given properties from the people profile. Reserved key spellings are normalized
 * first and the list goes through validateUnset; without a service, a not-initialized unset call
 * is reported.
 */
package app.people.actions

import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.validator.PeopleValidatorRules
import app.tracking.event.parameters.ReservedParameter

class UnsetAction(
    private val owner: PeopleActions,
    private val keys: List<String>,
) : () -> Unit {
    override fun invoke() {
        with(owner.service) {
            if (this == null) {
                Core.analyticsProxy.reportNotInitialized("unset")
                return
            }

            // Reserved keys are replaced by their canonical spelling, others are kept as given.
            val resultKeys = mutableListOf<String>()
            // The built list keeps the input order and length, duplicates included; any filtering
            // is left to validateUnset.
            for (key in keys) {
                ReservedParameter.values().find { it.key.equals(key, true) }
                    ?.also { resultKeys.add(it.key) }
                    ?: resultKeys.add(key)
            }

            unset(PeopleValidatorRules.validateUnset("unset", resultKeys))
        }
    }
}
