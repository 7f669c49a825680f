package app.tracker.sdk.core.analytics.api

/**
 * Calls the SDK makes on the tracking core beside those of AnalyticsService.
 */
interface TrackingApi {
    /**
     * Hands the backend's devtodev id to the callback that the app set, if any.
     */
    fun sendDevtodevId()
}
