/*
 * Member-less singleton case of TableSpec, like the other table objects in this package.
 */
package app.storage.db

internal object UserTable: TableSpec()
