package app.tracker.sdk.core.tracking.event.resource

/**
 * Kinds of level resource; Earned and Bought share their values with DTDAccrualType.
 */
enum class ResourceType(val value: Int) {
    Earned(0),
    Bought(1),
    Spent(2)
}
