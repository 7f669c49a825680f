/*
 * Models a session event carrying its id, level, length and optional progress list, serialized to
 * JSON. The timestamp is read from the system clock once, when the object is created, so getJson
 * and toString report creation time and not the moment of serialization. equals and hashCode
 * ignore that timestamp, so two events built at different moments with equal fields compare equal
 * and hash alike.
 */
package app.events

import app.tracking.event.Event
import org.json.JSONArray
import org.json.JSONObject

class SessionEvent(
    val sessionId: Long,
    val level: Int,
    val length: Long,
    val inProgress: List<String>?
) : Event {
    /**
     * Fixed at construction, so serializing the same instance twice yields the same timestamp.
     */
    private val _timestamp = System.currentTimeMillis()
    override val code: String = "ue"

    override fun getJson(): String {
            val jObj = JSONObject()
            jObj.accumulate("code", code)
            jObj.accumulate("timestamp", _timestamp)
            jObj.accumulate("sessionId", sessionId)
            jObj.accumulate("level", level)
            jObj.accumulate("length", length)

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
            append("\t timestamp: $_timestamp\n")
            append("\t sessionId: $sessionId\n")
            append("\t level: $level\n")
            append("\t length: $length\n")
            if (!inProgress.isNullOrEmpty()) {
                append("\t inProgress: $inProgress\n")
            }
            toString()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionEvent) return false
        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        if (length != other.length) return false
        // inProgress is compared by list equality, so a null list differs from an empty one here
        // even though getJson omits both.
        if (inProgress != other.inProgress) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + level.hashCode()
        result = 31 * result + length.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

}
