/*
 * Fetches the user id through the facade's core service, passing the caller's callback straight
 * through.
 */
package app.analytics.actions

class GetUserIdAction(private val manager: AnalyticsFacade, private val callback: (String) -> Unit): Function0<Unit>{
    override fun invoke() {
        val service = manager.core
        // Without a core, the callback still fires with an empty string before the not-initialized
        // report.
        if (service == null) {
            callback("")
            manager.reportNotInitialized("getUserId")
            return
        }
        service.getUserIdAsync(callback)
    }
}
