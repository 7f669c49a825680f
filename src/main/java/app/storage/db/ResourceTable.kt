/*
 * TableSpec singleton without members, told apart from the other cases only by identity.
 */
package app.storage.db

internal object ResourceTable: TableSpec()
