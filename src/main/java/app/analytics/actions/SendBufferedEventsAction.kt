/*
 * Flushes buffered events by calling the controller directly, with no queueing or checks.
 */
package app.analytics.actions

class SendBufferedEventsAction(
    private val controller: TrackingController
) : () -> Unit {
    override fun invoke() {
        controller.sendBufferedEvents()
    }
}
