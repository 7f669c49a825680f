/*
 * Reports how a progression ended under code "pe". The name and result, with the resources spent
 * and earned, go into JSON along with session, level and a timestamp taken at construction. The
 * result is nested through its own toJson, and putResources leaves out an empty spent or earned
 * side, while toString always prints both maps.
 */
package app.tracker.sdk.core.tracking.event.progression

import app.tracking.event.Event
import app.tracking.event.Resources
import app.tracking.util.putResources
import org.json.JSONObject

class FinishProgressionEvent(
    val sessionId: Long,
    val level: Int,
    val name: String,
    val result: ProgressionResult,
    val spent: Resources,
    val earned: Resources
) : Event {
    override val code: String = "pe"
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("sessionId", sessionId)
        json.accumulate("level", level)
        json.accumulate("name", name)
        // Nested as an object, e.g. {"success":true,"duration":30}, with its null fields left out.
        json.accumulate("result", result.toJson())
        putResources("spent", spent, json)
        putResources("earned", earned, json)
        return json.toString()
    }

    override fun toString(): String {
        return StringBuffer().run {
            append("\n\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t sessionId: $sessionId\n")
            append("\t level: $level\n")
            append("\t name: $name\n")
            append("\t result: ${result.toJson()}\n")
            append("\t spent: ${spent.resource}\n")
            append("\t earned: ${earned.resource}\n")
            toString()
        }
    }
}
