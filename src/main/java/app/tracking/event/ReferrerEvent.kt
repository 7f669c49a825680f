/*
 * Captures campaign attribution for a session: source, campaign, content, medium and term, any of
 * which may be null. It also holds an optional inProgress string, the tag "rf" and a creation
 * timestamp. getJson passes every campaign field to the JSON object without a null check and adds
 * inProgress as an array only when it is non-empty. toString prints only the campaign fields that
 * are non-null.
 */
package app.tracking.event

import org.json.JSONArray
import org.json.JSONObject

/**
 * Equality and hash cover sessionId, the five campaign fields and inProgress; the timestamp is
 * left out, so identical referrers created at different times compare equal.
 */
class ReferrerEvent(
    val sessionId: Long,
    val source: String?,
    val campaign: String?,
    val content: String?,
    val medium: String?,
    val term: String?,
    inProgress: String?
) : Event {
    override val code: String = "rf"

    /**
     * Kept private, so code outside the class cannot read it back.
     */
    private val inProgress: String? = inProgress
    /**
     * Set when the object is built and used only by getJson and toString.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("sessionId", sessionId)
        json.accumulate("source", source)
        json.accumulate("campaign", campaign)
        json.accumulate("content", content)
        json.accumulate("medium", medium)
        json.accumulate("term", term)
        // Each character becomes its own array element in order, so "ab" gives a two-element array
        // holding the characters a and b.
        if (inProgress?.isNotEmpty() == true) {
            val jsonArray = JSONArray()
            inProgress.indices.forEach { idx ->
                jsonArray.put(inProgress[idx])
            }
            json.accumulate("inProgress", jsonArray)
        }
        return json.toString()
    }

    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("\n\t code: " + code + "\n")
        buffer.append("\t timestamp: $timestamp\n")
        buffer.append("\t sessionId: $sessionId\n")
        if (source != null) {
            buffer.append("\t source: $source\n")
        }
        if (campaign != null) {
            buffer.append("\t campaign: $campaign\n")
        }
        if (content != null) {
            buffer.append("\t content: $content\n")
        }
        if (medium != null) {
            buffer.append("\t medium: $medium\n")
        }
        if (term != null) {
            buffer.append("\t term: $term\n")
        }
        // Null and empty inProgress are both left out, as in getJson.
        if (inProgress?.isNotEmpty() == true) {
            buffer.append("\t inProgress: $inProgress\n")
        }
        return buffer.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ReferrerEvent) {
            return false
        }

        // The first differing field ends the check, so the fields are compared one at a time in
        // constructor order.
        if (this.sessionId != other.sessionId) {
            return false
        }

        if (this.source != other.source) {
            return false
        }

        if (this.campaign != other.campaign) {
            return false
        }

        if (this.content != other.content) {
            return false
        }

        if (this.medium != other.medium) {
            return false
        }

        if (this.term != other.term) {
            return false
        }

        return this.inProgress == other.inProgress
    }

    /**
     * Uses the same fields as equals; each null field adds 0 before the next multiply-by-31 step.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (campaign?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (medium?.hashCode() ?: 0)
        result = 31 * result + (term?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }
}
