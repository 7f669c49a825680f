/*
 * Collects the currency accrued in one session and level into an event under code "ca". getJson
 * writes each non-empty nested map as a JSON object, while toString prints both maps even when
 * they are empty.
 */
package app.tracker.sdk.core.tracking.event.resource

import app.tracking.event.Event
import org.json.JSONObject

/**
 * Accrued currencies by name and source, e.g. "earned": {"gold": {"quest": 10}}; an empty side is
 * left out.
 */
class ResourceAccrualEvent(
    val level: Int,
    val bought: Map<String, Map<String, Long>>,
    val earned: Map<String, Map<String, Long>>,
    val sessionId: Long
) : Event {
    override val code: String = "ca"
    /**
     * The field is mutable, and getJson writes its value at call time, so assigning it before
     * sending changes the timestamp that is sent.
     */
    var lastCreatedTime: Long = System.currentTimeMillis()

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", lastCreatedTime)
        json.accumulate("level", level)
        json.accumulate("sessionId", sessionId)
        if (bought.isNotEmpty()) json.accumulate("bought", JSONObject(bought))
        if (earned.isNotEmpty()) json.accumulate("earned", JSONObject(earned))
        return json.toString()
    }

    override fun toString(): String {
        return StringBuffer().run {
            append("\n\t code: $code\n")
            append("\t timestamp: $lastCreatedTime\n")
            append("\t level: $level\n")
            append("\t sessionId: $sessionId\n")
            append("\t bought: $bought\n")
            append("\t earned: $earned\n")
            toString()
        }
    }
}
