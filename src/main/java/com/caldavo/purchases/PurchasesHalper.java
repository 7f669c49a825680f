/*
 * Connects a Cocos2d-x native layer to in-app billing through IabHelper. The static native* entry
 * points fetch the shared instance from Cocos2dxActivityExtension and call its instance methods,
 * and results go back to native code through the native callbacks, each posted with runOnGLThread.
 * Price requests are split into SKU batches in mQueue. tryLoadPrice sends the front batch to
 * queryInventoryAsync on the UI thread, and mGotInventoryListener merges the result into
 * mInventory, reports the prices and calls tryLoadPrice again, so batches load one after another
 * and an empty queue leads to restorePurchases. Purchases run purchaseItem, then
 * mPurchaseFinishedListener, then provideItem, which consumes the purchase found in mInventory. A
 * BillingClient is also connected, but its callbacks only log.
 */
package com.caldavo.purchases;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.caldavo.lib.Cocos2dxActivityExtension;
import com.caldavo.lib.Constants;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasesHalper {
    private static final String TAG = "PurchasesHalper";

    /***
     *
     * Fields .
     *
     */

    public IabHelper mHelper = null;
    Activity mActivity = null;
    /**
     * Built from successful price queries and null until the first one succeeds; provideItem and
     * restorePurchases read purchases from it.
     */
    public Inventory mInventory = null;
    /**
     * Checked by getPriceByKey, provideItem and purchaseItem before they do anything.
     */
    public Boolean mIsEndSetup = false;
    /**
     * Stops a second purchase flow from launching while one is open; mPurchaseFinishedListener
     * clears it first.
     */
    public Boolean mIsStartPurchase = false;
    /**
     * FIFO of SKU batches still waiting for a price query; the front batch is queried next.
     */
    public ArrayList<List<String>> mQueue = new ArrayList<>();
    /**
     * Successful purchases keyed by their order id.
     */
    public HashMap<String, Purchase> mStatMap = new HashMap<>();
    /**
     * SKU of the most recently launched purchase; native code receives it when that purchase fails
     * or is rejected.
     */
    public String mLastSku;
    private BillingClient billingClient;


    /***
     *
     * Construcor .
     *
     */

    public PurchasesHalper(Activity activity) {
        Log.d(TAG, "PurchasesHalper");

        try {

            mActivity = activity;
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            Log.d(TAG, "Creating IAB helper.");
            mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
            mHelper.enableDebugLogging(true);

            billingClient = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases().build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // 0 is the billing library's OK response code; in either branch the result is
                    // only logged.
                    if (billingResult.getResponseCode() == 0) {
                        // The billing client is ready. You can query purchases here.
                        Log.d(TAG, "onBillingSetupFinished >" + billingResult.getDebugMessage());
                    } else {
                        Log.d(TAG, "onBillingSetupFinished with error: " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                }
            });

            Log.d(TAG, "Starting setup.");
            // Setup runs asynchronously and reports to onSetupFinished.
            mHelper.startSetup(this::onSetupFinished);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because this runs after the try block, the flag is true once the constructor returns,
        // even if setup has not finished or threw.
        this.mIsEndSetup = true;

    }

    private void onSetupFinished(IabResult result) {
        Log.d(TAG, "Setup finished.");

        // A failed setup is logged and leaves the flags unchanged.
        if (!result.isSuccess()) {
            Log.e(TAG, result.mMessage);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        this.mIsEndSetup = true;
    }

    /**
     * Returns the first available locale whose currency code equals code, or null if none matches.
     * Locales for which Currency.getInstance throws are skipped, and a null code throws inside the
     * try, so every locale is skipped and null is returned.
     */
    private Locale findLocale(String code) {
        Locale[] locales = Locale.getAvailableLocales();
        String loc = "";
        for (Locale locale : locales) {
            try {
                loc = Currency.getInstance(locale).getCurrencyCode();
                if (code.equals(loc)) {
                    return locale;
                }
            } catch (Exception exc) {
            }
        }
        return null;
    }

    /****
     *
     * Native fun
     *
     */

    public static native void nativeDidComplatePurchase(String data, String signature);

    /**
     * These native callbacks, like nativeDidComplatePurchase above, are only called from this
     * class through runOnGLThread.
     */
    public static native void nativePriceDidComplateLoad(String data);

    public static native void nativePriceDidFailLoad(String data);

    public static native void nativePurchaseDidFailed(String data);

    /****
     *
     * Native
     *
     */

    public static void nativeGetPriceByKey(String keys) {
        // Entry points called from native code; each forwards to the instance held by
        // Cocos2dxActivityExtension.shared().
        Log.d(TAG, "nativeGetPriceByKey : " + keys);
        Cocos2dxActivityExtension.shared().getPurchasesHalper().getPriceByKey(keys);
    }

    public static void nativeProvideItem(String sku) {
        Log.d(TAG, "nativeProvideItem : " + sku);
        Cocos2dxActivityExtension.shared().getPurchasesHalper().provideItem(sku);
    }

    public static void nativePurchaseItem(String sku) {
        Log.d(TAG, "nativePurchaseItem : " + sku);
        Cocos2dxActivityExtension.shared().getPurchasesHalper().purchaseItem(sku);
    }


    public static void nativeRestorePurchases() {
        Log.d(TAG, "nativeRestorePurchases ");
        Cocos2dxActivityExtension.shared().getPurchasesHalper().restorePurchases();
    }

    /***
     *
     * Interfase
     *
     */

    public void getPriceByKey(String keys) {
        // Expects keys as a JSON array of SKU strings; if parsing fails, the exception is logged
        // and nothing is queued.
        Log.d(TAG, "getPriceByKey: " + keys);
        try {
            // Before setup is flagged done, the request is dropped, not queued for later.
            if (!mIsEndSetup) return;
            JSONArray array = new JSONArray(keys);

            List<String> temp = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                temp.add(array.getString(i));
            }
            // Moves SKUs off the front of temp into batches of at most twenty and appends each
            // batch to mQueue in order.
            while (temp.size() > 0) {
                List<String> temp_arr = new ArrayList<>();
                for (int i = 0; i < temp.size() && i < 20; i++) {
                    temp_arr.add(temp.get(0));
                    temp.remove(0);
                }
                mQueue.add(temp_arr);
            }
            // Queries the front batch; later batches follow from mGotInventoryListener.
            tryLoadPrice();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * mHelper is nulled after dispose, and the listeners check for null and return early.
     */
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public void provideItem(String sku) {
        Log.d(TAG, "provideItem");
        // Any exception from looking up the purchase for sku in mInventory, or from consuming it,
        // is caught and logged.
        if (!this.mIsEndSetup) return;

        try {
            Purchase purchase = mInventory.getPurchase(sku);
            mHelper.consume(purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void purchaseItem(String sku) {

        Log.d(TAG, "purchaseItem : " + sku);
        // Ignored unless setup is flagged done and no purchase flow is open; the result arrives in
        // mPurchaseFinishedListener, and an empty payload string is passed.
        if (this.mIsEndSetup && !this.mIsStartPurchase) {
            this.mIsStartPurchase = true;
            mLastSku = sku;
            mHelper.launchPurchaseFlow(mActivity, sku, Constants.CODE_PURCHASES_ACTIVITY, mPurchaseFinishedListener, "");
        }
    }

    public void restorePurchases() {
        Log.d(TAG, "restorePurchases");
        // There is nothing to restore until a successful price query has filled mInventory.
        if (mInventory == null) return;

        List<Purchase> all = mInventory.getAllPurchases();

        for (int i = 0; i < all.size(); i++) {
            Purchase purchase = all.get(i);
            // A failed verification ends the whole loop, so later purchases are neither consumed
            // nor reported.
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
            Log.d(TAG, "Purchase successful.");

            // A consume failure is only logged, and the purchase is still reported to native code.
            try {
                mHelper.consume(purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PurchasesHalper.nativeDidComplatePurchase(purchase.getOriginalJson(), purchase.getSignature());
                }
            });
        }

    }

    public void tryLoadPrice() {
        Log.d(TAG, "tryLoadPrice: ");
        // The Runnable keeps its own reference to the batch, so removing it from mQueue right
        // after posting does not change what is queried.
        if (mQueue.size() > 0) {
            final List<String> list = mQueue.get(0);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHelper.queryInventoryAsync(true, list, mGotInventoryListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            mQueue.remove(list);
        } else {
            // With no batch left, the owned purchases in mInventory are consumed and reported.
            restorePurchases();
        }
    }

    /*****
     *
     * Implementation
     *
     */

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Logs the consume result; nothing is provisioned here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {


            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    private PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
                    // Only logs; purchases delivered by the BillingClient are not processed.
                    Log.d(TAG, "onPurchasesUpdated: " + billingResult.toString());
                }
            };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            try {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase + ", lastPurchase" + mLastSku);

                // if we were disposed of in the meantime, quit.
                mIsStartPurchase = false;
                // mIsStartPurchase is cleared before this check, so the purchase gate reopens
                // whatever the outcome.
                if (mHelper == null) return;

                // On failure, native code gets the SKU from mLastSku, read on the GL thread from
                // the shared instance.
                if (result.isFailure()) {
                    Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            PurchasesHalper.nativePurchaseDidFailed(Cocos2dxActivityExtension.shared().getPurchasesHalper().mLastSku);
                        }
                    });
                    return;
                }

                if (!verifyDeveloperPayload(purchase)) {
                    Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            PurchasesHalper.nativePurchaseDidFailed(Cocos2dxActivityExtension.shared().getPurchasesHalper().mLastSku);
                        }
                    });
                    return;
                }

                Log.d(TAG, "Purchase successful.");
                // The purchase is recorded and added to mInventory before provideItem runs,
                // because provideItem finds the purchase to consume by looking up its SKU in
                // mInventory.
                Cocos2dxActivityExtension.shared().getPurchasesHalper().mStatMap.put(purchase.getOrderId(), purchase);
                mInventory.addPurchase(purchase);
                provideItem(purchase.getSku());

                Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports getOriginalJsonBase here, whereas restorePurchases reports
                        // getOriginalJson.
                        PurchasesHalper.nativeDidComplatePurchase(purchase.getOriginalJsonBase(), purchase.getSignature());
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // A null inventory or a failed query ends here without calling tryLoadPrice, so any
            // remaining batches stay in mQueue until tryLoadPrice runs again.
            if (mHelper == null) return;
            if (inventory == null) return;
            if (result.isFailure()) {
                return;
            }

            // The first successful result becomes mInventory; later ones merge their SKU map into
            // it, replacing entries that have the same key.
            if (mInventory != null) {
                mInventory.mSkuMap.putAll(inventory.mSkuMap);
            } else {
                mInventory = inventory;
            }

            try {
                // Only the SKUs of this result are reported, not the whole merged inventory.
                Set<String> keys = inventory.mSkuMap.keySet();
                final JSONArray res_json = new JSONArray();

                for (String prod_key : keys) {
                    SkuDetails skuDetails = inventory.getSkuDetails(prod_key);
                    if (skuDetails != null) {
                        JSONObject temp = new JSONObject();
                        String localized = "";
                        // If a getter throws, the defaults remain: empty localized text, USD and a
                        // price of 0.
                        String priceCurrency = "USD";
                        double parse_price = 0;
                        try {
                            localized = skuDetails.getPrice();
                            priceCurrency = skuDetails.getPriceCurrency();
                            parse_price = skuDetails.getPriceReal();

                            Log.d(TAG, "parse_price: " + parse_price);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Replaces this currency sign in the display price with priceCurrency, so
                        // native code receives the code text instead of the symbol.
                        if (localized.contains("\u20bd")) {
                            //детектим код валюты
                            localized = localized.replace("\u20bd", priceCurrency);
                        }

                        // Each entry holds key, localizedTitle, a numeric price, the
                        // localizedPrice text and the currency code.
                        temp.put("key", skuDetails.getSku());
                        temp.put("localizedTitle", skuDetails.getTitle());
                        temp.put("price", parse_price);
                        temp.put("localizedPrice", localized);
                        temp.put("code", priceCurrency);

                        res_json.put(temp);
                    }
                }

                Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        PurchasesHalper.nativePriceDidComplateLoad(res_json.toString());
                    }
                 });

                // Moves on to the next batch after this batch's prices have been posted.
                tryLoadPrice();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    };

    /**
     * Logs the developer payload and returns true for any purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        Log.d(TAG, "verifyDeveloperPayload: " + payload);
        return true;
    }

}
