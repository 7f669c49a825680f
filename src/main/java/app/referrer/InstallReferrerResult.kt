/*
 * Results handed to ReferrerEventSink: one data case copying the referrer string, instant flag and
 * two second timestamps, plus six singleton cases, including Failed, which InstallReferrerState
 * lacks.
 */
package app.referrer

sealed class InstallReferrerResult {

    data class ReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : InstallReferrerResult()

    object Pending : InstallReferrerResult()

    object Unavailable : InstallReferrerResult()

    object Unsupported : InstallReferrerResult()

    object Missing : InstallReferrerResult()

    object Disconnected : InstallReferrerResult()

    object Failed : InstallReferrerResult()
}
