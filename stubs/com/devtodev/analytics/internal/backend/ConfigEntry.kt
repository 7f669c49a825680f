/*
 * Stand-in for the devtodev SDK's configuration (analytics service, not served by any registry):
 * read from the backend's config answer, defaults for what it leaves out.
 */
package com.devtodev.analytics.internal.backend

import org.json.JSONObject

class ConfigEntry(
    val sessionTimeout: Long = 120_000,
    val eventParamsCount: Int = 20,
    val sendInterval: Long = 120_000,
    val countForRequest: Int = 150,
    val currencyAggregationInterval: Long = 60_000,
    val userCounting: Boolean = true,
    val resetSubscriptionHistory: Boolean = false,
    val excluded: Map<String, List<String>> = emptyMap()
) {
    companion object {
        fun setDefaultConfiguration() = ConfigEntry()

        fun fromJson(text: String): ConfigEntry {
            val json = JSONObject(text)
            val d = ConfigEntry()
            val exclude = json.optJSONObject("exclude")
            val excluded = LinkedHashMap<String, List<String>>()
            exclude?.keys()?.forEach { code ->
                val names = exclude.getJSONArray(code)
                excluded[code] = (0 until names.length()).map { names.getString(it) }
            }
            return ConfigEntry(
                json.optLong("sessionTimeout", d.sessionTimeout),
                json.optInt("eventParamsCount", d.eventParamsCount),
                json.optLong("sendInterval", d.sendInterval),
                json.optInt("countForRequest", d.countForRequest),
                json.optLong("currencyAggregationInterval", d.currencyAggregationInterval),
                json.optBoolean("userCounting", d.userCounting),
                json.optBoolean("resetSubscriptionHistory", d.resetSubscriptionHistory),
                excluded
            )
        }
    }
}

/** The configuration as the app's config-update callback gets it. */
class BackendConfig(val config: ConfigEntry)
