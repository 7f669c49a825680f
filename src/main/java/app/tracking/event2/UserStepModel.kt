/*
 * Maps a user's step row for the database layer: toList exposes userId and step as parameters, and
 * updateData copies changed values back into the fields.
 */
package app.tracking.event2

import app.storage.db.DbValue
import app.storage.db.EventTable
import app.storage.db.SelectParameter
import app.storage.db.UserTable
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName

class UserStepModel (
    var id: Long,
    var userId: Long,
    var step: Int
) : DbModel() {

    override var idKey: Long
        get() = id
        set(id) {
            this.id = id
        }

    override fun getModelColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", EventTable),
            SelectParameter("userId", EventTable),
            SelectParameter("step", UserTable)
        )

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", DbValue.LongValue(userId)),
            EventParam("step", DbValue.IntValue(step))
        )
    }

    /**
     * Builds a fresh parameter list from the current fields and overwrites the entries whose names
     * match and whose values differ, then reads userId and step back. Unknown names are ignored
     * and id is never touched; for example, userId 7, step 3 and input [step=4] keep userId 7 and
     * set step to 4.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val data = toList()
        for (updated in eventParams) {
            var needToUpdate: EventParam? = null
            for (old in data) {
                if (old.name == updated.name && old.value != updated.value) {
                    needToUpdate = old
                    break
                }
            }
            if (needToUpdate != null) {
                needToUpdate.value = updated.value
            }
        }
        val userId: EventParam? = data.containsName("userId")
        if (userId != null) {
            // The cast throws ClassCastException if the supplied userId value is not a LongValue;
            // the same holds for step and IntValue.
            this.userId = (userId.value as DbValue.LongValue).value
        }
        val step: EventParam? = data.containsName("step")
        if (step != null) {
            this.step = (step.value as DbValue.IntValue).value
        }
    }
}
