/*
 * Adapts the Play install-referrer state listener to InstallReferrerCallbacks, turning each setup
 * result into exactly one callback and passing disconnects straight through.
 */
package app.referrer

import com.android.installreferrer.api.InstallReferrerStateListener

class InstallReferrerListener(
    private val connector: InstallReferrerConnector,
    private val callback: InstallReferrerCallbacks
) : InstallReferrerStateListener {

    /**
     * Compared against the raw responseCode, so these values must equal the library's response
     * codes for OK, service unavailable and feature not supported.
     */
    private companion object {
        const val RESPONSE_OK = 0
        const val RESPONSE_SERVICE_UNAVAILABLE = 1
        const val RESPONSE_FEATURE_NOT_SUPPORTED = 2
    }

    /**
     * Loss of the service is only reported; this class never reconnects.
     */
    override fun onInstallReferrerServiceDisconnected() {
        callback.onServiceDisconnected()
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // Any other response code (developer error, disconnected, ...) is a failed connection.
        when (responseCode) {
            RESPONSE_OK -> {
                // Details are read from the client only on OK; a null result is reported as a
                // missing referrer rather than as a failure.
                val data = connector.getClient()?.installReferrer
                if (data != null) {
                    callback.onReferrerReceived(
                        referrer = data.installReferrer,
                        googlePlayInstantParam = data.googlePlayInstantParam,
                        installBeginTimestampSeconds = data.installBeginTimestampSeconds,
                        referrerClickTimestampSeconds = data.referrerClickTimestampSeconds
                    )
                } else {
                    callback.onReferrerMissing()
                }
            }
            RESPONSE_SERVICE_UNAVAILABLE -> callback.onServiceUnavailable()
            RESPONSE_FEATURE_NOT_SUPPORTED -> callback.onFeatureNotSupported()
            else -> callback.onConnectionFailed()
        }
    }
}
