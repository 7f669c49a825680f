package app.referrer

/**
 * Receives InstallReferrerResult values through two separate entry points, send and accept.
 */
interface ReferrerEventSink {

    fun send(result: InstallReferrerResult)

    fun accept(result: InstallReferrerResult)
}
