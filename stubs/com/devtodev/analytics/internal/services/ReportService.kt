/*
 * Stand-in for the devtodev SDK's report service (analytics service, not served by any registry):
 * buffered events are packed into report rows of the project's database and posted to the
 * backend; a row is deleted once the backend took or refused it, otherwise it waits for the next send.
 */
package com.devtodev.analytics.internal.services

import app.analytics.tasks.DeleteReportedEventTask
import app.analytics.tasks.FinishReportCycleTask
import app.analytics.tasks.ResetReportStateTask
import app.info.AppInfo
import app.info.PackagesDbModel
import app.network.http.HttpMethod
import app.network.http.request.BackendUrlBuilder
import app.network.http.request.HttpRequest
import app.storage.db.DbValue
import app.storage.db.MatchOperator
import app.tracking.event.Event
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.network.JsonRequestContent
import com.devtodev.analytics.internal.network.Response
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.storage.DbRepository
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class ReportService internal constructor(
    private val state: SdkState,
    private val events: EventsService,
    internal val reportRepository: DbRepository<PackagesDbModel>
) : IReportService {
    /** A send cycle is running. */
    @Volatile var sending = false
    /** Another send was asked for while one was running. */
    @Volatile var sendAgain = false

    override fun sendBufferedEvents() {
        for ((user, list) in events.takeEvents()) {
            if (list.isNotEmpty()) store(user, list)
        }
        sendReports()
    }

    private fun store(user: User, list: List<Event>) {
        val model = PackagesDbModel(userId = user.idKey, packages = listOf(appInfo()))
        model.updateData(listOf(EventParam("packagesJson", DbValue.NullableStringValue(payload(model, user, list)))))
        reportRepository.insert(model)
    }

    /**
     * Posts every stored report on the network queue, oldest first, stopping at the first failure;
     * a report the backend refuses for good is dropped like a sent one.
     */
    fun sendReports() {
        if (sending) {
            sendAgain = true
            return
        }
        val rows = reportRepository.getAll()
        if (rows.isEmpty()) return
        sending = true
        QueueManager.runNetwork {
            for (row in rows) {
                val body = (row.toList().containsName("packagesJson")?.value as DbValue.NullableStringValue).value ?: "{}"
                val response = post(body, row.uuid)
                if (response is Response.DoNotRetryIdentification) {
                    Logger.warning("Report [${row.uuid}] refused by the backend (${response.code}), dropped", null)
                } else if (response !is Response.ResponseResult) {
                    Logger.warning("Report [${row.uuid}] not sent, kept for the next send: $response", null)
                    break
                }
                QueueManager.runIncoming(DeleteReportedEventTask(this, row))
            }
            QueueManager.runIncoming(FinishReportCycleTask(this))
        }
    }

    /** Sends one event at once in a report of its own, which waits in the table like any other. */
    override fun sendFlashEvent(event: Event) {
        store(state.current, listOf(event))
        sendReports()
    }

    override fun removeAllReports() {
        reportRepository.delete(emptyList(), emptyList(), MatchOperator.JEST_ONE)
        ResetReportStateTask(this).invoke()
    }

    override fun removeInactiveUsers(users: List<User>) {
        users.forEach { reportRepository.delete(emptyList(), listOf(EventParam("userId", DbValue.LongValue(it.idKey))), MatchOperator.JEST_ONE) }
    }

    private fun post(body: String, uuid: String): Response =
        HttpRequest(BackendUrlBuilder("/report"), HttpMethod.POST, JsonRequestContent(body, mapOf("X-Application-Key" to state.appKey)), uuid).send()

    private fun payload(model: PackagesDbModel, user: User, list: List<Event>): String =
        JSONObject(model.getJson())
            .put("deviceId", state.identifiers.deviceIdentifier)
            .put("userId", user.userId)
            .put("events", JSONArray(list.map { JSONObject(it.getJson()) }))
            .toString()

    private fun appInfo(): AppInfo {
        val context = state.context
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return AppInfo(
            Locale.getDefault().language, context.packageName, packageInfo.versionName, ProjectService.SDK_VERSION,
            packageInfo.firstInstallTime, android.os.Build.MODEL, "cocos2d-x",
            context.packageManager.getInstallerPackageName(context.packageName) ?: "unknown", null
        )
    }
}
