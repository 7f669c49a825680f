/*
 * Handles the referrer client's results on two paths: send turns referrer data into properties and
 * queues them for the facade, and accept watches for a disconnect so it can close the client that
 * the connector holds.
 */
package app.referrer

import android.net.Uri
import app.analytics.actions.AnalyticsFacade
import app.analytics.actions.ReferrerAction
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager

/**
 * A received referrer's utm fields become a ReferrerAction on the SDK's queue; other results are
 * only logged. The deferred Disconnected ends the client's connection.
 */
class ReferrerActionSink(
    private val facade: AnalyticsFacade,
    private val connector: InstallReferrerConnector
) : ReferrerEventSink {

    override fun send(result: InstallReferrerResult) {
        if (result !is InstallReferrerResult.ReferrerData) {
            Logger.info("Install referrer: $result", null)
            return
        }
        // Prefixing "?" makes Uri read the whole referrer string as a query, so each key=value
        // pair becomes a query parameter.
        val query = Uri.parse("?" + result.installReferrer)
        val properties = LinkedHashMap<DTDReferralProperty, String>()
        // Only properties whose key is present are stored, in enum order, because the map is
        // linked; an absent key is skipped, not stored as null.
        for (property in DTDReferralProperty.values()) {
            query.getQueryParameter(property.utmKey)?.let { properties[property] = it }
        }
        QueueManager.runIncoming(ReferrerAction(facade, properties))
    }

    override fun accept(result: InstallReferrerResult) {
        if (result == InstallReferrerResult.Disconnected) {
            connector.getClient().endConnection()
        }
    }
}
