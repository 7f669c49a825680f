/*
 * Passes the enabled flag to the core's setActive, or logs that the SDK is not initialized.
 */
package app.analytics.actions

class SetTrackingAvailabilityAction internal constructor(
    private val facade: AnalyticsFacade,
    private val enabled: Boolean
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            facade.core!!.setActive(enabled)
        } else {
            facade.reportNotInitialized("setTrackingAvailability")
        }

    }
}
