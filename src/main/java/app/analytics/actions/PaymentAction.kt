/*
 * Validates a real-currency or subscription payment and sends it through the facade's core
 * service. Both kinds use the same validateCurrencyPayment call and the same sendPayment method.
 * They differ only in the name passed to the validator, the exclusion key checked, and the method
 * name used in the not-initialized report.
 */
package app.analytics.actions

import app.payment.events.PaymentType
import com.devtodev.analytics.internal.validator.PaymentData
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class PaymentAction(private val manager: AnalyticsFacade,
                    private val paymentType: PaymentType,
                    private val productId: String,
                    private val price: Double,
                    private val currency: String,
                    private val orderId: String): Function0<Unit>{
    override fun invoke() {
        val service = manager.core

        // With no core, the payment is dropped; this branch only chooses which method name the
        // not-initialized report carries.
        if (service == null) {
            when (paymentType) {
                PaymentType.RealCurrencyPayment -> manager.reportNotInitialized("realCurrencyPayment")
                PaymentType.SubscriptionPayment -> manager.reportNotInitialized("subscriptionPayment")
            }
            return
        }

        when (paymentType) {
            PaymentType.RealCurrencyPayment -> {
                val validData: PaymentData? = ValidatorRules.validateCurrencyPayment(
                        "RealCurrencyPayment",
                        productId,
                        price,
                        currency,
                        orderId)
                // The payment is sent only if validation returns data and the rp key is not
                // excluded; the subscription branch below does the same with sbs.
                if (validData != null && !Validator.isExcluded("rp", null)) {
                    service.sendPayment(validData, paymentType)
                }
            }
            PaymentType.SubscriptionPayment -> {
                val validData: PaymentData? = ValidatorRules.validateCurrencyPayment(
                        "SubscriptionPayment",
                        productId,
                        price,
                        currency,
                        orderId)
                if (validData != null && !Validator.isExcluded("sbs", null)) {
                    service.sendPayment(validData, paymentType)
                }
            }
        }
    }
}
