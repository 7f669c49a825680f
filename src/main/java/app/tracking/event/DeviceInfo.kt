/*
 * Takes a snapshot of OS, display, hardware, time zone, ad-tracking and identifier data, tagged
 * with the fixed code "di" and the creation time. getJson writes the fields to one JSON object,
 * each under its own key. toString gives one tab-indented line per field, and both skip
 * advertisingId when it is null. equals and hashCode compare every constructor field and leave out
 * code and timestamp, so snapshots of the same device taken at different moments are equal.
 */
package app.tracking.event

import org.json.JSONObject

class DeviceInfo(
    val osVersion: String,
    val os: String,
    val displayPpi: Int,
    val displayResolution: String,
    val displayDiagonal: Double,
    val manufacturer: String,
    val model: String,
    val timeZoneOffset: Int,
    val density: Int,
    val limitAdTracking: Boolean,
    val userAgent: String,
    val androidId: String,
    val advertisingId: String?,
    val uuid: String,
    val instanceId: String
) : Event {
    /**
     * Fixed for every instance and not a constructor parameter, so it never takes part in
     * equality.
     */
    override val code: String = "di"
    /**
     * Taken once when the object is built and excluded from equals and hashCode.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun getJson(): String {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("osVersion", osVersion)
        json.accumulate("os", os)
        json.accumulate("displayPpi", displayPpi)
        json.accumulate("displayResolution", displayResolution)
        json.accumulate("displayDiagonal", displayDiagonal)
        json.accumulate("manufacturer", manufacturer)
        json.accumulate("model", model)
        json.accumulate("timeZoneOffset", timeZoneOffset)
        // The JSON key differs from the property name: limitAdTracking is written as
        // isLimitAdTrackingEnabled, and toString uses the same label.
        json.accumulate("isLimitAdTrackingEnabled", limitAdTracking)
        json.accumulate("userAgent", userAgent)
        json.accumulate("androidId", androidId)
        // A null advertisingId leaves the key out entirely instead of writing a placeholder.
        if (advertisingId != null) {
            json.accumulate("advertisingId", advertisingId)
        }
        json.accumulate("uuid", uuid)
        json.accumulate("instanceId", instanceId)
        return json.toString()
    }

    /**
     * Output starts with a newline and puts each field on its own tab-indented "name: value" line.
     */
    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("\n\t code: $code\n")
        buffer.append("\t timestamp: $timestamp\n")
        buffer.append("\t osVersion: $osVersion\n")
        buffer.append("\t os: $os\n")
        buffer.append("\t displayPpi: $displayPpi\n")
        buffer.append("\t displayResolution: $displayResolution\n")
        buffer.append("\t displayDiagonal: $displayDiagonal\n")
        buffer.append("\t manufacturer: $manufacturer\n")
        buffer.append("\t model: $model\n")
        buffer.append("\t timeZoneOffset: $timeZoneOffset\n")
        buffer.append("\t isLimitAdTrackingEnabled: $limitAdTracking\n")
        buffer.append("\t userAgent: $userAgent\n")
        buffer.append("\t androidId: $androidId\n")
        if (advertisingId != null) {
            buffer.append("\t advertisingId: $advertisingId\n")
        }
        buffer.append("\t uuid: $uuid\n")
        buffer.append("\t instanceId: $instanceId\n")
        return buffer.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is DeviceInfo)
            return false

        if (osVersion != other.osVersion)
            return false

        if (os != other.os)
            return false

        if (displayPpi != other.displayPpi)
            return false

        if (displayResolution != other.displayResolution)
            return false

        if (displayDiagonal != other.displayDiagonal)
            return false

        if (manufacturer != other.manufacturer)
            return false

        if (model != other.model)
            return false

        if (timeZoneOffset != other.timeZoneOffset)
            return false

        if (density != other.density)
            return false

        if (limitAdTracking != other.limitAdTracking)
            return false

        if (userAgent != other.userAgent)
            return false

        if (androidId != other.androidId)
            return false

        // Nullable comparison: two null advertisingIds are equal, but a null and a non-null one
        // are not.
        if (advertisingId != other.advertisingId)
            return false

        if (uuid != other.uuid)
            return false

        return instanceId == other.instanceId
    }

    /**
     * Uses the same fields as equals, folded with the multiply-by-31 step in Int arithmetic that
     * wraps on overflow. Int fields are added directly, and the Boolean counts as 1 or 0.
     */
    override fun hashCode(): Int {
        var result = osVersion.hashCode()
        result = 31 * result + os.hashCode()
        result = 31 * result + displayPpi
        result = 31 * result + displayResolution.hashCode()
        result = 31 * result + displayDiagonal.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + timeZoneOffset
        result = 31 * result + density
        result = 31 * result + (if (limitAdTracking) 1 else 0)
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + androidId.hashCode()
        // A null advertisingId contributes 0, in step with equals treating two nulls as equal.
        result = 31 * result + (advertisingId?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + instanceId.hashCode()
        return result
    }
}
