/*
 * Records a level-up with its session id and optional resource snapshots for balance, spent,
 * earned and bought. It also carries an optional list of in-progress items, the tag "lu" and a
 * creation timestamp. getJson hands each Resources value to putResources under its own key, and it
 * writes inProgress as a JSON array only when the list has entries. equals and hashCode cover
 * every constructor field but not the timestamp, and resource groups compare by the contents of
 * their maps.
 */
package app.tracking.event

import app.tracking.util.putResources
import org.json.JSONArray
import org.json.JSONObject

class LevelUpEvent(
    val level: Int,
    val sessionId: Long,
    val balance: Resources?,
    var spent: Resources?,
    var earned: Resources?,
    var bought: Resources?,
    val inProgress: List<String>?
) : Event {
    override val code: String = "lu"
    /**
     * Set when the object is built and used only by getJson and toString.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("level", level)
        // putResources receives the key, the possibly null value and the target object, so null
        // handling is left to it.
        putResources("balance", balance, json)
        putResources("spent", spent, json)
        putResources("earned", earned, json)
        putResources("bought", bought, json)
        json.accumulate("sessionId", sessionId)
        // Null and empty lists both skip the key; a list ["a","b"] becomes the array ["a","b"] in
        // list order.
        if (inProgress?.isNotEmpty() == true) {
            val jsonArray = JSONArray()
            inProgress.forEach {
                jsonArray.put(it)
            }
            json.accumulate("inProgress", jsonArray)
        }
        return json.toString()
    }

    override fun hashCode(): Int {
        var result = level
        result = 31 * result + sessionId.hashCode()
        // Hashes the wrapped map, which equals Resources.hashCode, so this stays consistent with
        // equals comparing Resources. A null group yields 0 through the nullable hashCode
        // extension.
        result = 31 * result + (balance?.resource.hashCode() ?: 0)
        result = 31 * result + (spent?.resource.hashCode() ?: 0)
        result = 31 * result + (earned?.resource.hashCode() ?: 0)
        result = 31 * result + (bought?.resource.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("\n\t code: $code\n")
        buffer.append("\t timestamp: $timestamp\n")
        buffer.append("\t level: $level\n")
        buffer.append("\t sessionId: $sessionId\n")
        // Empty or null groups are left out. balance is a val and smart-casts after the check,
        // while spent, earned and bought are var, so their blocks below repeat the safe calls.
        if (balance?.resource?.isNotEmpty() == true) {
            buffer.append("\t balance: \n")
            balance.resource.forEach { (resource, amount) ->
                buffer.append("\t\tresource: $resource amount: $amount \n")
            }
        }
        if (spent?.resource?.isNotEmpty() == true) {
            buffer.append("\t spent: \n")
            spent?.resource?.forEach { (resource, amount) ->
                buffer.append("\t\tresource: $resource amount: $amount \n")
            }
        }
        if (earned?.resource?.isNotEmpty() == true) {
            buffer.append("\t earned: \n")
            earned?.resource?.forEach { (resource, amount) ->
                buffer.append("\t\tresource: $resource amount: $amount \n")
            }
        }
        if (bought?.resource?.isNotEmpty() == true) {
            buffer.append("\t bought: \n")
            bought?.resource?.forEach { (resource, amount) ->
                buffer.append("\t\tresource: $resource amount: $amount \n")
            }
        }
        if (inProgress?.isNotEmpty() == true) {
            buffer.append("\t inProgress: $inProgress\n")
        }
        return buffer.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is LevelUpEvent) {
            return false
        }

        if (this.level != other.level) {
            return false
        }

        if (this.sessionId != other.sessionId) {
            return false
        }

        if (this.balance != other.balance) {
            return false
        }

        if (this.spent != other.spent) {
            return false
        }

        if (this.earned != other.earned) {
            return false
        }

        if (this.bought != other.bought) {
            return false
        }

        return this.inProgress == other.inProgress
    }
}
