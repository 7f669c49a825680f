/*
 * Timer callback that logs a tick and makes the controller flush its pending currency accruals.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.logger.Logger

class CurrencyAccrualTimerTask(private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        Logger.debug("Currency accrual timer tick", null)
        controller.flushCurrencyAccruals()
    }
}
