/*
 * Serializes one custom event. Its name and parameters, with session, level and a timestamp taken
 * at construction, become a JSON object under code "ce". getJson and toString read the same
 * fields, but toString prints the parameters even when there are none, while getJson drops them.
 */
package app.tracker.sdk.core.tracking.event.custom

import app.tracking.event.Event
import app.tracking.util.putInProgress
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import org.json.JSONObject

/**
 * A custom event with its named parameters; no parameters leave the "parameters" key out.
 */
class CustomEvent(
    val level: Int,
    val sessionId: Long,
    val name: String,
    val parameters: DTDCustomEventParameters,
    val inProgress: List<String>?
) : Event {
    override val code: String = "ce"
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("level", level)
        json.accumulate("sessionId", sessionId)
        json.accumulate("name", name)
        if (parameters.parameters.isNotEmpty()) {
            // The map's entries become a nested object, e.g. a map of "coins" to 5 gives
            // "parameters":{"coins":5}.
            json.accumulate("parameters", JSONObject(parameters.parameters))
        }
        // inProgress is written last and only when it has entries.
        putInProgress(inProgress, json)
        return json.toString()
    }

    override fun toString(): String {
        return StringBuffer().run {
            append("\n\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t level: $level\n")
            append("\t sessionId: $sessionId\n")
            append("\t name: $name\n")
            append("\t parameters: ${parameters.parameters}\n")
            if (!inProgress.isNullOrEmpty()) {
                append("\t inProgress: $inProgress\n")
            }
            toString()
        }
    }
}
