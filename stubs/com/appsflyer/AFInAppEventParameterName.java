/* Stand-in for AppsFlyer's parameter names (analytics service, not rebuilt). */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String PRICE = "af_price";
    public static final String CURRENCY = "af_currency";
}
