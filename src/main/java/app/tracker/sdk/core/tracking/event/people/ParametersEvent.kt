/*
 * Serializes a change to the user card under code "pp". Each ParameterValue is written as its own
 * JSON value, so a NullValue reaches the backend as JSON null for that key. A null map writes the
 * clear flag in place of any parameters, and toString mirrors the same fields for logs.
 */
package app.tracker.sdk.core.tracking.event.people

import app.tracking.event.Event
import app.tracking.event.parameters.ParameterValue
import app.tracking.util.putInProgress
import org.json.JSONObject

/**
 * The user card's changes. Null parameters mean the card was cleared: "clear" is true and no
 * parameters are sent.
 */
class ParametersEvent(
    val level: Int,
    val sessionId: Long,
    val parameters: Map<String, ParameterValue>?,
    val inProgress: List<String>?
) : Event {
    override val code: String = "pp"
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("level", level)
        json.accumulate("sessionId", sessionId)
        if (parameters == null) {
            json.accumulate("clear", true)
        } else {
            val values = JSONObject()
            // For example, age as LongValue(30) and email as NullValue give
            // "parameters":{"age":30,"email":null}; JSONObject.NULL is stored as a value, not as a
            // removed key.
            parameters.forEach { (key, value) -> values.put(key, value.toJsonValue()) }
            json.accumulate("parameters", values)
        }
        putInProgress(inProgress, json)
        return json.toString()
    }

    override fun toString(): String {
        return StringBuffer().run {
            append("\n\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t level: $level\n")
            append("\t sessionId: $sessionId\n")
            // A cleared card prints null here, where getJson writes "clear": true.
            append("\t parameters: ${parameters?.mapValues { it.value.toJsonValue() }}\n")
            if (!inProgress.isNullOrEmpty()) {
                append("\t inProgress: $inProgress\n")
            }
            toString()
        }
    }
}
