/*
 * Singleton case of the sealed TableSpec with no members; only its identity distinguishes it.
 */
package app.storage.db

internal object EventTable: TableSpec()
