/*
 * Stand-in for the devtodev SDK's public object (analytics service, not served by any registry):
 * each member the game calls queues the project's own action on the Core's facade.
 */
package com.devtodev.analytics.external.analytics

import android.content.Context
import app.analytics.actions.CustomEventAction
import app.analytics.actions.LevelUpAction
import app.analytics.actions.PaymentAction
import app.analytics.actions.SetUserIdAction
import app.analytics.actions.TutorialStepAction
import app.payment.events.PaymentType
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.queue.QueueManager

object DTDAnalytics {
    fun initialize(appKey: String, configuration: DTDAnalyticsConfiguration, context: Context) {
        Core.initialize(appKey, configuration, context)
    }

    fun levelUp(level: Int) {
        QueueManager.runIncoming(LevelUpAction(Core.analyticsProxy, level, emptyMap()))
    }

    fun customEvent(eventName: String, parameters: DTDCustomEventParameters) {
        QueueManager.runIncoming(CustomEventAction(Core.analyticsProxy, eventName, parameters))
    }

    fun realCurrencyPayment(orderId: String, price: Double, productId: String, currencyCode: String) {
        QueueManager.runIncoming(
            PaymentAction(Core.analyticsProxy, PaymentType.RealCurrencyPayment, productId, price, currencyCode, orderId)
        )
    }

    fun virtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        purchaseAmount: Int,
        purchasePrice: Int,
        purchaseCurrency: String
    ) {
        Core.analyticsProxy.virtualCurrencyPayment(purchaseId, purchaseType, purchaseAmount, mapOf(purchaseCurrency to purchasePrice))
    }

    fun tutorial(step: Int) {
        QueueManager.runIncoming(TutorialStepAction(Core.analyticsProxy, step))
    }

    fun setUserId(userId: String) {
        QueueManager.runIncoming(SetUserIdAction(Core.analyticsProxy, userId))
    }
}
