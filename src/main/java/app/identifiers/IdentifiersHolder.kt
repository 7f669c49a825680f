package app.identifiers

import com.devtodev.analytics.internal.backend.Identifiers

/**
 * Identifiers the backend answered for one user.
 */
interface IdentifiersHolder

/**
 * The backend's devtodev id together with the device identifiers it was given for.
 */
class DeviceIdentifiers(
    val backendIdentifier: Long,
    val deviceIdentifiers: Identifiers
) : IdentifiersHolder {
    override fun toString(): String =
        "backendIdentifier: $backendIdentifier, deviceIdentifier: ${deviceIdentifiers.deviceIdentifier}"
}
