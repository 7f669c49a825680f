/*
 * Validates a new user id and hands it to the core service. Unlike the other validating actions
 * here, a rejected id is not dropped silently: it triggers an explicit notice that the method's
 * execution was canceled.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.validator.ValidatorRules

class SetUserIdAction(private val manager: AnalyticsFacade, private val userId: String): Function0<Unit>{
    override fun invoke() {
        val service = manager.core

        if (service == null) {
            manager.reportNotInitialized("SetUserId")
            return
        }

        val validatedUserId = ValidatorRules.validateUserId("SetUserId", userId)

        if (validatedUserId != null) {
            service.setUserId(validatedUserId)
        } else {
            ValidatorRules.notifyThatMethodExecutionWasCanceled("SetUserId")
        }
    }

}
