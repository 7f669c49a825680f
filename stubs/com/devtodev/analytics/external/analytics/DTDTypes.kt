/*
 * Stand-in for the devtodev SDK's public parameter types (analytics service, not served by any
 * registry), written from the calls this project makes.
 */
package com.devtodev.analytics.external.analytics

import com.devtodev.analytics.external.DTDLogLevel

class DTDAnalyticsConfiguration {
    var logLevel: DTDLogLevel = DTDLogLevel.Error
}

/** Named custom event parameters, in the order they were added. */
class DTDCustomEventParameters {
    val parameters = LinkedHashMap<String, Any>()

    fun add(key: String, value: String) {
        parameters[key] = value
    }
}

enum class DTDAccrualType(val value: Int) {
    Earned(0),
    Bought(1)
}

fun getAccrualType(value: Int): DTDAccrualType = DTDAccrualType.values().first { it.value == value }

enum class DTDReferralProperty(val utmKey: String) {
    Source("utm_source"),
    Medium("utm_medium"),
    Campaign("utm_campaign"),
    Content("utm_content"),
    Term("utm_term")
}

class DTDSocialNetwork(val value: String)

class DTDStartProgressionEventParameters(
    var source: String? = null,
    var difficulty: Int? = null
) {
    fun clone() = DTDStartProgressionEventParameters(source, difficulty)
}

class DTDFinishProgressionEventParameters(
    var successfulCompletion: Boolean = true,
    var duration: Int = 0,
    var spent: Map<String, Long> = emptyMap(),
    var earned: Map<String, Long> = emptyMap()
) {
    fun clone() = DTDFinishProgressionEventParameters(successfulCompletion, duration, spent, earned)
}
