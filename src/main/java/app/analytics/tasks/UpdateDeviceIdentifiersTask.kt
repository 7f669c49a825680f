/*
 * Applies fetched identifiers only for the currently active user: it stores them in config state,
 * notifies the backend-identifier callback, then logs them.
 */
package app.analytics.tasks

import app.identifiers.DeviceIdentifiers
import app.identifiers.IdentifiersHolder
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.services.ConfigService

class UpdateDeviceIdentifiersTask(
    private val configService: ConfigService,
    private val userKey: Long,
    private val identifiers: IdentifiersHolder
) : () -> Unit by {
    val activeUser = configService.state.getActiveUser()
    /**
     * If the captured key no longer matches the active user, nothing is stored, notified or
     * logged.
     */
    if (userKey == activeUser.idKey) {
        // The holder must be a DeviceIdentifiers or this cast throws; after it, identifiers is
        // smart-cast for the later uses.
        configService.state.updateDeviceIdentifiers(
            (identifiers as DeviceIdentifiers).backendIdentifier,
            identifiers.deviceIdentifiers
        )
        configService.onSdkBackendIdentifierUpdate?.invoke(identifiers.backendIdentifier)
        Logger.debug(
            "For user [${activeUser.userId}] updated backendIdentifiers is:\n$identifiers",
            null
        )
    }
}
