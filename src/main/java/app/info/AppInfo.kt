/*
 * Mutable holder of app, SDK, device and install details, several of them nullable.
 */
package app.info

class AppInfo(
    var language: String,
    var appId: String?,
    var appVersion: String?,
    var sdkVersion: String,
    var installTime: Long,
    var deviceModel: String?,
    var engine: String,
    var installationSource: String,
    var packages: List<String>?
)
