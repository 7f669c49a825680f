/*
 * Records a purchase as a tracking Event with code "vp" and stamps it with the time it was built.
 * getJson turns the fields into a JSON string, and toString gives an indented text dump of the
 * same values. Both outputs include inProgress only when that list is non-null and non-empty.
 * equals and hashCode cover every constructor field but leave out timestamp, so two events built
 * at different moments from the same data count as equal.
 */
package app.payment.events

import app.tracking.event.Event
import app.tracking.event.Resources
import app.tracking.util.putResources
import org.json.JSONArray
import org.json.JSONObject

/**
 * purchasePrice is serialized through putResources instead of a plain accumulate call.
 */
internal class PurchaseEvent( val level        : Int,
                              val sessionId    : Long,
                              val purchaseAmount: Long,
                              val purchasePrice: Resources,
                              val purchaseType : String,
                              val purchaseId   : String,
                              val inProgress   : List<String>?): Event
{
    override val code: String = "vp"

    // Set once at construction from wall-clock epoch milliseconds; it is not a constructor
    // parameter and takes no part in equality.
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String
    {
        val json = JSONObject()
        // Each key is accumulated only once on a fresh JSONObject, so accumulate acts like put
        // here and no value is turned into an array.
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("level", level)
        json.accumulate("sessionId", sessionId)
        json.accumulate("purchaseAmount", purchaseAmount)
        putResources("purchasePrice", purchasePrice, json)
        json.accumulate("purchaseType", purchaseType)
        json.accumulate("purchaseId", purchaseId)
        // A null list and an empty list both leave the key out entirely, rather than writing null
        // or an empty array.
        if (!inProgress.isNullOrEmpty())
        {
            val ip = JSONArray()
            inProgress.forEach { ip.put(it) }
            json.accumulate("inProgress", ip)
        }
        return json.toString()
    }

    override fun toString(): String
    {
        val buffer = StringBuffer()
        buffer.append("\n\t code: $code\n")
        buffer.append("\t timestamp: $timestamp\n")
        buffer.append("\t level: $level\n")
        buffer.append("\t sessionId: $sessionId\n")
        buffer.append("\t purchaseAmount: $purchaseAmount\n")
        // The price block is printed only when the resource has entries, and each entry gets its
        // own line with a double indent.
        if (purchasePrice.resource.isNotEmpty()) {
            buffer.append("\t purchasePrice: \n")
            purchasePrice.resource.forEach {
                buffer.append("\t\t parameter key: ${it.key} value: ${it.value}\n")
            }
        }
        buffer.append("\t purchaseType: $purchaseType\n")
        buffer.append("\t purchaseId: $purchaseId\n")
        if(!inProgress.isNullOrEmpty()){
            buffer.append("\t inProgress: $inProgress\n")
        }
        return buffer.toString()
    }

    override fun hashCode(): Int
    {
        // Uses the usual 31-multiplier chain seeded with level, so a null inProgress adds 0.
        var result = level
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + purchaseAmount.hashCode()
        result = 31 * result + purchasePrice.resource.hashCode()
        result = 31 * result + purchaseType.hashCode()
        result = 31 * result + purchaseId.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is PurchaseEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (purchaseAmount != other.purchaseAmount) return false
        if (purchasePrice != other.purchasePrice) return false
        if (purchaseType != other.purchaseType) return false
        if (purchaseId != other.purchaseId) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
