/*
 * Records a subscription payment as a tracking Event with code "sbs". Its fields, JSON key order
 * and text dump match the real-payment event one for one, and they differ only in code. getJson
 * fills a new JSONObject inside apply, so every accumulate targets that object before it is
 * serialized.
 */
package app.payment.events

import app.tracking.event.Event
import org.json.JSONArray
import org.json.JSONObject

internal class SubscriptionPaymentEvent(val sessionId               : Long,
                                        val level                   : Int,
                                        val price                   : Double,
                                        val orderId                 : String,
                                        val productId               : String,
                                        val currencyCode            : String,
                                        val inProgress              : List<String>?): Event {

    override val code: String = "sbs"

    /**
     * Epoch milliseconds at construction. Two events built from the same arguments still differ
     * here, and the class has no equals or hashCode override.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String
    {
        return JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("level", level)
            accumulate("price", price)
            accumulate("orderId", orderId)
            accumulate("productId", productId)
            accumulate("currencyCode", currencyCode)
            // The nested apply fills a fresh JSONArray from inProgress; a null or empty list
            // leaves the key out.
            if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray().apply { inProgress.forEach{ put(it) } })
        }.toString()
    }

    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("\n\t code: $code\n")
        buffer.append("\t timestamp: $timestamp\n")
        buffer.append("\t level: $level\n")
        buffer.append("\t sessionId: $sessionId\n")
        buffer.append("\t price: $price\n")
        buffer.append("\t orderId: $orderId\n")
        buffer.append("\t productId: $productId\n")
        buffer.append("\t currencyCode: $currencyCode\n")
        // The same null-or-empty check as getJson keeps the text dump in step with the JSON.
        if(!inProgress.isNullOrEmpty()) buffer.append("\t inProgress: $inProgress\n")
        return buffer.toString()
    }

}
