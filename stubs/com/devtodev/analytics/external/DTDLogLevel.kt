/* Stand-in for the devtodev SDK's log levels (analytics service, not served by any registry). */
package com.devtodev.analytics.external

enum class DTDLogLevel {
    No, Error, Warning, Info, Debug
}
