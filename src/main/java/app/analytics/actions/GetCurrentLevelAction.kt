/*
 * Asks the core for the current level through the callback; without a core the callback still gets
 * 0, and then the not-initialized error is logged.
 */
package app.analytics.actions

class GetCurrentLevelAction internal constructor(
    private val facade: AnalyticsFacade,
    private val callback: (Int) -> Unit
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            facade.core!!.getLevelAsync(callback)
        } else {
            callback(0)
            facade.reportNotInitialized("getCurrentLevel")
        }
    }

}
