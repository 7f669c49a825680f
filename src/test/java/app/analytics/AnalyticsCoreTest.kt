/*
 * Robolectric tests that drive the analytics SDK against a local backend server. Before each test,
 * setUp starts the server, points the SDK at it through a system property, initializes the SDK and
 * waits for its queue to settle. Tests push actions through QueueManager.runIncoming, the way
 * calls from the app arrive. sent() then flushes the buffered events and reads back what the
 * backend received, so the assertions are made on posted JSON, picked out by its "code" field.
 * Getter actions are read through ask, which captures the value passed to a callback once the
 * queue has drained.
 */
package app.analytics

import app.analytics.actions.AnalyticsFacade
import app.analytics.actions.CurrencyAccrualAction
import app.analytics.actions.CurrencyAccrualTimerTask
import app.analytics.actions.CustomEventAction
import app.analytics.actions.FinishProgressionAction
import app.analytics.actions.GetCurrentLevelAction
import app.analytics.actions.GetDeviceIdAction
import app.analytics.actions.GetObfuscatedAccountIdAction
import app.analytics.actions.GetSdkVersionAction
import app.analytics.actions.GetTrackingAvailabilityAction
import app.analytics.actions.GetUserIdAction
import app.analytics.actions.LevelUpAction
import app.analytics.actions.PaymentAction
import app.analytics.actions.ReferrerAction
import app.analytics.actions.ReplaceUserIdAction
import app.analytics.actions.SessionIdComparator
import app.analytics.actions.SetCurrentLevelAction
import app.analytics.actions.SetTrackingAvailabilityAction
import app.analytics.actions.SetUserIdAction
import app.analytics.actions.SocialNetworkConnectAction
import app.analytics.actions.SocialNetworkPostAction
import app.analytics.actions.StartProgressionEventAction
import app.analytics.actions.TutorialStepAction
import app.events.LevelEvent
import app.network.http.request.BackendUrlBuilder
import app.payment.events.PaymentType
import app.people.actions.ClearUserAction
import app.people.actions.IncrementDoubleAction
import app.people.actions.IncrementLongAction
import app.people.actions.UnsetAction
import app.tracker.sdk.core.tracking.event.progression.ProgressionLocation
import app.tracking.event.DeviceInfo
import app.tracking.event.ReferrerEvent
import app.tracking.event.parameters.DoubleValue
import app.tracking.event.parameters.LongValue
import app.tracking.event.parameters.ParameterValue
import app.tracking.event.parameters.StringValue
import backend.DevtodevBackendServer
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.external.analytics.DTDAnalytics
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDSocialNetwork
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.services.ConfigService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.TestSdk

@RunWith(RobolectricTestRunner::class)
class AnalyticsCoreTest {
    private lateinit var backend: DevtodevBackendServer
    /**
     * These are getters rather than stored values, so a test that initializes the SDK again, as
     * the relaunch test does, reaches the current proxy and controller.
     */
    private val facade get() = Core.analyticsProxy
    private val controller get() = TestSdk.controller()

    @Before
    fun setUp() {
        backend = DevtodevBackendServer.start(0)
        // Excludes custom events named "hidden" from the start. The event-kinds test sends one
        // such event and expects only one "ce" code to arrive.
        backend.config = """{"exclude":{"ce":["hidden"]}}"""
        // The property has to be set before initialize, so that the SDK's requests go to this
        // server.
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url())
        DTDAnalytics.initialize("app-key", DTDAnalyticsConfiguration(), RuntimeEnvironment.getApplication())
        TestSdk.await()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Queues the lambdas in the order given. Each action object is itself a function with no
     * arguments, which is why action instances can be passed here directly.
     */
    private fun run(vararg actions: () -> Unit) = actions.forEach { QueueManager.runIncoming(it) }

    /**
     * The factory receives the facade and a callback, and the callback stores the answer. The wait
     * is needed because the callback runs on the queue. If the callback never fires, the result is
     * null.
     */
    private fun <T> ask(action: (AnalyticsFacade, (T) -> Unit) -> () -> Unit, target: AnalyticsFacade = facade): T? {
        var answer: T? = null
        run(action(target) { answer = it })
        TestSdk.await()
        return answer
    }

    /** Every event that reached the backend, after a flush. */
    private fun sent(): List<JSONObject> {
        TestSdk.await()
        // The first wait lets queued actions buffer their events before the flush. The second lets
        // the send finish before the server's records are read.
        facade.sendBufferedEvents()
        TestSdk.await()
        return TestSdk.posted(backend)
    }

