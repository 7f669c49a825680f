/*
 * Models a level event that serializes itself to a flat JSON string, with the timestamp supplied
 * by the caller instead of read from the clock. getJson and toString emit the same fields in the
 * same order, and both drop the progress list when it is null or empty. equals and hashCode both
 * use timestamp, level and inProgress, so they stay consistent.
 */
package app.events

import app.tracking.event.Event
import org.json.JSONArray
import org.json.JSONObject

class LevelEvent(
    val timestamp: Long,
    val level: Int,
    val inProgress: List<String>?
) : Event {
    override fun getJson(): String {
            val jObj = JSONObject()
            jObj.accumulate("code", code)
            jObj.accumulate("timestamp", timestamp)
            jObj.accumulate("level", level)

            // A null list and an empty list both leave the key out, so readers of the JSON cannot
            // tell them apart.
            if (!inProgress.isNullOrEmpty()) {
                val jArray = JSONArray()
                inProgress.forEach { jArray.put(it) }
                jObj.accumulate("inProgress", jArray)
            }

            return jObj.toString()
        }

    override fun toString(): String {
        return StringBuffer().run {
            append("\n\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t level: $level\n")
            if (!inProgress.isNullOrEmpty()) {
                append("\t inProgress: $inProgress\n")
            }
            toString()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LevelEvent) return false
        if (timestamp != other.timestamp) return false
        if (level != other.level) return false
        if (inProgress != other.inProgress) return false
        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + level.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override val code: String
        get() = "ss"
}
