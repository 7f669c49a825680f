/*
 * Starts a progression event. The action clones the caller's parameters and validates the clone
 * together with the progression id. It forwards the validated result only when that result is
 * non-null and the id is not excluded under the pe key.
 */
package app.analytics.actions

import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class StartProgressionEventAction(private val manager: AnalyticsFacade,
                                  private val parameters: DTDStartProgressionEventParameters,
                                  private val progressionId: String): Function0<Unit>{
    override fun invoke() {
        val service = manager.core

        if (service == null) {
            manager.reportNotInitialized("startProgressionEvent")
            return
        }

        // Validation is handed the result of clone() rather than the caller's own parameters
        // object.
        val internalStartProgressionEventParameters = parameters.clone()

        val validData: DTDStartProgressionEventParameters? = ValidatorRules.validateStartProgressionEvent(progressionId,
                internalStartProgressionEventParameters)

        // Exclusion is keyed on the raw progressionId, not on anything validation returned.
        if (validData != null && !Validator.isExcluded("pe", progressionId)) {
            service.startProgressionEvent(progressionId, validData)
        }
    }
}
