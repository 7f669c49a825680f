/*
 * Declared as a fun interface, so a Kotlin lambda can serve as a ReferrerTask.
 */
package app.referrer

fun interface ReferrerTask {
    fun execute()
}
