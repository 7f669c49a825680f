/*
 * Tests how reports are stored, sent, kept and dropped, how the backend's config and identifier
 * answers are applied, and the database layer beneath them. Before each test, setUp starts a local
 * backend and initializes the SDK pointed at it. To simulate being offline, a test points the URL
 * property at a loopback port that was just freed. Pending reports are rows that
 * reportService.reportRepository reads. The tests expect a successful send to delete a row, and an
 * unreachable server to keep it for the next flush.
 */
package app.analytics

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.analytics.actions.CustomEventAction
import app.analytics.actions.SendLaunchEventAction
import app.analytics.tasks.FinishReportCycleTask
import app.analytics.tasks.ResetReportStateTask
import app.analytics.tasks.UpdateDeviceIdentifiersTask
import app.identifiers.DeviceIdentifiers
import app.info.PackagesDbModel
import app.network.http.HttpMethod
import app.network.http.request.BackendUrlBuilder
import app.network.http.request.HttpRequest
import app.payment.events.RestoreEventRecord
import app.storage.db.DatabaseHelper
import app.storage.db.DbValue
import app.storage.db.MatchOperator
import app.storage.db.SelectionHelper
import app.storage.db.SqlContract
import app.tracking.event2.UserStepModel
import backend.DevtodevBackendServer
import com.devtodev.analytics.external.analytics.DTDAnalytics
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.internal.backend.BackendConfig
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.network.JsonRequestContent
import com.devtodev.analytics.internal.network.Response
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.services.ConfigService
import com.devtodev.analytics.internal.services.ReportService
import com.devtodev.analytics.internal.storage.DbRepository
import com.devtodev.analytics.internal.storage.EventParam
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.TestSdk
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ReportingTest {
    private lateinit var backend: DevtodevBackendServer
    private val controller get() = TestSdk.controller()
    private val reportService get() = controller.reportService as ReportService
    private val configService get() = controller.configService as ConfigService
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = DevtodevBackendServer.start(0)
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url())
        DTDAnalytics.initialize("app-key", DTDAnalyticsConfiguration(), context)
        TestSdk.await()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Queues one custom event, flushes the buffer and waits, so when this returns the send has
     * either finished or failed.
     */
    private fun track(name: String) {
        QueueManager.runIncoming(CustomEventAction(Core.analyticsProxy, name, DTDCustomEventParameters()))
        Core.analyticsProxy.sendBufferedEvents()
        TestSdk.await()
    }

    /**
     * optString gives an empty string for events without a name, so events of any kind can be
     * listed.
     */
    private fun names() = TestSdk.posted(backend).map { it.optString("name") }

    /**
     * Binds a server socket to a port chosen by the system and closes it at once. Connections to
     * that port are then normally refused.
     */
    private fun closedPortUrl() = "http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }

    @Test
    fun trackedEventIsPostedAndItsRowDeleted() {
        // Sets the installer name, and it is expected to appear as installationSource in the
        // report's first package entry.
        context.packageManager.setInstallerPackageName(context.packageName, "com.android.vending")
        track("quest")
        assertTrue("quest" in names())
        val app = JSONObject(backend.reports.last()).getJSONArray("packages").getJSONObject(0)
        assertEquals("com.caldavo.columbus", app.getString("appId"))
        assertEquals("com.android.vending", app.getString("installationSource"))
        // Once the post succeeds, no report row is left.
        assertTrue(reportService.reportRepository.getAll().isEmpty())
    }

    @Test
    fun reportTheBackendRefusesIsDroppedAndTheNextGoesOut() {
        // Adds a report row that the backend is expected to refuse. It has to be posted exactly
        // once and then dropped, not retried, while the later reports still go out.
        reportService.reportRepository.insert(PackagesDbModel(userId = 1, packagesJson = "{\"refused\":true}", packages = emptyList()))
        track("next")
        track("last")
        assertEquals(1, backend.requests.count { it.contains("refused") })
        assertTrue("next" in names() && "last" in names())
        assertTrue(reportService.reportRepository.getAll().isEmpty())
    }

    @Test
    fun reportWaitsWhileTheBackendIsDownAndGoesOutNextTime() {
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, closedPortUrl())
        track("offline")
        val kept = reportService.reportRepository.getAll()
        // With the server unreachable, the report row is kept instead of being lost.
        assertEquals(1, kept.size)
        assertTrue("offline" !in names())

        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url())
        // Once the URL works again, a flush posts the kept row and deletes it.
        Core.analyticsProxy.sendBufferedEvents()
        TestSdk.await()
        assertTrue("offline" in names())
        assertTrue(reportService.reportRepository.getAll().isEmpty())
    }

    @Test
    fun reportCycleFlagsRunOneMoreSendOnlyWhenAsked() {
        val reports = reportService
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, closedPortUrl())
        track("waiting")
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url())

        // Runs as one queued block, so no other queued work runs between setting the flags and the
        // reset.
        QueueManager.runIncoming {
            reports.sending = true
            reports.sendAgain = true
            ResetReportStateTask(reports).invoke()
        }
        TestSdk.await()
        // The reset clears both flags and posts nothing, so the waiting report stays unsent.
        assertTrue(!reports.sending && !reports.sendAgain && "waiting" !in names())

        QueueManager.runIncoming {
            reports.sending = true
            // With sending already true, sendReports followed by FinishReportCycleTask gets the
            // waiting report posted and leaves both flags false.
            reports.sendReports()
            FinishReportCycleTask(reports).invoke()
        }
        TestSdk.await()
        assertTrue("waiting" in names())
        assertTrue(!reports.sending && !reports.sendAgain)
    }

    private fun waitFor(name: String): Boolean {
        // Polls up to 100 times with 20 ms pauses, about two seconds, for sends that no flush
        // triggered.
        repeat(100) {
            if (name in names()) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun sendTimerAndEventsLimitSendWithoutBeingAsked() {
        backend.config = """{"sendInterval":100}"""
        QueueManager.runIncoming { configService.receiveSdkConfig() }
        TestSdk.await()
        // No sendBufferedEvents call follows, so only the configured send interval can post
        // "timed".
        QueueManager.runIncoming(CustomEventAction(Core.analyticsProxy, "timed", DTDCustomEventParameters()))
        assertTrue(waitFor("timed"))

        backend.config = """{"countForRequest":2}"""
        QueueManager.runIncoming { configService.receiveSdkConfig() }
        TestSdk.await()
        // With countForRequest set to 2, the second buffered event is expected to trigger a send
        // without a flush.
        QueueManager.runIncoming(CustomEventAction(Core.analyticsProxy, "first", DTDCustomEventParameters()))
        QueueManager.runIncoming(CustomEventAction(Core.analyticsProxy, "second", DTDCustomEventParameters()))
        TestSdk.await()
        assertTrue("second" in names())
    }

    @Test
    fun launchEventWaitsWhileOfflineAndGoesOutWithTheNextLaunch() {
        // Counts the launch events already posted, so that only the two launches below are
        // compared.
        val before = TestSdk.codes(backend).count { it == "al" }
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, closedPortUrl())
        QueueManager.runIncoming(SendLaunchEventAction(controller))
        TestSdk.await()
        assertEquals(1, reportService.reportRepository.getAll().size)

        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url())
        // The launch report kept while offline goes out together with the new one, so the count
        // rises by 2 and the table ends empty.
        QueueManager.runIncoming(SendLaunchEventAction(controller))
        TestSdk.await()
        assertEquals(before + 2, TestSdk.codes(backend).count { it == "al" })
        assertTrue(reportService.reportRepository.getAll().isEmpty())
    }

    @Test
    fun configAnswerIsAppliedAndAnnounced() {
        backend.config = """{"eventParamsCount":1,"sessionTimeout":5000}"""
        var announced: BackendConfig? = null
        configService.onSdkConfigUpdate = { announced = it }
        QueueManager.runIncoming { configService.receiveSdkConfig() }
        TestSdk.await()
        // An eventParamsCount of 1 becomes the project's parameter limit, and onSdkConfigUpdate
        // receives the config.
        assertEquals(1, controller.projectService.paramsCount())
        assertEquals(5000, announced!!.config.sessionTimeout)

        val params = DTDCustomEventParameters().apply { add("a", "1"); add("b", "2") }
        QueueManager.runIncoming(CustomEventAction(Core.analyticsProxy, "bounded", params))
        Core.analyticsProxy.sendBufferedEvents()
        TestSdk.await()
        val bounded = TestSdk.posted(backend).single { it.optString("name") == "bounded" }
        // The custom event had two parameters, and only one is posted under that limit.
        assertEquals(1, bounded.getJSONObject("parameters").length())
    }

    @Test
    fun backendIdentifiersUpdateTheDeviceIdentifiers() {
        var announced: Long? = null
        configService.onSdkBackendIdentifierUpdate = { announced = it }
        QueueManager.runIncoming { configService.receiveUserBackendIds() }
        TestSdk.await()
        // The devtodevId from the backend's answer, 1 here, is stored and passed to
        // onSdkBackendIdentifierUpdate.
        assertEquals(1L, controller.projectService.getDeviceIdentifiers().devtodevId)
        assertEquals(1L, announced)
        assertTrue(controller.userService.hasBackendIds())

        // Takes the idKey of a user who is not active, so the update below must not touch the
        // active identifiers.
        val otherUser = configService.state.getActiveUser().idKey + 1
        QueueManager.runIncoming(UpdateDeviceIdentifiersTask(configService, otherUser,
            DeviceIdentifiers(99, controller.projectService.getDeviceIdentifiers())))
        TestSdk.await()
        // The 99 sent for another user is not applied, and the id stays 1.
        assertEquals(1L, controller.projectService.getDeviceIdentifiers().devtodevId)
    }

    @Test
    fun identifiersAreAskedAgainAfterAnOfflineStart() {
        // Shortens the retry delay so that a retry falls within the polling below. The finally
        // block sets it back to 60_000 for later tests.
        ConfigService.retryDelay = 50
        try {
            System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, closedPortUrl())
            DTDAnalytics.initialize("app-key", DTDAnalyticsConfiguration(), context)
            TestSdk.await()
            // An offline start leaves the id at 0.
            assertEquals(0L, controller.projectService.getDeviceIdentifiers().devtodevId)

            System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url())
            // Waits up to about two seconds for a retry to fetch the ids once the backend can be
            // reached.
            repeat(100) { if (controller.projectService.getDeviceIdentifiers().devtodevId == 0L) Thread.sleep(20) }
            assertTrue(controller.projectService.getDeviceIdentifiers().devtodevId > 0)
        } finally {
            ConfigService.retryDelay = 60_000L
        }
    }

    @Test
    fun schemaIsCreatedKeptOnUpgradeAndLeftOnDowngrade() {
        val file = context.getDatabasePath("devtodev.db")
        context.deleteDatabase("devtodev.db")
        // Builds an old database by hand with a single reports table and one row. Setting its
        // version to 1 means DatabaseHelper has to upgrade it when it opens.
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, packagesJson TEXT, uuid TEXT)")
            it.execSQL("INSERT INTO reports (userId, packagesJson, uuid) VALUES (1, '{}', 'old')")
            it.version = 1
        }
        val upgraded = DatabaseHelper(context, SqlContract)
        val reports = DbRepository(upgraded, "reports") { PackagesDbModel(packages = emptyList()) }
        // The upgrade keeps the existing row along with its uuid.
        assertEquals("old", reports.getAll().single().uuid)
        val tables = upgraded.readableDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }
        assertTrue(tables.containsAll(listOf("projects", "users", "events", "tutorialMarkEntry", "subscriptions")))
        upgraded.close()

        // Opening with a bare helper at version 3 rewrites the stored version while changing
        // nothing else. Reading writableDatabase forces the open, and close releases the file for
        // the next helper.
        object : SQLiteOpenHelper(context, "devtodev.db", null, 3) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.apply { writableDatabase; close() }
        val downgraded = DatabaseHelper(context, SqlContract)
        // Opening with DatabaseHelper after that version change still finds the old row.
        assertEquals("old", DbRepository(downgraded, "reports") { PackagesDbModel(packages = emptyList()) }.getAll().single().uuid)
    }

    @Test
    fun rowModelsRoundTripThroughTheirTables() {
        val db = DatabaseHelper(context, SqlContract)
        val steps = DbRepository(db, "tutorialMarkEntry") { UserStepModel(-1, -1, 0) }
        steps.insert(UserStepModel(-1, 4, 2))
        steps.insert(UserStepModel(-1, 5, 2))
        // Both parameters must match. The two rows share step 2 but differ in userId, so exactly
        // one is found.
        val found = steps.getAll(listOf(EventParam("userId", DbValue.LongValue(4)), EventParam("step", DbValue.IntValue(2))))
        assertEquals(listOf(4L), found.map { it.userId })

        val marks = DbRepository(db, "subscriptions") { RestoreEventRecord(-1, -1, false) }
        val mark = RestoreEventRecord(-1, 1, true).also { marks.insert(it) }
        assertEquals(true, marks.getAll(listOf(EventParam("alreadySendRestoreEvent", DbValue.BooleanValue(true)))).single().alreadySendRestoreEvent)
        // The same object is updated in place, so a query for true then finds nothing.
        marks.update(mark.also { it.alreadySendRestoreEvent = false })
        assertTrue(marks.getAll(listOf(EventParam("alreadySendRestoreEvent", DbValue.BooleanValue(true)))).isEmpty())

        val reports = DbRepository(db, "reports") { PackagesDbModel(packages = emptyList()) }
        val report = PackagesDbModel(userId = 4, packagesJson = "{\"events\":[]}", packages = emptyList()).also { reports.insert(it) }
        // Deletes by the rowId that insert set on the model, and the count returned is expected to
        // be 1.
        assertEquals(1, reports.delete(listOf(report), listOf(EventParam("_id", DbValue.LongValue(report.rowId))), MatchOperator.JEST_ONE))
        assertTrue(reports.getAll().isEmpty())
    }

    @Test
    fun selectionUsesLikeForTheFirstStringOnlyAndBindsBooleansAsNumbers() {
        val where = StringBuilder()
        val args = mutableListOf<String?>()
        // Every parameter goes through appendSelection with EXCEPT_ONE, and the clauses collect in
        // one builder.
        listOf(
            EventParam("name", DbValue.StringValue("a")),
            EventParam("tag", DbValue.NullableStringValue("b")),
            EventParam("done", DbValue.BooleanValue(true)),
            EventParam("off", DbValue.BooleanValue(false)),
            EventParam("level", DbValue.IntValue(3)),
            EventParam("skipped", DbValue.NullableIntValue(4))
        ).forEach { SelectionHelper.clauseBuilder.appendSelection(it, where, args, MatchOperator.EXCEPT_ONE) }
        // The StringValue parameter becomes a LIKE clause and every other clause uses !=. The
        // NullableIntValue parameter adds neither a clause nor an argument.
        assertEquals("name LIKE ? and tag!=? and done!=? and off!=? and level!=?", where.toString())
        // Booleans bind as "1" and "0", and numbers bind as their text.
        assertEquals(listOf("a", "b", "1", "0", "3"), args)
    }

    @Test
    fun httpRequestSortsAnswersByStatus() {
        val received = mutableListOf<String>()
        var status = 200
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Records each request's method, X-Key header and body, then answers with the status
        // currently held in the captured variable.
        server.createContext("/") { exchange ->
            received.add(exchange.requestMethod + " " + exchange.requestHeaders.getFirst("X-Key") + " " +
                String(exchange.requestBody.readAllBytes()))
            val body = "answer".toByteArray()
            // For a 422 status, -1 tells the server to send no body, and the exchange is closed
            // without one.
            exchange.sendResponseHeaders(status, if (status == 422) -1 else body.size.toLong())
            if (status != 422) exchange.responseBody.use { it.write(body) } else exchange.close()
        }
        server.start()
        try {
            System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, "http://127.0.0.1:" + server.address.port)
            // Sets the status the server will return, then sends a POST with the X-Key header to
            // the path "/x".
            fun send(code: Int, json: String = "{\"a\":1}"): Response {
                status = code
                return HttpRequest(BackendUrlBuilder("/x"), HttpMethod.POST, JsonRequestContent(json, mapOf("X-Key" to "key")), "id").send()
            }
            assertEquals("answer", (send(200) as Response.ResponseResult).message)
            assertTrue(send(202) is Response.ResponseResult)
            // Status 200 with a body and 202 both give ResponseResult, 422 gives
            // DoNotRetryIdentification, and 500 gives ResponseError, which keeps the code.
            assertTrue(send(422) is Response.DoNotRetryIdentification)
            assertEquals(500, (send(500) as Response.ResponseError).code)
            send(200, "")
            // The first request's header does not reach the server as the raw value passed, but in
            // the form shown. A request with empty JSON arrives with no header and an empty body.
            assertEquals(listOf("POST a2V5 {\"a\":1}", "POST null "), listOf(received[0], received.last()))

            System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, closedPortUrl())
            // A refused connection and a missing URL property both give ResponseDataReadError
            // instead of throwing.
            assertTrue(send(200) is Response.ResponseDataReadError)
            System.clearProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY)
            assertTrue(send(200) is Response.ResponseDataReadError)
        } finally {
            server.stop(0)
        }
    }
}
