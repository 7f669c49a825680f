/*
 * Validates the end of a progression event and reports it when the analytics core is present.
 */
package app.analytics.actions

import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class FinishProgressionAction internal constructor(
    private val facade: AnalyticsFacade,
    private val parameters: DTDFinishProgressionEventParameters,
    private val eventName: String
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            // Validation receives a clone() of the parameters rather than the instance the caller
            // holds; clone() may return null, and that value is passed on as is.
            val copyParameters: DTDFinishProgressionEventParameters? = parameters.clone()
            val model: ValidatorRules.ValidFinishProgressionEvent? = ValidatorRules.validateFinishProgressionEvent(
                eventName,
                copyParameters
            )
            // Sent only when validation succeeds and "pe" is not excluded for the raw event name;
            // otherwise the event is dropped without a log here.
            if (model != null && !Validator.isExcluded("pe", eventName)) {
                facade.core!!.finishProgressionEvent(
                    model.eventName,
                    model.parameters,
                )
            }
        } else {
            facade.reportNotInitialized("finishProgressionEvent")
        }
    }
}
