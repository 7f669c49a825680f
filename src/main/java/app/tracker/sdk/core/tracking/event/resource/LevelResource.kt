package app.tracker.sdk.core.tracking.event.resource

/**
 * One amount of a resource spent, earned or bought on the current level.
 */
class LevelResource(
    val id: Long,
    val userId: Long,
    val type: ResourceType,
    val name: String,
    val amount: Long
)
