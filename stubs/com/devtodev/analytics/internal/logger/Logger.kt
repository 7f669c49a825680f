/* Stand-in for the devtodev SDK's logger (analytics service, not served by any registry): writes to the Android log. */
package com.devtodev.analytics.internal.logger

import android.util.Log
import com.devtodev.analytics.external.DTDLogLevel

object Logger {
    private const val TAG = "DevToDev"
    var level: DTDLogLevel = DTDLogLevel.Error

    fun error(message: String, error: Throwable?) {
        if (level >= DTDLogLevel.Error) Log.e(TAG, message, error)
    }

    fun warning(message: String, error: Throwable?) {
        if (level >= DTDLogLevel.Warning) Log.w(TAG, message, error)
    }

    fun info(message: String, error: Throwable?) {
        if (level >= DTDLogLevel.Info) Log.i(TAG, message, error)
    }

    fun debug(message: String, error: Throwable?) {
        if (level >= DTDLogLevel.Debug) Log.d(TAG, message, error)
    }
}
