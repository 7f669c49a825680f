/*
 * Parses a product's JSON once, in the constructor, into final fields and keeps the raw text for
 * getJSON. Missing keys give empty strings, or zero for the micros amount, rather than an error.
 */
package com.caldavo.purchases;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service describes it in its JSON.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrency;
    private final String mTitle;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrency = o.optString("price_currency_code");
        mTitle = o.optString("title");
    }

    public String getSku() {
        return this.mSku;
    }

    public String getPrice() {
        return this.mPrice;
    }

    public String getPriceCurrency() {
        return this.mPriceCurrency;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getJSON() {
        return this.mJson;
    }

    /**
     * The price as a number: the micros amount divided by one million.
     */
    public double getPriceReal() {
        // Dividing by a double keeps the fraction: 4990000 micros gives 4.99, and a missing amount
        // gives 0.0.
        return mPriceAmountMicros / 1000000.0;
    }
}
