/*
 * Closed set of advertising ID states: one data case with a nullable token and a limit-ad-tracking
 * flag, plus six stateless singleton cases.
 */
package app.advertising

sealed class AdvertisingIdState {

    data class GoogleAdvertisingId(
        val token: String?,
        val isLimitAdTrackingEnabled: Boolean
    ) : AdvertisingIdState()

    object Pending : AdvertisingIdState()

    object Unavailable : AdvertisingIdState()

    object Limited : AdvertisingIdState()

    object Denied : AdvertisingIdState()

    object Unknown : AdvertisingIdState()

    object Ready : AdvertisingIdState()
}
