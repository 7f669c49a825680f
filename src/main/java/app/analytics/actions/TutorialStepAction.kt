/*
 * Marks a tutorial step complete. The step number is validated, and the validated number goes to
 * the core service only if it is non-null and not excluded under the tr key.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class TutorialStepAction(private val manager: AnalyticsFacade, private val step: Int): Function0<Unit>{
    override fun invoke() {
        val service = manager.core

        if (service == null) {
            manager.reportNotInitialized("tutorial")
            return
        }

        val validTutorialNumber: Int? = ValidatorRules.validateTutorial(step)
        if (validTutorialNumber != null && !Validator.isExcluded("tr", validTutorialNumber)) {
            service.completeTutorialStep(validTutorialNumber)
        }
    }
}
