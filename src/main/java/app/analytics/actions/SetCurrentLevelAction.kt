/*
 * Range-checks a level and passes it to the core's setSessionTimeout when the SDK is initialized.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class SetCurrentLevelAction internal constructor(
    private val facade: AnalyticsFacade,
    private val level: Int
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            // The bounds are 1 and Int.MAX_VALUE - 1, so for example 0 or -3 fails and is logged
            // as a canceled call.
            if (Validator.inInterval("SetCurrentLevel", "The level argument value", level, 1, Int.MAX_VALUE - 1)) {
                facade.core!!.setSessionTimeout(level)
            } else {
                ValidatorRules.notifyThatMethodExecutionWasCanceled("SetCurrentLevel")
            }
        } else {
            facade.reportNotInitialized("setCurrentLevel")
        }
    }
}
