/*
 * startSetup must run first: it binds the service and, once connected and with billing supported,
 * keeps the binder that every later call checks. A purchase goes from launchPurchaseFlow, which
 * stores the request code and listener, to handleActivityResult, which the activity has to forward
 * its results to and which verifies the signature before it hands over a Purchase. queryInventory
 * checks each owned purchase the same way and can add product details. consume is synchronous and
 * throws on failure, and dispose unbinds the service and clears the shared state.
 */
package com.caldavo.purchases;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (version 3): binds it, reads products and
 * owned purchases, starts the buy intent for a result and consumes purchases. Without the service
 * every operation ends with a failed IabResult.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * These codes come from the billing service: 0 means success and 3 means billing is
     * unavailable, which this class also reports itself when no service is bound.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Only this class produces the negative codes, for failures on its own side: a remote call
     * that threw, an unusable response, a failed signature check, a buy intent that could not be
     * sent, and a cancelled purchase.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * The item type for one-time products, the only type this class asks for.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys of the bundles exchanged with the service and of the intent that carries the purchase
     * result.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context taken in the constructor, so the helper keeps no reference to an
     * activity passed in.
     */
    private Context mContext;
    /**
     * The app's public key in Base64 X.509 form, decoded again on each verifyPurchase call.
     */
    private final String mSignatureBase64;
    private boolean mDebugLog = false;
    /**
     * Set only after a successful setup and cleared on disconnect, failed setup or dispose; while
     * it is null every operation fails with code 3.
     */
    private IInAppBillingService mService;
    /**
     * Kept only while a binding exists, so dispose unbinds only what was bound.
     */
    private ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so queryInventoryAsync calls its listener on the main thread
     * whatever thread called it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The request code and listener of the one pending purchase: launchPurchaseFlow sets both,
     * handleActivityResult takes and clears the listener, and a second launch replaces the first.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * The listener is told synchronously when the service cannot be bound, and otherwise from
     * onServiceConnected once the binding is up.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Asks whether API version 3 supports one-time products for this package; a
                    // null binder counts as billing unavailable.
                    int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, "Billing v3 setup");
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // On failure the binder is dropped so later calls fail at once with code 3, though
                // the binding itself stays until dispose.
                if (result.isFailure()) {
                    mService = null;
                }
                listener.onIabSetupFinished(result);
            }

            // A disconnect only clears the binder and tells no listener; operations fail with code
            // 3 until onServiceConnected runs again.
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        // The intent names the Play Store package, so only that app's service can answer it.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is tried only when a matching service exists; if there is none, or bindService
        // returns false, the connection is dropped so that dispose does not unbind it.
        if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            return;
        }
        mServiceConn = null;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    /**
     * Clearing the pending listener here makes a later handleActivityResult return false.
     */
    public void dispose() {
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Starts the Play Store's buy screen for a result under requestCode; the result comes back
     * through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Without a bound service the listener is told at once, with no Purchase.
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
            return;
        }
        try {
            // Any non-zero code in the returned bundle, e.g. 7, is passed on to the listener as it
            // is.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The code and listener are stored before the intent starts, so the result can be
            // matched when the activity returns.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The flags are zero and the fill-in intent is empty, so the Play Store's intent is
            // sent as it is.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any exception in this block, whether from the remote call, a missing pending intent
            // or sending it, reports code -1004.
            Log.e(TAG, "launchPurchaseFlow failed", e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Returns false when the result is not for the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code of the last launch, while its listener is pending, is claimed;
        // other results are left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared first, so a purchase is reported once and a repeated
        // result is not claimed.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as 0.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Success needs RESULT_OK, code 0 and purchase data, and the signature is checked before
        // any Purchase is built.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                return true;
            }
            // If building the Purchase from the data throws, -1002 is reported with no Purchase.
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled activity reports -1005 whatever the response code says.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // In the remaining cases a service error code is passed on, e.g. RESULT_OK with code 7
            // reports 7, while code 0 without purchase data reports -1002.
            listener.onIabPurchaseFinished(new IabResult(responseCode == BILLING_RESPONSE_RESULT_OK
                    ? IABHELPER_BAD_RESPONSE : responseCode, "Purchase failed."), null);
        }
        return true;
    }

    /**
     * Reads owned purchases and, when asked, the details of moreSkus; the listener is called on
     * the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The query runs on the calling thread and waits on the remote calls; only the listener
        // call is posted to the main thread.
        IabResult result;
        Inventory inv = null;
        try {
            inv = queryInventory(querySkuDetails, moreSkus);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (IabException e) {
            // A failed query delivers its IabResult with a null Inventory.
            result = e.getResult();
        }
        final IabResult finalResult = result;
        final Inventory finalInv = inv;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(finalResult, finalInv);
            }
        });
    }

    /**
     * Synchronous; it throws IabException carrying the service's own code, 3 when unbound, or
     * -1001 for any other exception.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (mService == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        try {
            Inventory inv = new Inventory();
            String pkg = mContext.getPackageName();
            // The last argument is the continuation token; null starts from the first page, and
            // only that page is read here.
            Bundle owned = mService.getPurchases(3, pkg, ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            // The two lists are read in parallel, so entry i of the signatures belongs to entry i
            // of the data.
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            for (int i = 0; dataList != null && i < dataList.size(); i++) {
                // A purchase whose signature fails the check is left out without failing the whole
                // query.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                }
            }
            if (querySkuDetails) {
                // Details are asked for the owned skus, and moreSkus adds only those not yet
                // listed, e.g. owned [a] and moreSkus [a, b] give [a, b].
                ArrayList<String> skus = new ArrayList<String>();
                for (Purchase p : inv.getAllPurchases()) {
                    skus.add(p.getSku());
                }
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                Bundle query = new Bundle();
                query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
                // One call fetches the details for the whole list; a non-zero code fails the query
                // and discards the purchases read so far.
                Bundle details = mService.getSkuDetails(3, pkg, ITEM_TYPE_INAPP, query);
                response = details.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
                ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
                for (int i = 0; detailsList != null && i < detailsList.size(); i++) {
                    inv.addSkuDetails(new SkuDetails(detailsList.get(i)));
                }
            }
            return inv;
        } catch (IabException e) {
            // An IabException passes through unchanged so its code survives, and any other
            // exception becomes -1001.
            throw e;
        } catch (Exception e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.", e);
        }
    }

    /**
     * True only when signature is the app key's RSA/SHA1 signature of signedData.
     */
    boolean verifyPurchase(String signedData, String signature) {
        // Any exception while decoding the key or signature or while verifying, such as from a
        // malformed key, makes the check return false.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // signedData is hashed as its bytes in the platform's default charset.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature not verified", e);
            return false;
        }
    }

    /**
     * Synchronous, and it reports failure only by throwing: 3 when unbound, -1001 when the remote
     * call throws, or the service's own non-zero code.
     */
    public void consume(Purchase itemInfo) throws IabException {
        if (mService == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        int response;
        try {
            response = mService.consumePurchase(3, mContext.getPackageName(), itemInfo.getToken());
        } catch (Exception e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.", e);
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + itemInfo.getSku());
        }
        // Success is logged only while debug logging is enabled.
        if (mDebugLog) {
            Log.d(TAG, "Successfully consumed sku: " + itemInfo.getSku());
        }
    }
}
