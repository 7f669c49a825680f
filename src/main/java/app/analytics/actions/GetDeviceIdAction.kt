/*
 * Asks the core for the advertising id asynchronously; without a core the callback gets an empty
 * string at once, and then the error is logged.
 */
package app.analytics.actions

class GetDeviceIdAction internal constructor(
    private val facade: AnalyticsFacade,
    private val callback: (String) -> Unit
) :
    () -> Unit {
    override fun invoke() {
        if (facade.core != null) {
            facade.core!!.getAdvertisingIdAsync(callback)
        } else {
            callback("")
            facade.reportNotInitialized("getDeviceId")
        }
    }
}
