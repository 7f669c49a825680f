/*
 * Holds the PlayServiceRepository that ReferrerStateDispatcher queues follow-up tasks on.
 */
package app.referrer

import app.playservices.PlayServiceRepository

class PlayServiceGate(
    val repository: PlayServiceRepository
)
