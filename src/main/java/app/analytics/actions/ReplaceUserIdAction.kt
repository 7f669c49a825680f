/*
 * Validates a pair of previous and new user ids and hands them to the core's setCustomProperty.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.validator.ValidatorRules

class ReplaceUserIdAction internal constructor(
    private val facade: AnalyticsFacade,
    private val previousUserId: String,
    private val newUserId: String
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            val model: ValidatorRules.UsersId? = ValidatorRules.validateReplaceUserId(
                "replaceUserId",
                previousUserId,
                newUserId
            )
            // A failed validation here is reported through notifyThatMethodExecutionWasCanceled,
            // and there is no exclusion check; the validated prevUserName and userName are passed
            // in that order.
            if (model != null) {
                facade.core!!.setCustomProperty(model.prevUserName, model.userName)
            } else {
                ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
            }
        } else {
            facade.reportNotInitialized("replaceUserId")
        }
    }
}
