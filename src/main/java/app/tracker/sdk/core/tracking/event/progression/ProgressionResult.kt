package app.tracker.sdk.core.tracking.event.progression

import org.json.JSONObject

/**
 * How a progression ended; null fields are left out of the JSON.
 */
class ProgressionResult(
    val success: Boolean,
    val duration: Int?,
    val difficulty: Int?,
    val source: String?
) {
    fun toJson(): JSONObject = JSONObject()
        .put("success", success)
        .putOpt("duration", duration)
        .putOpt("difficulty", difficulty)
        .putOpt("source", source)
}
