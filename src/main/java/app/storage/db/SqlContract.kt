/*
 * Singleton that inherits BaseColumns._ID ("_id"), the primary key column name used throughout the
 * schema.
 */
package app.storage.db

import android.provider.BaseColumns

internal object SqlContract : BaseColumns
