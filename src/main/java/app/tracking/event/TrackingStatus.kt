/*
 * Records whether tracking is allowed, with code "ts" and the creation time, and renders it as
 * JSON or indented text.
 */
package app.tracking.event

import org.json.JSONObject

class TrackingStatus(
    val trackingAllowed: Boolean
) : Event {
    val timestamp: Long = System.currentTimeMillis()

    /**
     * A getter that returns a constant, so no backing field is stored.
     */
    override val code: String
        get() = "ts"

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("trackingAllowed", trackingAllowed)
        return json.toString()
    }

    override fun toString(): String {
        val StringBuffer = StringBuffer()
            .append("\n\t code: $code\n")
            .append("\t timestamp: $timestamp\n")
            .append("\t trackingAllowed: $trackingAllowed\n")
        return StringBuffer.toString()
    }

    /**
     * Only trackingAllowed is compared, so any two statuses with the same flag are equal whatever
     * their timestamps. Their hash is 1 for true and 0 for false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is TrackingStatus) {
            return false
        }

        return this.trackingAllowed == other.trackingAllowed
    }

    override fun hashCode(): Int {
        return if (trackingAllowed) 1 else 0
    }
}
