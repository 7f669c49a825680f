/* Stand-in for AppsFlyer's event names (analytics service, not rebuilt). */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
