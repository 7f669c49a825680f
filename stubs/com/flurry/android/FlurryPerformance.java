/* Stand-in for Flurry Analytics' performance flags (analytics service, served only as an AAR). */
package com.flurry.android;

public class FlurryPerformance {
    public static final int ALL = 0xFF;
}
