package app.tracker.sdk.core.tracking.event.resource

import com.devtodev.analytics.external.analytics.DTDAccrualType

/**
 * One currency accrual waiting to be sent, with its source and the time it was made.
 */
class CurrencyAccrual(
    val id: Long,
    val userId: Long,
    val type: DTDAccrualType,
    val name: String,
    val amount: Long,
    val source: String,
    val timestamp: Long
)
