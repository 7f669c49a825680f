/*
 * Holds an Android Context, exposed to Java callers as a plain public field.
 */
package app.advertising

import android.content.Context

class AdvertisingContext(
    @JvmField val context: Context
)
