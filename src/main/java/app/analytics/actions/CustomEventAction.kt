/*
 * Validates a named custom event with its parameters and sends it through the analytics core, or
 * logs that the SDK is not initialized.
 */
package app.analytics.actions

import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class CustomEventAction internal constructor(
    private val facade: AnalyticsFacade,
    private val eventName: String,
    private val parameters: DTDCustomEventParameters
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            val model: ValidatorRules.ValidCustomEvent? = ValidatorRules.validateCustomEvent(eventName, parameters)
            // Needs both a non-null validated model and no "ce" exclusion for the raw event name;
            // the validated name and params are the ones sent.
            if (model != null && !Validator.isExcluded("ce", eventName)) {
                facade.core!!.sendCustomEvent(model.name, model.params)
            }
        } else {
            facade.reportNotInitialized("customEvent")
        }
    }
}
