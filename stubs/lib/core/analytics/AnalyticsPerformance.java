/* Stand-in for the analytics agent's performance flags (analytics service, not rebuilt). */
package lib.core.analytics;

public class AnalyticsPerformance {
    public static final int ALL = 0xFF;
}
