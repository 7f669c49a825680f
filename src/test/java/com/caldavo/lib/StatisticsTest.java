/*
 * Tests StatisticsManager's native entry points, each of which fans an event out to several
 * analytics libraries. devtodev events go over HTTP to a local DevtodevBackendServer.
 * AppsFlyerLib, FirebaseAnalytics, FlurryAgent and Tracker keep static lists of what they
 * received. setUp sets the backend URL property before starting the game, empties the static
 * lists, and clears the backend's reports after startup, so only a test's own traffic is checked.
 * sent() flushes buffered devtodev events and filters what reached the backend by event code.
 */
package com.caldavo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.network.http.request.BackendUrlBuilder;
import backend.DevtodevBackendServer;
import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.internal.core.Core;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private DevtodevBackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = DevtodevBackendServer.start(0);
        // Set before TestSdk.startGame, so the game is started with the test backend's URL in
        // place.
        System.setProperty(BackendUrlBuilder.BACKEND_URL_PROPERTY, backend.url());
        AppsFlyerLib.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
        FlurryAgent.EVENTS.clear();
        Tracker.HITS.clear();
        TestSdk.startGame();
        // Startup traffic is discarded here, after the game has started.
        backend.reports.clear();
    }

    @After
    public void tearDown() {
        // Stops the server each test started.
        backend.stop();
    }

    /** The devtodev events that reached the backend after a flush, of one code. */
    private List<JSONObject> sent(String code) {
        // Waits for pending work, forces buffered events out, then waits again for the upload,
        // since events are held until sendBufferedEvents runs.
        TestSdk.await();
        Core.INSTANCE.getAnalyticsProxy().sendBufferedEvents();
        TestSdk.await();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject event : TestSdk.posted(backend)) {
            // Codes used below include "ce", "lu", "tr", "rp" and "vp".
            if (event.optString("code").equals(code)) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void levelUpSendsItsCustomEventThenTheLevel() throws Exception {
        // One call produces a custom event with its parameters and a separate level event.
        StatisticsManager.nativeLevelUp("level_up", "{\"level\":2}", 2);
        JSONObject custom = sent("ce").get(0);
        assertEquals("level_up", custom.getString("name"));
        assertEquals("2", custom.getJSONObject("parameters").getString("level"));
        assertEquals(2, sent("lu").get(0).getInt("level"));
        // The custom event is the second Flurry entry, index 1.
        assertEquals(Arrays.asList("level_up {level=2}"), FlurryAgent.EVENTS.subList(1, 2));
        String hit = "YOUR_TRACKING_ID {&ea=Done, &ec=levelUp, &el=2}";
        // Tracker receives the same hit twice.
        assertEquals(Arrays.asList(hit, hit), Tracker.HITS);
    }

    @Test
    public void loginSwitchesTheUser() throws Exception {
        StatisticsManager.nativeLoginEvent("captain");
        // A later event forces a report, and that report carries the new user id.
        StatisticsManager.nativeLogEvent("after_login", "{}");
        sent("ce");
        String last = backend.reports.get(backend.reports.size() - 1);
        assertEquals("captain", new JSONObject(last).getString("userId"));
        assertTrue(FlurryAgent.EVENTS.contains("userId captain"));
    }

    @Test
    public void tutorialStepsAreSentOnceAndCompletionEndsTheTutorial() throws Exception {
        StatisticsManager.nativeLogTutorialStepEvent(1, 0, 0, 0);
        StatisticsManager.nativeLogTutorialStepEvent(1, 0, 0, 0);
        StatisticsManager.nativeLogTutorialStepEvent(2, 0, 0, 0);
        StatisticsManager.nativeLogTutorialComplateEvent();
        List<Integer> steps = new ArrayList<Integer>();
        // Example: steps 1, 1, 2 then completion give -1, 1, 2, -2. The repeat of step 1 is
        // dropped, a -1 precedes the first step, and completion adds -2.
        for (JSONObject event : sent("tr")) {
            steps.add(event.getInt("step"));
        }
        assertEquals(Arrays.asList(-1, 1, 2, -2), steps);
        assertTrue(AppsFlyerLib.EVENTS.get(0).startsWith("tutorial "));
        assertTrue(AppsFlyerLib.EVENTS.get(1).startsWith("af_tutorial_completion "));
    }

    @Test
    public void customEventWithUidSetsTheUserFirst() throws Exception {
        // The uid inside the parameters sets the user before the event is sent; Flurry still
        // receives uid among the parameters.
        StatisticsManager.nativeLogEvent("quest", "{\"uid\":\"u7\",\"gold\":10}");
        JSONObject quest = sent("ce").get(0);
        // Numeric parameters reach devtodev as strings.
        assertEquals("10", quest.getJSONObject("parameters").getString("gold"));
        String last = backend.reports.get(backend.reports.size() - 1);
        assertEquals("u7", new JSONObject(last).getString("userId"));
        assertTrue(FlurryAgent.EVENTS.contains("quest {gold=10, uid=u7}"));
    }

    @Test
    public void paymentGoesToDevtodevOnlyOutsideTheSandbox() throws Exception {
        String payment = "{\"is_first_payment\":\"1\",\"token\":\"GPA.9\",\"product_name\":\"Chest\",\"key\":\"chest\","
                + "\"price\":\"4.99\",\"code\":\"USD\",\"is_sandbox\":\"%s\"}";
        StatisticsManager.nativeLogPaymentEvent(String.format(payment, "1"));
        StatisticsManager.nativeLogPaymentEvent(String.format(payment, "0"));
        // Only the payment with is_sandbox "0" reaches devtodev, while AppsFlyer below gets both.
        List<JSONObject> real = sent("rp");
        assertEquals(1, real.size());
        assertEquals("GPA.9", real.get(0).getString("orderId"));
        assertEquals("chest", real.get(0).getString("productId"));
        assertEquals(4.99, real.get(0).getDouble("price"), 0.0);
        assertEquals(2, AppsFlyerLib.EVENTS.size());
        assertTrue(AppsFlyerLib.EVENTS.get(0).startsWith("af_purchase {af_currency=USD, af_price=4.99}"));

        AppsFlyerLib.EVENTS.clear();
        // A price that does not parse as a number sends nothing to AppsFlyer.
        StatisticsManager.nativeLogPaymentEvent(String.format(payment, "0").replace("4.99", "abc"));
        assertTrue(AppsFlyerLib.EVENTS.isEmpty());
    }

    @Test
    public void hardCurrencySpendIsAVirtualPurchase() throws Exception {
        // Currency name, amount and source become the price key, amount and purchaseId of a
        // virtual purchase of type hard_spend.
        StatisticsManager.nativeLogSpendHardEvent("gold", 30, "shop");
        JSONObject purchase = sent("vp").get(0);
        assertEquals("shop", purchase.getString("purchaseId"));
        assertEquals("hard_spend", purchase.getString("purchaseType"));
        assertEquals(30, purchase.getInt("purchaseAmount"));
        assertEquals(30, purchase.getJSONObject("purchasePrice").getInt("gold"));
        assertTrue(FlurryAgent.EVENTS.contains("ingame_HardSpent {Currency_amount=30, Currency_name=gold, source=shop}"));
    }

    @Test
    public void launchOpensTheAppInFirebase() {
        StatisticsManager.nativeApplicationDidFinishLaunching();
        assertEquals(Arrays.asList("app_open"), FirebaseAnalytics.EVENTS);
    }

    @Test
    public void jsonBecomesAStringBundleAndBadJsonAnEmptyOne() {
        Bundle bundle = StatisticsManager.bundleFromJsonString("{\"level\":5,\"name\":\"x\"}");
        // Numbers are stored as strings.
        assertEquals("5", bundle.getString("level"));
        assertEquals("x", bundle.getString("name"));
        assertTrue(StatisticsManager.bundleFromJsonString("not json").isEmpty());
        // Null input still yields a Bundle rather than null.
        assertFalse(StatisticsManager.bundleFromJsonString(null) == null);
    }
}
