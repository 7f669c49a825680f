/*
 * Invoking the task only calls ConfigService.receiveSdkConfig, with no arguments.
 */
package app.analytics.tasks

import com.devtodev.analytics.internal.services.ConfigService

class ReceiveSdkConfigTask(
    private val configService: ConfigService
) : () -> Unit by {
    configService.receiveSdkConfig()
}
