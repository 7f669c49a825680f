/*
 * Referrer states fed to ReferrerStateListener: one data case with the referrer string, instant
 * flag and timestamps in seconds, plus five singleton cases and no failure case.
 */
package app.referrer

sealed class InstallReferrerState {

    data class InstallReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : InstallReferrerState()

    object Pending : InstallReferrerState()

    object Unavailable : InstallReferrerState()

    object Unsupported : InstallReferrerState()

    object Missing : InstallReferrerState()

    object Disconnected : InstallReferrerState()
}
