/* Stand-in for the devtodev SDK's JSON printer (analytics service, not served by any registry). */
package com.devtodev.analytics.internal.utils

import org.json.JSONArray
import org.json.JSONObject

object JsonPretty {
    /** Indented JSON, or the text as it is when it is not JSON. */
    fun toPrettyJson(text: String): String = try {
        if (text.trimStart().startsWith("[")) JSONArray(text).toString(2) else JSONObject(text).toString(2)
    } catch (e: Exception) {
        text
    }
}
