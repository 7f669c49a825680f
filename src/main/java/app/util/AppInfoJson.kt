package app.util

import app.info.AppInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's description as sent in a report; null fields are left out.
 */
fun toJsonObject(appInfo: AppInfo): JSONObject {
    val json = JSONObject()
    json.put("language", appInfo.language)
    json.putOpt("appId", appInfo.appId)
    json.putOpt("appVersion", appInfo.appVersion)
    json.put("sdkVersion", appInfo.sdkVersion)
    json.put("installTime", appInfo.installTime)
    json.putOpt("deviceModel", appInfo.deviceModel)
    json.put("engine", appInfo.engine)
    json.put("installationSource", appInfo.installationSource)
    appInfo.packages?.let { json.put("packages", JSONArray(it)) }
    return json
}
