/*
 * Invoking the task hands the captured backend config to ConfigService's onSdkConfigUpdate
 * callback, and does nothing when no callback is set.
 */
package app.analytics.tasks

import com.devtodev.analytics.internal.backend.BackendConfig
import com.devtodev.analytics.internal.services.ConfigService

class NotifySdkConfigUpdateTask(
    private val configService: ConfigService,
    private val config: BackendConfig
) : () -> Unit by {
    configService.onSdkConfigUpdate?.invoke(config)
}
