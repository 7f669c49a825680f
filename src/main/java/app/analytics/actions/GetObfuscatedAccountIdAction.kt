package app.analytics.actions

class GetObfuscatedAccountIdAction internal constructor(
    private val facade: AnalyticsFacade,
    val callback: (String) -> Unit
) : () -> Unit {

    /**
     * The callback always gets an answer. It gets an empty string when core is not set.
     */
    override fun invoke() {
        if (facade.core != null) {
            facade.core!!.getObfuscatedAccountId(callback)
        } else {
            callback("")
            facade.reportNotInitialized("getObfuscatedAccountId")
        }
    }
}
