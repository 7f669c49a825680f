/*
 * Member-less TableSpec singleton, usable wherever a TableSpec such as SelectParameter.columnType
 * is expected.
 */
package app.storage.db

internal object IdentifierTable: TableSpec()
