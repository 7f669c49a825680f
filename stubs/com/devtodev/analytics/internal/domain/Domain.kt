/* Stand-in for the devtodev SDK's domain types (analytics service, not served by any registry). */
package com.devtodev.analytics.internal.domain

import app.storage.db.SelectParameter
import app.tracker.sdk.core.tracking.event.progression.ProgressionLocation
import com.devtodev.analytics.internal.storage.EventParam

/** One user of the app on this device; the default user has the empty id. */
class User(
    val idKey: Long,
    var userId: String?,
    var isDefaultUser: Boolean,
    var level: Int = 1
) {
    var sessionId: Long? = null
    var lastBackgroundTime: Long? = null
    var backendId: Long? = null
    var location: ProgressionLocation? = null
}

/** A row model: its columns, its values as parameters, and the row id. */
abstract class DbModel {
    abstract var idKey: Long
    abstract fun getModelColumnsTypes(): List<SelectParameter>
    abstract fun toList(): List<EventParam>
    abstract fun updateData(eventParams: List<EventParam>)
}
