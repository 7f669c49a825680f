/*
 * Gets the activity service from the controller's services factory and records the last background
 * time.
 */
package app.analytics.actions

class UpdateLastBackgroundTimeTask(private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        controller.servicesFactory.getActivityService().updateLastBackgroundTime()
    }
}
