/*
 * Empty TableSpec singleton; checking against it with is or == identifies this case.
 */
package app.storage.db

internal object ProjectTable: TableSpec()
