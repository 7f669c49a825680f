/*
 * Holds one result as named values; findValue returns the first value whose name matches, or null.
 */
package app.storage.db

import com.devtodev.analytics.internal.storage.EventParam

internal data class SelectRecords(
    val data: List<EventParam>
) {

    fun findValue(name: String): DbValue? {
        val param = data.firstOrNull { it.name == name }
        return param?.value
    }
}
