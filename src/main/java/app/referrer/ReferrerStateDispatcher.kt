/*
 * Converts each InstallReferrerState into the matching InstallReferrerResult and passes it to the
 * sink's send, then queues a task on the Play service repository that gives Disconnected to the
 * sink's accept. A failure just sends Failed and queues nothing.
 */
package app.referrer

class ReferrerStateDispatcher(
    private val sink: ReferrerEventSink,
    private val serviceHolder: PlayServiceGate
) : ReferrerStateListener {

    override fun onReferrerState(referrerState: InstallReferrerState) {
        // This when covers the whole sealed class, so a new state will not compile until it is
        // mapped here.
        when (referrerState) {
            is InstallReferrerState.InstallReferrerData -> {
                sink.send(
                    InstallReferrerResult.ReferrerData(
                        installReferrer = referrerState.installReferrer,
                        googlePlayInstantParam = referrerState.googlePlayInstantParam,
                        installBeginTimeStampSeconds = referrerState.installBeginTimeStampSeconds,
                        referrerClickTimestampSeconds = referrerState.referrerClickTimestampSeconds
                    )
                )
            }
            InstallReferrerState.Pending -> sink.send(InstallReferrerResult.Pending)
            InstallReferrerState.Unavailable -> sink.send(InstallReferrerResult.Unavailable)
            InstallReferrerState.Unsupported -> sink.send(InstallReferrerResult.Unsupported)
            InstallReferrerState.Missing -> sink.send(InstallReferrerResult.Missing)
            InstallReferrerState.Disconnected -> sink.send(InstallReferrerResult.Disconnected)
        }

        // Queued for every state, data included, after send, so accept receives Disconnected
        // whenever the repository later runs the task.
        serviceHolder.repository.runWhenAvailable(
            ReferrerTask {
                sink.accept(InstallReferrerResult.Disconnected)
            }
        )
    }

    override fun onReferrerFailed() {
        sink.send(InstallReferrerResult.Failed)
    }
}
