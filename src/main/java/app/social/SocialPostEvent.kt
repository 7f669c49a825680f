/*
 * Records a post to a social network as an event. The constructor's fields and a timestamp taken
 * when the object is built are written as JSON under code "sp", and inProgress is added only when
 * it has entries. toString prints the same fields as indented lines for logs.
 */
package app.social

import app.tracking.event.Event
import app.tracking.util.putInProgress
import org.json.JSONObject

class SocialPostEvent(
    val level: Int,
    val sessionId: Long,
    val socialNetwork: String,
    val reason: String,
    val inProgress: List<String>?
) : Event {
    override val code: String = "sp"
    /**
     * The time is fixed at construction, so getJson called later, or more than once, writes the
     * same timestamp.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("level", level)
        json.accumulate("sessionId", sessionId)
        json.accumulate("socialNetwork", socialNetwork)
        json.accumulate("reason", reason)
        putInProgress(inProgress, json)
        return json.toString()
    }

    override fun toString(): String {
        return StringBuffer().run {
            append("\n\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t level: $level\n")
            append("\t sessionId: $sessionId\n")
            append("\t socialNetwork: $socialNetwork\n")
            append("\t reason: $reason\n")
            if (!inProgress.isNullOrEmpty()) {
                append("\t inProgress: $inProgress\n")
            }
            toString()
        }
    }
}
