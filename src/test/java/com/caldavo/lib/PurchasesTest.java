/*
 * Tests PurchasesHalper's billing flow against PaidBillingService, an in-process
 * IInAppBillingService that bindPaidService registers with the shadowed package manager and
 * application. Every test that uses it registers it before TestSdk.startGame; without it,
 * purchases fail and no prices or purchases reach the native side. trustTestKey writes the tests'
 * RSA public key into IabHelper by reflection, so data signed with sign() verifies and anything
 * else does not. Natives.Purchases records native callbacks into Natives.CALLS, and nativeCalls
 * pulls out the argument text for one callback name.
 */
package com.caldavo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.caldavo.columbus.Game;
import com.caldavo.purchases.IabHelper;
import com.caldavo.purchases.PurchasesHalper;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import support.Natives;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Natives.Purchases.class)
public class PurchasesTest {

    /** The tests' own key pair: purchases signed with it verify once the helper is given its public key. */
    private static KeyPair keys;

    /**
     * Generated lazily and kept in a static field, so every signature and the trusted public key
     * come from the same 1024-bit pair.
     */
    private static KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    /**
     * Signs the platform-default bytes of data with SHA1withRSA and returns Base64 without line
     * breaks. That is the form the tests place in INAPP_DATA_SIGNATURE and expect back in native
     * callbacks.
     */
    static String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys().getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /**
     * Reads the helper from the given game, so it must run after TestSdk.startGame.
     */
    private static void trustTestKey(Game game) throws Exception {
        Field key = IabHelper.class.getDeclaredField("mSignatureBase64");
        key.setAccessible(true);
        key.set(game.getPurchasesHalper().mHelper, Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP));
    }

    /** A Play Store that has been paid: every product costs 75 roubles. Lives among the tests only. */
    static class PaidBillingService extends IInAppBillingService.Stub {
        /**
         * Each ITEM_ID_LIST the helper asked for, one entry per getSkuDetails call.
         */
        final List<List<String>> skuRequests = new ArrayList<List<String>>();
        final List<String> consumed = new ArrayList<String>();
        /**
         * owned and ownedSignatures are parallel lists, returned as they stand by getPurchases.
         */
        final ArrayList<String> owned = new ArrayList<String>();
        final ArrayList<String> ownedSignatures = new ArrayList<String>();
        /**
         * Returned as RESPONSE_CODE from getBuyIntent: 0 lets the purchase go on, and
         * cancelledOrRefusedPurchaseFails sets 7 to refuse it.
         */
        int buyResponse = 0;

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> asked = skus.getStringArrayList("ITEM_ID_LIST");
            skuRequests.add(asked);
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : asked) {
                // Every sku gets title "Gold <sku>" and the same price, 75000000 micros.
                details.add("{\"productId\":\"" + sku + "\",\"title\":\"Gold " + sku + "\",\"price\":\"75,00 \u20bd\","
                        + "\"price_amount_micros\":75000000,\"price_currency_code\":\"RUB\"}");
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", buyResponse);
            // The buy intent launches nothing; the tests instead feed the result to
            // Game.onActivityResult themselves.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // No continuation token is set, so the helper gets everything in one page.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
            return answer;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Records the token and reports success for every consume.
            consumed.add(purchaseToken);
            return 0;
        }
    }

    private static String purchaseJson(String order, String sku, String token) {
        // developerPayload is always empty.
        return "{\"orderId\":\"" + order + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"developerPayload\":\"\"}";
    }

    private PaidBillingService bindPaidService() {
        PaidBillingService service = new PaidBillingService();
        Application app = RuntimeEnvironment.getApplication();
        // Both steps are needed: the ResolveInfo lets the bind intent resolve to a service, and
        // the shadow returns this stub's binder when the app binds.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        return service;
    }

    /**
     * Example: for name nativePurchaseDidFailed, the call "nativePurchaseDidFailed[x]" yields "x",
     * after dropping the name, the opening bracket and the last character. Several arguments stay
     * joined by ", ".
     */
    private static List<String> nativeCalls(String name) {
        List<String> found = new ArrayList<String>();
        for (String call : Natives.CALLS) {
            if (call.startsWith(name + "[")) {
                found.add(call.substring(name.length() + 1, call.length() - 1));
            }
        }
        return found;
    }

    @Test
    public void unpaidPurchaseFailsOnTheNativeSide() {
        TestSdk.startGame();
        PurchasesHalper.nativePurchaseItem("x");
        ShadowLooper.idleMainLooper();
        // With no service bound, the purchase fails with the requested sku.
        assertEquals(Arrays.asList("x"), nativeCalls("nativePurchaseDidFailed"));

        PurchasesHalper.nativeGetPriceByKey("[\"gold\"]");
        // Waits for background work so the two empty checks below are not simply too early.
        TestSdk.await();
        assertTrue(nativeCalls("nativePriceDidComplateLoad").isEmpty());
        PurchasesHalper.nativeRestorePurchases();
        assertTrue(nativeCalls("nativeDidComplatePurchase").isEmpty());
    }

    @Test
    public void paidServiceLoadsPricesInChunksWithTheCurrencyCode() throws Exception {
        PaidBillingService service = bindPaidService();
        TestSdk.startGame();
        JSONArray keys = new JSONArray();
        // 25 keys, more than the 20 a request may carry, so they must be split across at least two
        // requests.
        for (int i = 0; i < 25; i++) {
            keys.put("gold" + i);
        }
        PurchasesHalper.nativeGetPriceByKey(keys.toString());
        TestSdk.await();

        List<String> asked = new ArrayList<String>();
        for (List<String> request : service.skuRequests) {
            assertTrue(request.size() <= 20);
            asked.addAll(request);
        }
        assertEquals(25, asked.size());
        // Each key was asked for exactly once, with none repeated or dropped across chunks.
        assertEquals(25, new java.util.HashSet<String>(asked).size());

        // The callback argument is a JSON array of price objects; only the first is checked.
        JSONObject price = new JSONArray(nativeCalls("nativePriceDidComplateLoad").get(0)).getJSONObject(0);
        assertEquals("RUB", price.getString("code"));
        // The expected text differs from the service's price string and ends in the currency code.
        assertEquals("75,00 RUB", price.getString("localizedPrice"));
        // Price comes from micros: 75000000 / 1000000 = 75.0.
        assertEquals(75.0, price.getDouble("price"), 0.0);
        assertEquals("Gold " + price.getString("key"), price.getString("localizedTitle"));
    }

    @Test
    public void paidPurchaseIsDeliveredAndConsumed() throws Exception {
        PaidBillingService service = bindPaidService();
        Game game = TestSdk.startGame();
        trustTestKey(game);
        PurchasesHalper.nativeGetPriceByKey("[\"gold\"]");
        TestSdk.await();

        PurchasesHalper.nativePurchaseItem("gold");
        // The purchase launches an IntentSender with CODE_PURCHASES_ACTIVITY, the code the result
        // below must carry.
        assertEquals(Constants.CODE_PURCHASES_ACTIVITY, shadowOf(game).getLastIntentSenderRequest().requestCode);
        String json = purchaseJson("GPA.1", "gold", "token-1");
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sign(json));
        game.onActivityResult(Constants.CODE_PURCHASES_ACTIVITY, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();

        // A verified purchase is consumed once, by its purchase token.
        assertEquals(Arrays.asList("token-1"), service.consumed);
        // The purchase flow delivers the data Base64-encoded, followed by its signature.
        String delivered = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP) + ", " + sign(json);
        assertEquals(Arrays.asList(delivered), nativeCalls("nativeDidComplatePurchase"));
        // The purchase is also kept in mStatMap under its order id.
        assertEquals("GPA.1", game.getPurchasesHalper().mStatMap.get("GPA.1").getOrderId());
    }

    @Test
    public void purchaseWithoutAValidSignatureFails() throws Exception {
        PaidBillingService service = bindPaidService();
        Game game = TestSdk.startGame();
        trustTestKey(game);
        PurchasesHalper.nativePurchaseItem("gold");
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseJson("GPA.2", "gems", "unknown")).putExtra("INAPP_DATA_SIGNATURE", "not-a-signature");
        game.onActivityResult(Constants.CODE_PURCHASES_ACTIVITY, Activity.RESULT_OK, forged);
        ShadowLooper.idleMainLooper();

        // The failure names the sku that was requested, "gold", not the one in the forged data.
        assertEquals(Arrays.asList("gold"), nativeCalls("nativePurchaseDidFailed"));
        assertTrue(nativeCalls("nativeDidComplatePurchase").isEmpty());
        assertTrue(service.consumed.isEmpty());
    }

    @Test
    public void cancelledOrRefusedPurchaseFails() {
        PaidBillingService service = bindPaidService();
        Game game = TestSdk.startGame();
        PurchasesHalper.nativePurchaseItem("gold");
        // A cancelled result fails the purchase without consulting the service.
        game.onActivityResult(Constants.CODE_PURCHASES_ACTIVITY, Activity.RESULT_CANCELED, new Intent());
        ShadowLooper.idleMainLooper();

        // A non-zero code from getBuyIntent refuses the next purchase before any activity result.
        service.buyResponse = 7;
        PurchasesHalper.nativePurchaseItem("gems");
        ShadowLooper.idleMainLooper();
        // Failures arrive in request order.
        assertEquals(Arrays.asList("gold", "gems"), nativeCalls("nativePurchaseDidFailed"));
        assertTrue(service.consumed.isEmpty());
    }

    @Test
    public void restoreDeliversOwnedPurchasesThatVerify() throws Exception {
        PaidBillingService service = bindPaidService();
        String json = purchaseJson("GPA.7", "chest", "token-7");
        // Two owned purchases; only the first carries a valid signature.
        service.owned.addAll(Arrays.asList(json, purchaseJson("GPA.8", "crown", "token-8")));
        service.ownedSignatures.addAll(Arrays.asList(sign(json), "not-a-signature"));
        trustTestKey(TestSdk.startGame());
        // No explicit restore call is made: loading prices is enough for owned purchases to be
        // delivered.
        PurchasesHalper.nativeGetPriceByKey("[\"gold\"]");
        TestSdk.await();

        // Restore delivers the raw JSON, unlike the Base64 form of a new purchase, and only the
        // purchase that verifies.
        assertEquals(Arrays.asList(json + ", " + sign(json)), nativeCalls("nativeDidComplatePurchase"));
        assertEquals(Arrays.asList("token-7"), service.consumed);
    }
}
