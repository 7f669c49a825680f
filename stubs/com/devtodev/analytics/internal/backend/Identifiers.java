/* Stand-in for the devtodev SDK's device identifiers (analytics service, not served by any registry). */
package com.devtodev.analytics.internal.backend;

public class Identifiers {
    private final String deviceIdentifier;
    private final String uuid;
    private long devtodevId;

    public Identifiers(String deviceIdentifier, String uuid, long devtodevId) {
        this.deviceIdentifier = deviceIdentifier;
        this.uuid = uuid;
        this.devtodevId = devtodevId;
    }

    public String getDeviceIdentifier() { return deviceIdentifier; }
    public String getUuid() { return uuid; }
    public long getDevtodevId() { return devtodevId; }
    public void setDevtodevId(long devtodevId) { this.devtodevId = devtodevId; }
}