    /**
     * getString throws if a posted object has no "code" key, so this helper assumes every event
     * carries one.
     */
    private fun sent(code: String) = sent().filter { it.getString("code") == code }

    /**
     * Takes the userId from the newest raw report that the backend received.
     */
    private fun lastUserId() = JSONObject(backend.reports.last()).getString("userId")

    @Test
    fun startOpensASessionAndBackgroundEndsIt() {
        // single() fails if the session start was posted twice or not at all. The asserted
        // starting level is 1.
        val start = sent("ss").single()
        assertEquals(1, start.getInt("level"))
        assertTrue(sent("di").single().has("osVersion"))

        facade.lifecycleListener.onEnterBackground()
        val end = sent("ue").single()
        // Ties the two events together: the end event's sessionId equals the start event's
        // timestamp.
        assertEquals(start.getLong("timestamp"), end.getLong("sessionId"))
        assertTrue(end.getLong("length") >= 1)
        // The activity service is inactive after going to the background and active again once the
        // foreground callback has been processed.
        assertFalse(controller.activityService.isActive)

        facade.lifecycleListener.onEnterForeground()
        TestSdk.await()
        assertTrue(controller.activityService.isActive)
    }

    @Test
    fun eventsOfEveryKindReachTheBackend() {
        val params = DTDCustomEventParameters().apply { add("map", "island") }
        // Each duplicated pair repeats the same order id, tutorial step or referrer source on
        // purpose, and the second referrer differs only in its source.
        run(
            LevelUpAction(facade, 2, mapOf("gold" to 100L)),
            CustomEventAction(facade, "quest", params),
            CustomEventAction(facade, "hidden", params),
            PaymentAction(facade, PaymentType.RealCurrencyPayment, "chest", 4.99, "usd", "GPA.1"),
            PaymentAction(facade, PaymentType.RealCurrencyPayment, "chest", 4.99, "usd", "GPA.1"),
            PaymentAction(facade, PaymentType.SubscriptionPayment, "vip", 9.99, "EUR", "GPA.2"),
            TutorialStepAction(facade, 3),
            TutorialStepAction(facade, 3),
            SocialNetworkConnectAction(facade, DTDSocialNetwork("facebook")),
            SocialNetworkPostAction(facade, DTDSocialNetwork("facebook"), "level_up"),
            ReferrerAction(facade, mapOf(DTDReferralProperty.Source to "news", DTDReferralProperty.Term to "")),
            ReferrerAction(facade, mapOf(DTDReferralProperty.Source to "again")),
            CurrencyAccrualAction(facade, "gold", 10, "quest", DTDAccrualType.Earned),
            CurrencyAccrualTimerTask(controller)
        )
        facade.virtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to 50))
        val events = sent()
        val codes = events.map { it.getString("code") }
        // Expects ten codes in the order the actions ran. The repeated payment with the same order
        // id, the repeated tutorial step, the second referrer and the excluded "hidden" event add
        // no entries. Codes from startup are filtered out.
        assertEquals(listOf("lu", "ce", "rp", "sbs", "tr", "sc", "sp", "rf", "ca", "vp"), codes.filter { it !in setOf("ss", "di", "al") })

        fun first(code: String) = events.first { it.getString("code") == code }
        assertEquals(100, first("lu").getJSONObject("balance").getInt("gold"))
        assertEquals("quest", first("ce").getString("name"))
        assertEquals("island", first("ce").getJSONObject("parameters").getString("map"))
        // The currency was passed in lowercase and arrives uppercased.
        assertEquals("USD", first("rp").getString("currencyCode"))
        assertEquals("GPA.2", first("sbs").getString("orderId"))
        assertEquals(3, first("tr").getInt("step"))
        assertEquals("level_up", first("sp").getString("reason"))
        assertEquals("news", first("rf").getString("source"))
        // The Term property was given an empty string, and no "term" key is posted for it.
        assertFalse(first("rf").has("term"))
        // The accrual nests as earned, then currency, then source: 10 gold from "quest".
        assertEquals(10, first("ca").getJSONObject("earned").getJSONObject("gold").getInt("quest"))
        assertEquals(50, first("vp").getJSONObject("purchasePrice").getInt("gold"))
    }

    @Test
    fun exclusionsMatchTheEventCodeAndThePostsNetwork() {
        // An empty list for "rf" drops every referrer event, while "sp" drops posts only for the
        // network "vk".
        backend.config = """{"exclude":{"rf":[],"sp":["vk"]}}"""
        // The cast exposes receiveSdkConfig, and running it on the queue applies the new
        // exclusions before the actions below are queued.
        run({ (controller.configService as ConfigService).receiveSdkConfig() })
        TestSdk.await()
        run(
            SocialNetworkPostAction(facade, DTDSocialNetwork("vk"), "level_up"),
            SocialNetworkPostAction(facade, DTDSocialNetwork("facebook"), "level_up"),
            ReferrerAction(facade, mapOf(DTDReferralProperty.Source to "news"))
        )
        val events = sent()
        // Of the two posts, only the facebook one remains.
        assertEquals(listOf("facebook"), events.filter { it.getString("code") == "sp" }.map { it.getString("socialNetwork") })
        assertTrue(events.none { it.getString("code") == "rf" })
    }

    @Test
    fun usedOrderIdIsRefusedAfterARelaunch() {
        // The same order id is used before and after a second initialize. Only one "rp" event is
        // expected, so the record of used ids must outlive the relaunch.
        run(PaymentAction(facade, PaymentType.RealCurrencyPayment, "chest", 4.99, "USD", "GPA.5"))
        TestSdk.await()
        DTDAnalytics.initialize("app-key", DTDAnalyticsConfiguration(), RuntimeEnvironment.getApplication())
        TestSdk.await()
        run(PaymentAction(facade, PaymentType.RealCurrencyPayment, "chest", 4.99, "USD", "GPA.5"))
        assertEquals(1, sent("rp").size)
    }

    @Test
    fun invalidArgumentsSendNothing() {
        // Each call is expected to send nothing: level 0, a negative price, a currency code of
        // "dollars", a negative tutorial step, a blank event name and a zero accrual amount.
        run(
            LevelUpAction(facade, 0, emptyMap()),
            PaymentAction(facade, PaymentType.RealCurrencyPayment, "chest", -1.0, "USD", "GPA.3"),
            PaymentAction(facade, PaymentType.RealCurrencyPayment, "chest", 1.0, "dollars", "GPA.4"),
            TutorialStepAction(facade, -3),
            CustomEventAction(facade, " ", DTDCustomEventParameters()),
            CurrencyAccrualAction(facade, "gold", 0, "quest", DTDAccrualType.Bought)
        )
        // Only the startup codes remain once "al" is removed.
        assertEquals(setOf("ss", "di"), sent().map { it.getString("code") }.toSet() - "al")
    }

    @Test
    fun levelUpCarriesTotalsOnlyWhenItRisesByOne() {
        facade.virtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to 50))
        // Spends 50 gold and earns 20 gold, then raises the level from 1 to 2.
        run(CurrencyAccrualAction(facade, "gold", 20, "quest", DTDAccrualType.Earned), LevelUpAction(facade, 2, emptyMap()))
        val next = sent("lu").single()
        // The totals since the last level go with a level-up that rises by one.
        assertEquals(50, next.getJSONObject("spent").getInt("gold"))
        assertEquals(20, next.getJSONObject("earned").getInt("gold"))

        facade.virtualCurrencyPayment("shield", "weapon", 1, mapOf("gold" to 30))
        // A jump from 2 to 5 is expected to carry no "spent" block, even though 30 gold was spent
        // after the previous level-up.
        run(LevelUpAction(facade, 5, emptyMap()))
        val jump = sent("lu").last()
        assertEquals(5, jump.getInt("level"))
        assertFalse(jump.has("spent"))
    }

    @Test
    fun progressionFinishesOnlyByNameWithItsDurationRoundedUp() {
        run(StartProgressionEventAction(facade, DTDStartProgressionEventParameters("map", 2), "island"))
        // The name "cave" matches no started progression, so this finish is expected to produce no
        // "pe" event.
        run(FinishProgressionAction(facade, DTDFinishProgressionEventParameters(), "cave"))
        // Replaces the active location with one that started 2500 ms ago. A duration of 2.5
        // seconds is then expected to round up to 3.
        run({ controller.userService.activateLocation(ProgressionLocation("island", "map", 2, System.currentTimeMillis() - 2500)) })
        // Sent while "island" is active, so its inProgress list is expected to hold that name.
        run(CustomEventAction(facade, "inside", DTDCustomEventParameters()))
        run(FinishProgressionAction(facade, DTDFinishProgressionEventParameters(false, 0, mapOf("gold" to 5L)), "island"))
        val events = sent()
        val progression = events.single { it.getString("code") == "pe" }
        assertEquals("island", progression.getString("name"))
        val result = progression.getJSONObject("result")
        assertEquals(3, result.getInt("duration"))
        assertEquals(2, result.getInt("difficulty"))
        assertFalse(result.getBoolean("success"))
        // The finish parameters were given a map with 5 gold, yet the progression event is
        // expected to have no "earned" key.
        assertFalse(progression.has("earned"))
        assertEquals("island", events.single { it.optString("name") == "inside" }.getJSONArray("inProgress").getString(0))
    }

    @Test
    fun userSwitchReplaceAndLevel() {
        run(SetUserIdAction(facade, "captain"), CustomEventAction(facade, "one", DTDCustomEventParameters()))
        sent()
        // Reports sent after SetUserIdAction carry the new id.
        assertEquals("captain", lastUserId())

        run(ReplaceUserIdAction(facade, "captain", "admiral"), CustomEventAction(facade, "two", DTDCustomEventParameters()))
        sent()
        assertEquals("admiral", lastUserId())
        // After the replace, both the next report and the getter use the new id.
        assertEquals("admiral", ask(::GetUserIdAction))

        run(SetCurrentLevelAction(facade, 7), SetCurrentLevelAction(facade, 0))
        // Setting level 0 is ignored, so the earlier 7 stands.
        assertEquals(7, ask(::GetCurrentLevelAction))
    }

    @Test
    fun setUserIdAndReplaceRefuseDeviceIdAndSameIds() {
        val deviceId = ask(::GetDeviceIdAction)!!
        // Sets the user id first to the device id and then to an empty string; afterwards the
        // getter is expected to answer with an empty string.
        run(SetUserIdAction(facade, deviceId), SetUserIdAction(facade, ""))
        TestSdk.await()
        assertEquals("", ask(::GetUserIdAction))

        run(SetUserIdAction(facade, "captain"), SetUserIdAction(facade, "captain"))
        // Replacing with the device id, replacing from an unknown id and replacing an id with
        // itself should all leave "captain" in place.
        run(ReplaceUserIdAction(facade, "captain", deviceId), ReplaceUserIdAction(facade, "nobody", "x"),
            ReplaceUserIdAction(facade, "captain", "captain"))
        assertEquals("captain", ask(::GetUserIdAction))
        // The repeated set of "captain" is expected not to create a second user record.
        assertEquals(1, controller.userService.getAllUsers().size)
    }

    @Test
    fun gettersAnswerAndHaveDefaultsBeforeInitialisation() {
        assertEquals(controller.projectService.getDeviceIdentifiers().deviceIdentifier, ask(::GetDeviceIdAction))
        assertEquals("2.0.0", ask(::GetSdkVersionAction))
        assertEquals(true, ask(::GetTrackingAvailabilityAction))
        assertEquals("", ask(::GetObfuscatedAccountIdAction))
        // On an initialized SDK the level reads 1.
        assertEquals(1, ask(::GetCurrentLevelAction))

        // A facade never attached to an initialized core answers with defaults: level 0, empty
        // strings and tracking still reported as on.
        val uninitialised = AnalyticsFacade()
        assertEquals(0, ask(::GetCurrentLevelAction, uninitialised))
        assertEquals("", ask(::GetUserIdAction, uninitialised))
        assertEquals("", ask(::GetDeviceIdAction, uninitialised))
        assertEquals("", ask(::GetSdkVersionAction, uninitialised))
        assertEquals(true, ask(::GetTrackingAvailabilityAction, uninitialised))
        assertEquals("", ask(::GetObfuscatedAccountIdAction, uninitialised))
    }

    @Test
    fun trackingOffDropsEverythingUntilItIsOnAgain() {
        // Even "before", queued ahead of the switch, is expected not to be posted, so turning
        // tracking off also drops events that were already buffered.
        run(CustomEventAction(facade, "before", DTDCustomEventParameters()), SetTrackingAvailabilityAction(facade, false),
            CustomEventAction(facade, "while_off", DTDCustomEventParameters()))
        val off = sent()
        assertFalse(off.any { it.optString("name") == "before" || it.optString("name") == "while_off" })
        // Turning tracking off posts its own "ts" event with trackingAllowed set to false.
        assertFalse(off.single { it.getString("code") == "ts" }.getBoolean("trackingAllowed"))
        assertEquals(false, ask(::GetTrackingAvailabilityAction))

        run(SetTrackingAvailabilityAction(facade, true), CustomEventAction(facade, "after", DTDCustomEventParameters()))
        val on = sent()
        // last() picks the "ts" event that the switch back on produced.
        assertTrue(on.last { it.getString("code") == "ts" }.getBoolean("trackingAllowed"))
        assertTrue(on.any { it.optString("name") == "after" })
    }

    @Test
    fun userCardSetsGetsIncrementsUnsetsAndClears() {
        val people = Core.peopleActions
        // Sets the keys "score", "EMAIL" and "Age" through set and setNamed; the card later shows
        // "email" but no "age", so "Age" with the value "old" is expected to be refused.
        people.set("score", LongValue(5), "set")
        people.setNamed("EMAIL", StringValue("captain@example.com"), "setEmail")
        people.setNamed("Age", StringValue("old"), "setAge")
        QueueManager.runIncoming(IncrementLongAction(people, "score", 3))
        // Incrementing a key that was never set starts it from zero, so "ratio" becomes 0.5, while
        // "score" becomes 5 + 3 = 8.
        QueueManager.runIncoming(IncrementDoubleAction(people, "ratio", 0.5))
        var email: ParameterValue? = null
        // Reads back with the lowercase key "email" and gets the value that was set under "EMAIL".
        people.get("email") { email = it }
        val card = sent("pp").last().getJSONObject("parameters")
        assertEquals(StringValue("captain@example.com"), email)
        assertEquals(8, card.getInt("score"))
        assertEquals(0.5, card.getDouble("ratio"), 0.0)
        assertEquals("captain@example.com", card.getString("email"))
        assertFalse(card.has("age"))

        // Both spellings name the same key, and the card then posts "score" as null.
        QueueManager.runIncoming(UnsetAction(people, listOf("SCORE", "score")))
        assertTrue(sent("pp").last().getJSONObject("parameters").isNull("score"))
        QueueManager.runIncoming(ClearUserAction(people))
        assertTrue(sent("pp").last().getBoolean("clear"))
        // The variables start non-null, so the null values asserted later prove that each callback
        // ran and answered null: one after the clear, and one for an empty key.
        var cleared: ParameterValue? = DoubleValue(1.0)
        people.get("ratio") { cleared = it }
        var badKey: ParameterValue? = DoubleValue(1.0)
        people.get("") { badKey = it }
        // The get callbacks run on the queue, so the wait must come before the asserts.
        TestSdk.await()
        assertNull(cleared)
        assertNull(badKey)
    }

    @Test
    fun eventJsonLeavesOutEmptyListsAndNulls() {
        // An empty inProgress list is left out of the JSON, while a non-empty one is kept.
        assertFalse(JSONObject(LevelEvent(1, 2, emptyList()).getJson()).has("inProgress"))
        assertEquals("a", JSONObject(LevelEvent(1, 2, listOf("a")).getJson()).getJSONArray("inProgress").getString(0))
        val referrer = JSONObject(ReferrerEvent(1, "news", null, null, null, null, null).getJson())
        // With every optional argument null, only the four required keys remain.
        assertEquals(setOf("code", "timestamp", "sessionId", "source"), referrer.keys().asSequence().toSet())
        // Built with a null argument, this device info is expected to leave out advertisingId.
        val device = DeviceInfo("15", "Android", 160, "1x1", 1.0, "m", "x", 0, 160, false, "", "id", null, "u", "i")
        assertEquals("di", JSONObject(device.getJson()).getString("code"))
        assertFalse(JSONObject(device.getJson()).has("advertisingId"))
    }

    @Test
    fun usersSortBySessionWithNoSessionLast() {
        val early = User(1, "a", false).apply { sessionId = 10 }
        val late = User(2, "b", false).apply { sessionId = 20 }
        val none = User(3, "c", false)
        // Sorting orders users by ascending sessionId, and the user whose sessionId was never set
        // comes last.
        assertEquals(listOf(early, late, none), listOf(none, late, early).sortedWith(SessionIdComparator()))
    }
}
