package support

import android.os.Looper
import app.analytics.actions.TrackingController
import backend.DevtodevBackendServer
import com.caldavo.columbus.Game
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.queue.QueueManager
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Waits for the SDK's queues and the main looper, and reads what the stand-in backend got. */
object TestSdk {
    @JvmStatic
    fun await() {
        repeat(4) {
            drain(QueueManager::runIncoming)
            drain(QueueManager::runNetwork)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun drain(run: (() -> Unit) -> Unit) {
        val latch = CountDownLatch(1)
        run { latch.countDown() }
        latch.await(10, TimeUnit.SECONDS)
    }

    @JvmStatic
    fun controller(): TrackingController = Core.analyticsProxy.core as TrackingController

    /** Every event in the reports the backend took, in order. */
    @JvmStatic
    fun posted(backend: DevtodevBackendServer): List<JSONObject> = backend.reports.toList().flatMap { body ->
        val events = JSONObject(body).getJSONArray("events")
        (0 until events.length()).map { events.getJSONObject(it) }
    }

    @JvmStatic
    fun codes(backend: DevtodevBackendServer): List<String> = posted(backend).map { it.getString("code") }

    /** Forgets the native calls recorded before the next Game starts. */
    @JvmStatic
    fun resetGame() {
        Natives.CALLS.clear()
    }

    /** A fresh Game, created, started and resumed, with the SDK's start done. */
    @JvmStatic
    fun startGame(): Game {
        resetGame()
        val game = Robolectric.buildActivity(Game::class.java).setup().get()
        await()
        return game
    }
}
