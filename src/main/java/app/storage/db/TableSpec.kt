/*
 * Sealed, so every subtype must sit in this package and module; no case adds members.
 */
package app.storage.db

sealed class TableSpec {
}
