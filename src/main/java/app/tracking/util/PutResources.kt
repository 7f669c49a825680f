package app.tracking.util

import app.tracking.event.Resources
import org.json.JSONObject

/**
 * Writes the resources as an object under key; null or empty resources leave the key out.
 */
fun putResources(key: String, resources: Resources?, json: JSONObject) {
    if (resources == null || resources.resource.isEmpty()) return
    json.accumulate(key, JSONObject(resources.resource))
}

/**
 * Writes the list as an array under "inProgress"; a null or empty list leaves the key out.
 */
fun putInProgress(inProgress: List<String>?, json: JSONObject) {
    if (inProgress.isNullOrEmpty()) return
    json.accumulate("inProgress", org.json.JSONArray(inProgress))
}
