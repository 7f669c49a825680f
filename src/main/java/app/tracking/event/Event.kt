/*
 * Contract for trackable events: a short code plus a JSON string form.
 */
package app.tracking.event

interface Event {
    val code: String
    fun getJson(): String
}
