/*
 * Database model holding a row id, a project id and a flag that says whether the restore event was
 * already sent. Its selected columns come from two tables: _id and projectId from EventTable, and
 * the flag from ProjectTable. toList exposes only projectId and the flag as parameters. updateData
 * merges incoming parameters by name into that list and copies the result back into the fields.
 */
package app.payment.events

import app.storage.db.DbValue
import app.storage.db.EventTable
import app.storage.db.ProjectTable
import app.storage.db.SelectParameter
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName

internal class RestoreEventRecord(
    var rowId  :Long,
    var projectId: Long,
    var alreadySendRestoreEvent: Boolean): DbModel() {

    override fun getModelColumnsTypes(): List<SelectParameter> {
        return listOf(
            SelectParameter("_id", EventTable),
            SelectParameter("projectId", EventTable),
            SelectParameter("alreadySendRestoreEvent", ProjectTable))
    }

    /**
     * idKey reads and writes rowId directly, so setting either one changes the other.
     */
    override var idKey: Long
        get() = rowId
        set(id) {
            rowId = id
        }

    override fun toList(): List<EventParam> {
        return listOf(EventParam("projectId", DbValue.LongValue(projectId)),
            EventParam("alreadySendRestoreEvent", DbValue.BooleanValue(alreadySendRestoreEvent)))
    }

    override fun updateData(eventParams: List<EventParam>) {
        // Rebuilt from the current fields on each call. Incoming params whose names are not in
        // toList are ignored, and matches with a different value overwrite the copy.
        val currentParams = toList()
        eventParams.forEach { newEvenv ->
            currentParams.find { eventParam ->
                eventParam.name == newEvenv.name && eventParam.value != newEvenv.value
            }?.let { eventParam ->
                eventParam.value = newEvenv.value
            }
        }
        // The casts expect projectId to arrive as a LongValue and the flag as a BooleanValue; any
        // other DbValue kind throws ClassCastException.
        currentParams.containsName("projectId")?.let { projectId = (it.value as DbValue.LongValue).value }
        currentParams.containsName("alreadySendRestoreEvent")?.let { alreadySendRestoreEvent = (it.value as DbValue.BooleanValue).value }
    }
}
