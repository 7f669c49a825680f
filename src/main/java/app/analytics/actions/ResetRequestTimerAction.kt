/*
 * Resets the request timer, but only while tracking is available and the activity service reports
 * active.
 */
package app.analytics.actions

class ResetRequestTimerAction(
    private val controller: TrackingController
) : () -> Unit {
    override fun invoke() {
        if (controller.projectService.getTrackingAvailable() && controller.activityService.isActive) {
            controller.timerService.resetRequestTimer()
        }
    }
}
