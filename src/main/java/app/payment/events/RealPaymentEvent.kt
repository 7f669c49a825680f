/*
 * Records a real-money payment as a tracking Event with code "rp", holding price, order ID,
 * product ID and currency code alongside session and level. getJson builds one JSON object from
 * those fields plus a creation-time timestamp. toString renders the same values as indented lines.
 */
package app.payment.events

import app.tracking.event.Event
import org.json.JSONArray
import org.json.JSONObject

internal class RealPaymentEvent(val sessionId: Long, val level: Int, val price: Double, val orderId: String, val productId: String, val currencyCode: String, val inProgress: List<String>?) : Event
{
    override val code = "rp"

    // Captured at construction in epoch milliseconds.
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String
    {
        val jsonObject = JSONObject()
        jsonObject.accumulate("code", code)
        jsonObject.accumulate("timestamp", timestamp)
        jsonObject.accumulate("sessionId", sessionId)
        jsonObject.accumulate("level", level)
        jsonObject.accumulate("price", price)
        jsonObject.accumulate("orderId", orderId)
        jsonObject.accumulate("productId", productId)
        jsonObject.accumulate("currencyCode", currencyCode)
        // inProgress is written as a JSON array only when it is non-null and non-empty; otherwise
        // the key is absent.
        if (!inProgress.isNullOrEmpty())
        {
            val ip = JSONArray()
            inProgress.forEach { ip.put(it) }
            jsonObject.accumulate("inProgress", ip)
        }
        return jsonObject.toString()
    }

    override fun toString(): String
    {
        val buffer = StringBuffer()
        buffer.append("\n\t code: $code\n")
        buffer.append("\t timestamp: $timestamp\n")
        // toString lists level before sessionId, the reverse of the order in getJson.
        buffer.append("\t level: $level\n")
        buffer.append("\t sessionId: $sessionId\n")
        buffer.append("\t price: $price\n")
        buffer.append("\t orderId: $orderId\n")
        buffer.append("\t productId: $productId\n")
        buffer.append("\t currencyCode: $currencyCode\n")
        if(!inProgress.isNullOrEmpty())
        {
            buffer.append("\t inProgress: $inProgress\n")
        }
        return buffer.toString()
    }
}
