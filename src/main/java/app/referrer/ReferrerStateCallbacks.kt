/*
 * Adapts the referrer client's callbacks to a listener, one callback to one listener call, with no
 * state kept; every outcome except a failed connection is passed on as an InstallReferrerState.
 */
package app.referrer

/**
 * Turns each outcome of the referrer client into a state for the listener; a failed connection
 * reports a failure.
 */
class ReferrerStateCallbacks(
    private val listener: ReferrerStateListener
) : InstallReferrerCallbacks {

    override fun onServiceUnavailable() = listener.onReferrerState(InstallReferrerState.Unavailable)

    /**
     * The referrer string and its three values go into the data state unchanged and in the same
     * order.
     */
    override fun onReferrerReceived(
        referrer: String,
        googlePlayInstantParam: Boolean,
        installBeginTimestampSeconds: Long,
        referrerClickTimestampSeconds: Long
    ) = listener.onReferrerState(
        InstallReferrerState.InstallReferrerData(
            referrer, googlePlayInstantParam, installBeginTimestampSeconds, referrerClickTimestampSeconds
        )
    )

    override fun onFeatureNotSupported() = listener.onReferrerState(InstallReferrerState.Unsupported)

    override fun onReferrerMissing() = listener.onReferrerState(InstallReferrerState.Missing)

    override fun onConnectionFailed() = listener.onReferrerFailed()

    override fun onServiceDisconnected() = listener.onReferrerState(InstallReferrerState.Disconnected)
}
