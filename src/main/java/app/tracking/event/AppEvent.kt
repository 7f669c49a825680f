/*
 * Holds one app event, coded "al" unless another code is passed and stamped with the creation time
 * by default. It renders the event as JSON or indented text, and equality and hash use code and
 * timestamp together.
 */
package app.tracking.event

import org.json.JSONObject

class AppEvent(
    override val code: String="al",
    val timestamp: Long = System.currentTimeMillis()
) : Event {
    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        return json.toString()
    }

    /**
     * Example: code "al" hashes to 97*31+108 = 3115, so timestamp 5 gives 31*3115+5 = 96570.
     */
    override fun hashCode(): Int {
        var hash = code.hashCode()
        hash = 31 * hash + timestamp.hashCode()

        return hash
    }

    override fun toString(): String {
        val buffer = StringBuffer()
            .append("\n\t code: $code\n")
            .append("\t timestamp: $timestamp\n")
        return buffer.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppEvent) {
            return false
        }

        if (this.code != (other as AppEvent).code) {
            return false
        }

        return this.timestamp == other.timestamp
    }
}
