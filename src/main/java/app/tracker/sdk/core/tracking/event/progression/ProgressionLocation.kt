package app.tracker.sdk.core.tracking.event.progression

/**
 * The progression the user is in, from its start.
 */
class ProgressionLocation(
    val name: String,
    val source: String?,
    val difficulty: Int?,
    val startTime: Long = System.currentTimeMillis()
)
