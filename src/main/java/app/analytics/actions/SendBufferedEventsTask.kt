/*
 * First sends pending parameters with a false flag, then has the report service send its buffered
 * events.
 */
package app.analytics.actions

class SendBufferedEventsTask (private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        controller.sendParameters(false)
        controller.reportService.sendBufferedEvents()
    }
}
