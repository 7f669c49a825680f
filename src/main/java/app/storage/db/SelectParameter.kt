/*
 * Data class pairing a column name with a TableSpec case; equality compares both.
 */
package app.storage.db

data class SelectParameter(
    val columnName: String,
    val columnType: TableSpec)
