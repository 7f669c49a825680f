/*
 * Asks the core whether tracking is enabled; without a core the callback is told true, meaning
 * enabled, and the not-initialized error follows.
 */
package app.analytics.actions

class GetTrackingAvailabilityAction internal constructor(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            facade.core!!.isTrackingEnabledAsync(callback)
        } else {
            callback(true)
            facade.reportNotInitialized("getTrackingAvailability")
        }
    }
}
