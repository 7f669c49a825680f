/*
 * Parses a purchase's JSON once, in the constructor, into final fields, and keeps the raw JSON and
 * its signature unchanged for callers that need the exact text.
 */
package com.caldavo.purchases;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON and that JSON's signature.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Malformed JSON throws here. Missing keys do not, because optString yields an empty
        // string, so a purchase can exist with an empty order id, sku or payload.
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads "token" first and falls back to "purchaseToken", so either key name fills the
        // token; with neither key, the token is an empty string.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getOrderId() {
        return this.mOrderId;
    }

    public String getSku() {
        return this.mSku;
    }

    public String getDeveloperPayload() {
        return this.mDeveloperPayload;
    }

    public String getToken() {
        return this.mToken;
    }

    public String getOriginalJson() {
        return this.mOriginalJson;
    }

    public String getSignature() {
        return this.mSignature;
    }

    /**
     * The original JSON in Base64, without line breaks.
     */
    public String getOriginalJsonBase() {
        // getBytes uses the platform's default charset, and NO_WRAP keeps the encoded result on a
        // single line.
        return Base64.encodeToString(mOriginalJson.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
