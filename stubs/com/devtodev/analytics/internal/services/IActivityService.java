/* Stand-in for the devtodev SDK's session service interface (analytics service, not served by any registry). */
package com.devtodev.analytics.internal.services;

public interface IActivityService {
    boolean isActive();

    /** True when a new session started, false when the last one goes on. */
    boolean startActivity();

    /** The session's length in whole seconds, rounded up; null when nothing was active. */
    Long stopActivity();

    Long getSessionId();

    void updateLastBackgroundTime();
}
