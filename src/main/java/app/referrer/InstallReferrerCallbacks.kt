/*
 * Receives the outcome of an install-referrer lookup: referrer data with timestamps in seconds, or
 * one of five failure signals.
 */
package app.referrer

interface InstallReferrerCallbacks {

    fun onServiceUnavailable()

    fun onReferrerReceived(
        referrer: String,
        googlePlayInstantParam: Boolean,
        installBeginTimestampSeconds: Long,
        referrerClickTimestampSeconds: Long
    )

    fun onFeatureNotSupported()

    fun onReferrerMissing()

    fun onConnectionFailed()

    fun onServiceDisconnected()
}
