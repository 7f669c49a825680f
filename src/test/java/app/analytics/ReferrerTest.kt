/*
 * Tests the install-referrer path end to end and piece by piece. A referrer written to the shared
 * preferences file named by InstallReferrerClient.PREFS is read when the SDK starts and becomes
 * one "rf" event. The connector, listener, state callbacks and dispatcher are also driven
 * directly: response codes become callbacks, callbacks become states, and the dispatcher turns
 * states into results that it passes to a sink. Recording fakes capture each step in order so the
 * lists can be compared whole.
 */
package app.analytics

import android.content.Context
import app.network.http.request.BackendUrlBuilder
import app.playservices.PlayServiceRepository
import app.referrer.InstallReferrerCallbacks
import app.referrer.InstallReferrerConnector
import app.referrer.InstallReferrerListener
import app.referrer.InstallReferrerResult
import app.referrer.InstallReferrerState
import app.referrer.PlayServiceGate
import app.referrer.ReferrerEventSink
import app.referrer.ReferrerStateCallbacks
import app.referrer.ReferrerStateDispatcher
import app.referrer.ReferrerStateListener
import backend.DevtodevBackendServer
import com.android.installreferrer.api.InstallReferrerClient
import com.devtodev.analytics.external.analytics.DTDAnalytics
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration
import com.devtodev.analytics.internal.core.Core
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {
    private lateinit var backend: DevtodevBackendServer
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Keeps what the dispatcher passes to send apart from what it passes to accept, since the
     * tests expect the two lists to differ.
     */
    private class RecordingSink : ReferrerEventSink {
        val sent = mutableListOf<InstallReferrerResult>()
        val accepted = mutableListOf<InstallReferrerResult>()
        override fun send(result: InstallReferrerResult) { sent.add(result) }
        override fun accept(result: InstallReferrerResult) { accepted.add(result) }
    }

    private class RecordingCallbacks : InstallReferrerCallbacks {
        val calls = mutableListOf<String>()
        override fun onServiceUnavailable() { calls.add("unavailable") }
        override fun onReferrerReceived(referrer: String, googlePlayInstantParam: Boolean, installBeginTimestampSeconds: Long,
                                        referrerClickTimestampSeconds: Long) { calls.add("received $referrer $referrerClickTimestampSeconds") }
        override fun onFeatureNotSupported() { calls.add("unsupported") }
        override fun onReferrerMissing() { calls.add("missing") }
        override fun onConnectionFailed() { calls.add("failed") }
        override fun onServiceDisconnected() { calls.add("disconnected") }
    }

    @Before
    fun setUp() {
        backend = DevtodevBackendServer.start(0)
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url())
    }

    @After
    fun tearDown() = backend.stop()

    private fun storeReferrer(referrer: String) {
        // commit writes synchronously, so the value is already stored when the SDK or the client
        // reads it.
        context.getSharedPreferences(InstallReferrerClient.PREFS, Context.MODE_PRIVATE).edit()
            .putString("referrer", referrer).putLong("click_seconds", 100).commit()
    }

    /**
     * Initializes the SDK again on each call. The posted list covers everything the backend has
     * received so far, filtered down to referrer events.
     */
    private fun startSdk(): List<org.json.JSONObject> {
        DTDAnalytics.initialize("app-key", DTDAnalyticsConfiguration(), context)
        TestSdk.await()
        Core.analyticsProxy.sendBufferedEvents()
        TestSdk.await()
        return TestSdk.posted(backend).filter { it.getString("code") == "rf" }
    }

    @Test
    fun storedReferrerBecomesTheReferrerEventOnce() {
        // Each utm parameter is expected to become the posted field of the same name, without its
        // prefix.
        storeReferrer("utm_source=news&utm_medium=banner&utm_campaign=spring&utm_content=c1&utm_term=ships")
        val referrer = startSdk().single()
        assertEquals("news", referrer.getString("source"))
        assertEquals("banner", referrer.getString("medium"))
        assertEquals("spring", referrer.getString("campaign"))
        assertEquals("c1", referrer.getString("content"))
        assertEquals("ships", referrer.getString("term"))
        // Starting a second time with the same stored referrer leaves the count of posted referrer
        // events at one, so the referrer is not sent again.
        assertEquals(1, startSdk().size)
    }

    @Test
    fun withoutAReferrerTheFlowEndsUnavailableWithNoEvent() {
        // With no stored referrer, starting the SDK posts no referrer event.
        assertTrue(startSdk().isEmpty())

        val sink = RecordingSink()
        val connector = InstallReferrerConnector(context)
        val dispatcher = ReferrerStateDispatcher(sink, PlayServiceGate(PlayServiceRepository()))
        // Connects the whole chain by hand: the client reports to the listener, the listener to
        // the state callbacks, the callbacks to the dispatcher, and the dispatcher to the
        // recording sink.
        connector.getClient().startConnection(InstallReferrerListener(connector, ReferrerStateCallbacks(dispatcher)))
        TestSdk.await()
        assertEquals(listOf<InstallReferrerResult>(InstallReferrerResult.Unavailable), sink.sent)
        // Unavailable is sent, while Disconnected is only accepted.
        assertEquals(listOf<InstallReferrerResult>(InstallReferrerResult.Disconnected), sink.accepted)
    }

    @Test
    fun eachResponseCodeHasItsCallback() {
        storeReferrer("utm_source=a")
        val callbacks = RecordingCallbacks()
        val connector = InstallReferrerConnector(context)
        val listener = InstallReferrerListener(connector, callbacks)
        // A response code of 0 before any connection yields "missing". After startConnection, the
        // stored referrer comes back as "received".
        listener.onInstallReferrerSetupFinished(0)
        connector.getClient().startConnection(listener)
        // Codes 1 and 2 give "unavailable" and "unsupported", while both 3 and -1 give "failed".
        listOf(1, 2, 3, -1).forEach { listener.onInstallReferrerSetupFinished(it) }
        listener.onInstallReferrerServiceDisconnected()
        assertEquals(listOf("missing", "received utm_source=a 100", "unavailable", "unsupported", "failed", "failed", "disconnected"),
            callbacks.calls)
    }

    @Test
    fun eachStateMapsToItsResultAndFailureSendsOnlyFailed() {
        val states = mutableListOf<InstallReferrerState>()
        var failures = 0
        val callbacks = ReferrerStateCallbacks(object : ReferrerStateListener {
            override fun onReferrerState(referrerState: InstallReferrerState) { states.add(referrerState) }
            override fun onReferrerFailed() { failures++ }
        })
        callbacks.onServiceUnavailable()
        callbacks.onFeatureNotSupported()
        callbacks.onReferrerMissing()
        callbacks.onServiceDisconnected()
        callbacks.onReferrerReceived("r", true, 1, 2)
        // A failed connection produces no state. It only calls onReferrerFailed, which is why five
        // states and one failure are expected.
        callbacks.onConnectionFailed()
        assertEquals(listOf(InstallReferrerState.Unavailable, InstallReferrerState.Unsupported, InstallReferrerState.Missing,
            InstallReferrerState.Disconnected, InstallReferrerState.InstallReferrerData("r", true, 1, 2)), states)
        assertEquals(1, failures)

        val sink = RecordingSink()
        val dispatcher = ReferrerStateDispatcher(sink, PlayServiceGate(PlayServiceRepository()))
        (states + InstallReferrerState.Pending).forEach { dispatcher.onReferrerState(it) }
        dispatcher.onReferrerFailed()
        // The wait lets any queued dispatch finish before the sink is read.
        TestSdk.await()
        assertEquals(listOf(InstallReferrerResult.Unavailable, InstallReferrerResult.Unsupported, InstallReferrerResult.Missing,
            InstallReferrerResult.Disconnected, InstallReferrerResult.ReferrerData("r", true, 1, 2), InstallReferrerResult.Pending,
            InstallReferrerResult.Failed), sink.sent)
        // All six states are accepted, but the failure is only sent, which leaves seven sent and
        // six accepted.
        assertEquals(6, sink.accepted.size)
    }
}
