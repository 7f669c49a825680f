/*
 * Comparison suffixes appended after a column name, each ending in one ? placeholder.
 */
package app.storage.db

internal enum class MatchOperator(val pattern: String) {
    JEST_ONE("=?"),
    EXCEPT_ONE("!=?")
}
