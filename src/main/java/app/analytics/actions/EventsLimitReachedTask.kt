/*
 * Logs that the event count for sending was reached, then asks the controller's report service to
 * send its buffered events.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.logger.Logger

class EventsLimitReachedTask(private val controller: TrackingController): Function0<Unit>{
    override fun invoke() {
        Logger.debug("Events count for send is reached", null)
        controller.reportService.sendBufferedEvents()
    }
}
