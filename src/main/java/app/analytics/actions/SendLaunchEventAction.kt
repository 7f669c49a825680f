/*
 * Sends an "al" AppEvent stamped with the current wall-clock time through sendFlashEvent, unless
 * "al" is excluded.
 */
package app.analytics.actions

import app.tracking.event.AppEvent
import com.devtodev.analytics.internal.validator.Validator

class SendLaunchEventAction(
    private val controller: TrackingController
) : () -> Unit {
    override fun invoke() {
        if (!Validator.isExcluded("al", null))
            controller.reportService.sendFlashEvent(AppEvent("al", System.currentTimeMillis()))
    }
}
