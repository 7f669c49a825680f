/*
 * Another TableSpec case that declares nothing; an exhaustive when over TableSpec has to cover it.
 */
package app.storage.db

internal object ReportTable: TableSpec()
