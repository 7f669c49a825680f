/*
 * Models a social network event with a level, session id, network name and optional progress list,
 * serialized to a JSON string. The timestamp comes from the system clock when the object is
 * created and appears in getJson and toString. equals and hashCode leave it out, so events with
 * equal fields built at different times compare equal and hash alike. The progress list is written
 * only when it has at least one entry.
 */
package app.social

import app.tracking.event.Event
import org.json.JSONArray
import org.json.JSONObject

class SocialNetworkEvent(
    val level: Int,
    val sessionId: Long,
    val socialNetwork: String,
    val inProgress: List<String>?
) : Event {
    override val code: String = "sc"
    /**
     * Read once at construction, so the serialized time marks when the object was created, not
     * when it is sent.
     */
    private val _timestamp = System.currentTimeMillis()
    override fun getJson(): String {
            val jObj = JSONObject()
            jObj.accumulate("code", code)
            jObj.accumulate("timestamp", _timestamp)
            jObj.accumulate("level", level)
            jObj.accumulate("sessionId", sessionId)
            jObj.accumulate("socialNetwork", socialNetwork)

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
            append("\t level: $level\n")
            append("\t sessionId: $sessionId\n")
            append("\t socialNetwork: $socialNetwork\n")
            if (!inProgress.isNullOrEmpty()) {
                append("\t inProgress: $inProgress\n")
            }
            toString()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SocialNetworkEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (socialNetwork != other.socialNetwork) return false
        // Here a null and an empty progress list count as different, although both serialize the
        // same way.
        if (inProgress != other.inProgress) return false
        return true
    }

    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + socialNetwork.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }


}
