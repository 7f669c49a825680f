/*
 * Two callbacks: a reported referrer state, or a failure with no state.
 */
package app.referrer

interface ReferrerStateListener {

    fun onReferrerState(referrerState: InstallReferrerState)

    fun onReferrerFailed()
}
