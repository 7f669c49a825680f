/*
 * Models a tracking event with code "tr" that carries a level, a session, a step and an optional
 * list of in-progress names, and renders it as JSON or as a debug string. Equality and hashing
 * cover level, sessionId, step and inProgress but leave timestamp out, so two events built at
 * different moments can compare equal.
 */
package app.tracking.event2

import app.tracking.event.Event
import org.json.JSONArray
import org.json.JSONObject

class TrackingEvent(
    val level: Int,
    val sessionId: Long,
    val step: Int,
    val inProgress: List<String>?
) : Event {

    val timestamp: Long

    init {
        // Captured once at construction, so the value marks when the object was built, not when it
        // is serialized.
        timestamp = System.currentTimeMillis()
    }

    override val code: String
        get() = "tr"

    override fun getJson(): String {
            val jsonObj = JSONObject()
            jsonObj.accumulate("code", code)
            jsonObj.accumulate("timestamp", timestamp)
            jsonObj.accumulate("level", level)
            jsonObj.accumulate("sessionId", sessionId)
            jsonObj.accumulate("step", step)
            // A null or empty list leaves the inProgress key out entirely; each key is added only
            // once, so accumulate stores a plain value.
            if (inProgress != null && inProgress.isNotEmpty()) {
                val array = JSONArray()
                for (item in inProgress) {
                    array.put(item)
                }
                jsonObj.accumulate("inProgress", array)
            }
            return jsonObj.toString()
        }

    override fun toString(): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append("\n\t code: $code\n")
        stringBuffer.append("\t timestamp: $timestamp\n")
        stringBuffer.append("\t level: $level\n")
        stringBuffer.append("\t sessionId: $sessionId\n")
        stringBuffer.append("\t step: $step\n")
        if (inProgress != null && inProgress.isNotEmpty()) {
            stringBuffer.append("\t inProgress: $inProgress\n")
        }
        return stringBuffer.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (step != other.step) return false
        // Lists are compared by content; a null list and an empty list differ here, even though
        // the JSON omits both.
        if (inProgress != other.inProgress) return false
        return true
    }

    override fun hashCode(): Int {
        // Example: level 2, sessionId 5, step 1 and a null list give 2, then 67, then 2078, then
        // 64418.
        var result = level
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + step
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }
}
