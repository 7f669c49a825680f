/*
 * Stand-in for the devtodev SDK's config service (analytics service, not served by any registry):
 * asks the backend for the configuration and for the user's backend ids on the network queue, asks
 * again after a delay when a request fails, and applies the answers on the SDK's queue.
 */
package com.devtodev.analytics.internal.services

import app.analytics.tasks.FetchBackendIdentifiersTask
import app.analytics.tasks.NotifySdkConfigUpdateTask
import app.analytics.tasks.ReceiveSdkConfigTask
import app.analytics.tasks.UpdateDeviceIdentifiersTask
import app.identifiers.DeviceIdentifiers
import app.network.http.HttpMethod
import app.network.http.request.BackendUrlBuilder
import app.network.http.request.HttpRequest
import com.devtodev.analytics.internal.backend.BackendConfig
import com.devtodev.analytics.internal.backend.ConfigEntry
import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.network.JsonRequestContent
import com.devtodev.analytics.internal.network.Response
import com.devtodev.analytics.internal.queue.QueueManager
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class ConfigService(val state: SdkState) : IConfigService {
    var onSdkConfigUpdate: ((BackendConfig) -> Unit)? = null
    var onSdkBackendIdentifierUpdate: ((Long) -> Unit)? = null
    /** Applies a received configuration; Core sets it to the controller's ConfigChangeHandler. */
    var configChangeHandler: ((ConfigEntry) -> Unit)? = null
    private var launchCount = 0L

    /** A failed request is asked again after retryDelay. */
    override fun receiveSdkConfig() {
        QueueManager.runNetwork {
            val response = request("/config", JSONObject().put("sdkVersion", ProjectService.SDK_VERSION))
            if (response is Response.ResponseResult) {
                val entry = ConfigEntry.fromJson(response.message)
                QueueManager.runIncoming {
                    configChangeHandler?.invoke(entry)
                    NotifySdkConfigUpdateTask(this, BackendConfig(entry)).invoke()
                }
            } else {
                Logger.warning("Config not received: $response", null)
                retryLater { QueueManager.runIncoming(ReceiveSdkConfigTask(this)) }
            }
        }
    }

    /**
     * This stub only logs a debug line and sends no request, unlike the devtodev SDK, which
     * fetches the A/B test configuration from its backend.
     */
    override fun receiveABConfig() {
        Logger.debug("No A/B tests are configured", null)
    }

    override fun receiveUserBackendIds() {
        val user = state.getActiveUser()
        QueueManager.runNetwork(FetchBackendIdentifiersTask(this, user.idKey, state.appKey, state.identifiers, ++launchCount))
    }

    override fun resetUserBackendIds() {
        state.users.forEach { it.backendId = null }
    }

    fun getBackendIdentifiers(userKey: Long, accessToken: String, identifiers: Identifiers, launchCount: Long) {
        val user = state.users.firstOrNull { it.idKey == userKey } ?: return
        val body = JSONObject().put("deviceId", identifiers.deviceIdentifier).put("userId", user.userId)
            .put("launchCount", launchCount).put("applicationKey", accessToken)
        val response = request("/identification", body)
        if (response !is Response.ResponseResult) {
            Logger.warning("Backend identifiers not received: $response", null)
            retryLater { QueueManager.runNetwork(FetchBackendIdentifiersTask(this, userKey, accessToken, identifiers, launchCount)) }
            return
        }
        val devtodevId = JSONObject(response.message).getLong("devtodevId")
        QueueManager.runIncoming(UpdateDeviceIdentifiersTask(this, userKey, DeviceIdentifiers(devtodevId, identifiers)))
    }

    private fun retryLater(task: () -> Unit) {
        val retry = Timer("dtd-retry", true)
        retry.schedule(object : TimerTask() {
            override fun run() {
                retry.cancel()
                task()
            }
        }, retryDelay)
    }

    private fun request(path: String, body: JSONObject): Response =
        HttpRequest(BackendUrlBuilder(path), HttpMethod.POST, JsonRequestContent(body.toString()), "").send()

    companion object {
        @Volatile var retryDelay = 60_000L
    }
}
