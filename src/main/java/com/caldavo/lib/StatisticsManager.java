/*
 * Sends game analytics events to several SDKs: devtodev, AppsFlyer, Firebase, Flurry and Google
 * Analytics. The static native* methods are entry points that take JSON strings or plain
 * arguments. They turn JSON into a string-only Bundle through bundleFromJsonString and forward the
 * call to the instance returned by Cocos2dxActivityExtension.shared().getStatisticManager(). The
 * constructor runs init once to set up Facebook, Firebase and Flurry, while Google Analytics
 * trackers are made lazily and cached in mTrackers. Most log methods wrap their SDK calls in one
 * try/catch, so a throw skips only the remaining calls of that method and is printed.
 */
package com.caldavo.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.caldavo.purchases.Purchase;
import com.caldavo.purchases.PurchasesHalper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class StatisticsManager {
    /**
     * Keys of the mTrackers cache; each name gets its own Tracker object, although getTracker
     * builds all three from the same tracking id string.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
    private Activity mContext = null;

    /**
     * Filled by getTracker on the first request for each name; entries are never removed.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Starts empty and is set only by applicationDidFinishLaunching, from the advertising ID or
     * from Device.getUDID as a fallback.
     */
    public String mAdvertisingId = "";
    /**
     * Set in init; the null checks in applicationDidFinishLaunching and logPaymentEvent guard
     * against using it before that.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Calling init from the constructor means all SDK setup happens as soon as the manager is
     * created for this activity.
     */
    public StatisticsManager(Activity context) {

        mContext = context;

        init();
    }
//initialization
    protected void init(){
        Bundle bundleDETODEV = new Bundle();
        bundleDETODEV.putBoolean("debug", false);

        Bundle bundle = new Bundle();
        bundle.putString("appId", "YOUR_APP_ID");
        bundle.putString("enable", "true");
        bundle.putString("debug", String.valueOf(false));

        Bundle bundle1 = new Bundle();
        bundle1.putString("app_key", "YOUR_APP_KEY");
        bundle1.putString("enable", "true");
        bundle1.putString("debug", String.valueOf(false));

                FacebookSdk.sdkInitialize(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Collection is switched on explicitly, so Firebase events logged later in this class are
        // recorded.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // The Flurry agent captures uncaught exceptions, counts background sessions and collects
        // all performance metrics; build starts it with the given key.
        FlurryAgent.Builder builder = new FlurryAgent.Builder();
        builder.withLogEnabled(false);
        builder.withCaptureUncaughtExceptions(true);
        builder.withIncludeBackgroundSessionsInMetrics(true);
        builder.withLogLevel(Log.INFO);
        builder.withPerformanceMetrics(FlurryPerformance.ALL);
        builder.build(mContext, "YOUR_API_KEY");
    }
    /**
     * Logs two events: the JSON parameters as a custom event named event_name, then a separate
     * level-up event carrying level.
     */
    public static void nativeLevelUp(String event_name, String event_parametres, int level){

        Bundle params = bundleFromJsonString(event_parametres);
        Cocos2dxActivityExtension.shared().getStatisticManager().logEvent(event_name, params);
        Cocos2dxActivityExtension.shared().getStatisticManager().logLevelUpEvent(level);
    }
    public static void nativeLoginEvent(String user_id){
        Cocos2dxActivityExtension.shared().getStatisticManager().logLogin(user_id);
    }

    public static void nativeLogTutorialStepEvent(int step, int hard_reward, int soft_reward, int cars_reward){
        Cocos2dxActivityExtension.shared().getStatisticManager().logTutorialStepEvent(step, hard_reward, soft_reward, cars_reward);
    }

    public static void nativeLogTutorialComplateEvent(){
        Cocos2dxActivityExtension.shared().getStatisticManager().logTutorialComplateEvent();
    }

    public static void nativeLogEvent(String event, String params){
        Bundle bundle = bundleFromJsonString(params);
        Cocos2dxActivityExtension.shared().getStatisticManager().logEvent(event, bundle);
    }
    //для appsflyer // google PLay Billing & dev2dev Payment
    public static void nativeLogPaymentEvent(String params){
        final Bundle data = bundleFromJsonString(params);
        Cocos2dxActivityExtension.shared().getStatisticManager().logPaymentEvent(data);
    }

    public static void nativeLogSpendHardEvent(String currencyName, int amount, String source){
        Cocos2dxActivityExtension.shared().getStatisticManager().logSpendHardEvent(currencyName, amount, source);
    }

    public static void nativeLogScreen(String screenName){
        Cocos2dxActivityExtension.shared().getStatisticManager().logScreen(screenName);
    }
//callback
    public static void nativeApplicationDidEnterBackground(){
        Cocos2dxActivityExtension.shared().getStatisticManager().applicationDidEnterBackground();
    }
    public static void nativeApplicationDidFinishLaunching(){
        Cocos2dxActivityExtension.shared().getStatisticManager().applicationDidFinishLaunching();
    }
    public static void nativeApplicationWillEnterForeground(){
        Cocos2dxActivityExtension.shared().getStatisticManager().applicationWillEnterForeground();

    }
    public void onStop(){
    }
    public void onDestroy(){
    }

    /**
     * Logs APP_OPEN to Firebase, then looks up the advertising ID. If the lookup throws,
     * Device.getUDID is tried; if that also throws, mAdvertisingId keeps its previous value.
     */
    public void applicationDidFinishLaunching() {
// firebase
        if (mFirebaseAnalytics != null) {

            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
        }

        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            mAdvertisingId = info.getId();
        }
        catch (Exception e) {
            try {
                mAdvertisingId = Device.getUDID();
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void applicationDidEnterBackground() {
    }

    public void applicationWillEnterForeground() {

    }

    /**
     * The first call for a name creates the tracker and stores it, and later calls return the same
     * cached object. For example, two calls with APP_TRACKER produce one newTracker call.
     */
    Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker("YOUR_TRACKING_ID");
            }
            else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker("YOUR_TRACKING_ID");
            }
            else {
                t = analytics.newTracker("YOUR_TRACKING_ID");
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * The same hit map goes to both the app and the global tracker; the ecommerce tracker is not
     * used here.
     */
    private void sendDataToTwoTrackers(Map<String, String> data) {
        getTracker(TrackerName.APP_TRACKER).send(data);
        getTracker(TrackerName.GLOBAL_TRACKER).send(data);
    }

    public void logScreen (String sScreenName)
    {
    }

    /**
     * is_sandbox, is_first_payment and price must parse as numbers, or the NumberFormatException
     * is caught before any SDK is called. After the devtodev and AppsFlyer calls, the Firebase and
     * Flurry steps are reached only if PurchasesHalper holds a Purchase under the token and SKU
     * details for product_name; otherwise the lookup throws and the rest is skipped.
     */
    public void logPaymentEvent(Bundle bundle){
        try {
            int isSandbox = Integer.parseInt(bundle.getString("is_sandbox"));
            int is_first_payment = Integer.parseInt(bundle.getString("is_first_payment"));
            final String order_id = bundle.getString("token");
            final String product_name = bundle.getString("product_name");
            final String key = bundle.getString("key");
            final String price_str = bundle.getString("price");
            double price = Double.parseDouble(price_str);
            final String currency = bundle.getString("code");

            String category = bundle.getString("category");
            String base_currency_price = bundle.getString("base_currency_price");

            // Only a value of exactly "0" reports the payment to devtodev; for example, "1" skips
            // devtodev while AppsFlyer, Firebase and Flurry still run.
            if (isSandbox == 0) {
                DTDAnalytics.INSTANCE.realCurrencyPayment(order_id, price, key, currency);
            }

            //Appsflyer

            AppsFlyerLib.getInstance().setCurrencyCode(currency);

            // AppsFlyer receives the raw price string, while the other SDKs get the parsed double.
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put(AFInAppEventParameterName.PRICE, price_str);
            eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");
            AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.PURCHASE, eventValues);

            //end Appsflyer
            //Google PLay Billing
            final Cocos2dxActivityExtension activity = Cocos2dxActivityExtension.shared();

            final PurchasesHalper purchasesHalper = activity.getPurchasesHalper();

            final Purchase purchase = purchasesHalper.mStatMap.get(order_id);

            purchasesHalper.mInventory.getSkuDetails(product_name).getJSON();

            purchase.getOriginalJson();
            purchase.getSignature();

            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
                params.putDouble(FirebaseAnalytics.Param.VALUE, price);
                params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, order_id);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
            }
            // Values are copied as raw strings, and a key missing from the bundle is stored with a
            // null value.
            final Map map = new HashMap<String, String>();
            map.put("sid", bundle.getString("sid"));
            map.put("hard", bundle.getString("hard"));
            map.put("soft", bundle.getString("soft"));
            map.put("level", bundle.getString("level"));
            map.put("first_payment", bundle.getString("first_payment"));

            // Flurry gets quantity 1 and currency "USD" whatever the code key holds, with the
            // token as transaction id.
            FlurryAgent.logPayment(product_name, key, 1, price, "USD", order_id, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the level to devtodev, then a Google Analytics event with category "levelUp", action
     * "Done" and the level as label; for example, level 5 gives label "5".
     */
    public void  logLevelUpEvent(int level){
        try {
            DTDAnalytics.INSTANCE.levelUp(level);

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory("levelUp");
            builder.setAction("Done");
            builder.setLabel(String.valueOf(level));

            sendDataToTwoTrackers(builder.build());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * devtodev receives source, the fixed type "hard_spend", amount in two argument slots and
     * currencyName. Flurry receives the same values as an "ingame_HardSpent" event.
     */
    public void logSpendHardEvent(String currencyName, int amount, String source){
        try {

            DTDAnalytics.INSTANCE.virtualCurrencyPayment(source, "hard_spend", amount, amount, currencyName);

            final Map map = new HashMap<String, String>();
            map.put("Currency_name", currencyName);
            map.put("Currency_amount", String.valueOf(amount));
            map.put("source", source);
            FlurryAgent.logEvent("ingame_HardSpent", map);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the same user id on devtodev and Flurry; unlike the other log methods there is no
     * try/catch here, so an SDK exception reaches the caller.
     */
    public void logLogin(String user_id){
        DTDAnalytics.INSTANCE.setUserId(user_id);
        FlurryAgent.setUserId(user_id);

        final SharedPreferences itemSharedPoreferences  = mContext.getPreferences(Context.MODE_PRIVATE);

    }

    /**
     * Sends two AppsFlyer events with empty value maps, then devtodev tutorial(-2).
     */
    public void logTutorialComplateEvent(){
        try {
            Map<String, Object> eventValues = new TreeMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(mContext,"tutorial", eventValues);

            AppsFlyerLib.getInstance().logEvent(mContext, "af_tutorial_completion", new TreeMap<String, Object>());
            DTDAnalytics.INSTANCE.tutorial(-2);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every bundle key is read with getString and sent to both devtodev and Flurry under the same
     * name. A "uid" key also sets the devtodev user id before the custom event is sent, and it
     * still goes out as a parameter; for example, {"uid":"42","score":"10"} sets user 42 and logs
     * both keys. A null params throws and nothing is logged.
     */
    public void logEvent(String event_name, Bundle params){
        try {
            final DTDCustomEventParameters customParams = new DTDCustomEventParameters();

            final Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();

            for (String key : keys) {
                customParams.add(key, params.getString(key));
            }

            if (params.containsKey("uid")) {
                DTDAnalytics.INSTANCE.setUserId(params.getString("uid"));

            }

            DTDAnalytics.INSTANCE.customEvent(event_name, customParams);

            iterator = keys.iterator();
            final Map map = new HashMap<String, String>();

            while (iterator.hasNext()) {
                final String key = iterator.next();
                map.put(key, params.getString(key));
            }

            FlurryAgent.logEvent(event_name, map);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies each top-level JSON key as a string, so numbers and booleans become their text; for
     * example, {"lvl":3} gives lvl="3". If parsing fails, the exception is printed and an empty
     * Bundle is returned; keys copied before a later failure stay in it.
     */
    public static Bundle bundleFromJsonString(String jsonStr) {
        Bundle ret = new Bundle();

        try {
            final JSONObject json = new JSONObject(jsonStr);

            final Iterator<String> keys = json.keys();

            while(keys.hasNext()) {
                final String key = keys.next();

                ret.putString(key, json.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Step 1 first sends tutorial(-1), so step 1 results in tutorial(-1) and then tutorial(1);
     * other steps send only their own number. The reward arguments are not passed on.
     */
    public void logTutorialStepEvent(int step, int hard_reward, int soft_reward, int cars_reward){

        try {
            if (step == 1) {
                DTDAnalytics.INSTANCE.tutorial(-1);
            }
            DTDAnalytics.INSTANCE.tutorial(step);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    }
