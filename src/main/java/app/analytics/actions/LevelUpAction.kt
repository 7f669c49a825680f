/*
 * Reports a level-up. It wraps the raw resource map in Resources and validates it together with
 * the level. The level-up is sent only when validation returns a non-null result; otherwise it is
 * dropped.
 */
package app.analytics.actions

import app.tracking.event.Resources
import com.devtodev.analytics.internal.validator.ValidatorRules

class LevelUpAction(private val manager: AnalyticsFacade, private val level: Int, private val params: Map<String, Long>): Function0<Unit>{
    override fun invoke() {
        val service = manager.core

        if (service == null) {
            manager.reportNotInitialized("levelUp")
            return
        }

        val validLevelUp: Resources? = ValidatorRules.validateLevelUp(level, Resources(params))
        if (validLevelUp != null) {
            service.sendLevelUp(level, validLevelUp)
        }
    }
}
