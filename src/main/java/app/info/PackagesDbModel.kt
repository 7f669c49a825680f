/*
 * Stores a user's package data as a database row and also serializes a list of AppInfo objects as
 * an event. Persisted state flows through toList, which exposes userId, packagesJson and uuid as
 * named params, and updateData, which merges incoming params into that list and writes them back
 * to the fields. rowId is kept apart from those params and reached through idKey. getJson reads
 * only the in-memory packages list, never packagesJson.
 */
package app.info

import app.storage.db.DbValue
import app.storage.db.EventTable
import app.storage.db.IdentifierTable
import app.storage.db.ResourceTable
import app.storage.db.SelectParameter
import app.tracking.event.Event
import app.util.toJsonObject
import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class PackagesDbModel(
    var rowId: Long = -1,
    private var userId: Long = -1,
    private var packagesJson: String? = null,
    private val packages: List<AppInfo>,
    var uuid: String = UUID.randomUUID().toString()
) : DbModel(), Event {
    override var idKey: Long
        get() = rowId
        set(value) {
            rowId = value
        }

    override fun getModelColumnsTypes(): List<SelectParameter> {
        val table = EventTable
        return listOf(
            SelectParameter("_id", table),
            SelectParameter("userId", table),
            SelectParameter("packagesJson", IdentifierTable),
            SelectParameter("uuid", ResourceTable)
        )
    }

    /**
     * Params whose names match none of the three fields are dropped. Each matching value is copied
     * back with a cast, which throws if the param holds a different DbValue subtype, such as a
     * StringValue under userId.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val convert = toList()
        eventParams.forEach { upParam ->
            convert.firstOrNull {
                it.name == upParam.name && it.value != upParam.value
            }?.also { it.value = upParam.value }
        }
        convert.containsName("userId")?.let {
            userId = (it.value as DbValue.LongValue).value
        }
        convert.containsName("packagesJson")?.let {
            packagesJson = (it.value as DbValue.NullableStringValue).value
        }
        convert.containsName("uuid")?.let {
            uuid = (it.value as DbValue.StringValue).value
        }
    }

    override fun toList() = listOf(
        EventParam("userId", DbValue.LongValue(userId)),
        EventParam("packagesJson", DbValue.NullableStringValue(packagesJson)),
        EventParam("uuid", DbValue.StringValue(uuid))
    )

    var identifier: String? = null
    var identifiers: Identifiers? = null

    override fun getJson(): String {
            val jArray = JSONArray()
            // Each AppInfo becomes one array element, in list order, and an empty list yields an
            // empty array under the key.
            packages.forEach {
                jArray.put(toJsonObject(it))
            }

            val jObj = JSONObject()
            jObj.accumulate("packages", jArray)

            return jObj.toString()
        }

    override val code: String = ""
}
