/*
 * Invoking the task forwards the captured user key, access token, identifiers and launch count
 * unchanged to ConfigService.getBackendIdentifiers; the task itself computes nothing.
 */
package app.analytics.tasks

import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.services.ConfigService

class FetchBackendIdentifiersTask(
    private val configService: ConfigService,
    private val userKey: Long,
    private val accessToken: String,
    private val identifiers: Identifiers,
    private val launchCount: Long
) : () -> Unit by {
    configService.getBackendIdentifiers(
        userKey,
        accessToken,
        identifiers,
        launchCount
    )
}
