/*
 * Declares what an analytics backend must offer: start and stop hooks, getters, and senders for
 * level, progression, payment, currency, social and custom events. The action classes in this
 * package get an implementation from the facade's core property. Those classes that validate do so
 * first, and only then call one of these methods. Getters that take a callback deliver their value
 * through it. getSessionCount is the only getter that returns its value directly.
 */
package app.analytics.actions

import app.tracking.event.Resources
import app.payment.events.PaymentType
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.validator.PaymentData
import com.devtodev.analytics.internal.validator.SocialNetworkPostData

interface AnalyticsService {
    fun startActivity()

    fun stopActivity()

    fun getLevelAsync(callback: (Int) -> Unit)

    fun getObfuscatedAccountId(callback: (String) -> Unit)

    fun getAdvertisingIdAsync(callback: (String) -> Unit)

    fun getSdkVersionAsync( callback: (String) -> Unit)

    fun isTrackingEnabledAsync(callback: (Boolean) -> Unit)

    fun completeTutorialStep(tutorialNumber: Int)

    fun getSessionCount(): Int

    fun sendResourceEvent(
        eventName: String,
        eventType: String,
        amount: Long,
        params: Resources
    )

    fun setSessionTimeout(timeout: Int)

    fun sendLevelUp(level: Int, params: Resources)

    fun startProgressionEvent(
        progressionId: String,
        params: DTDStartProgressionEventParameters
    )

    fun finishProgressionEvent(
        progressionId: String,
        params: DTDFinishProgressionEventParameters
    )

    fun sendCustomEvent(eventName: String, eventParams: DTDCustomEventParameters)

    /**
     * PaymentAction passes the same PaymentType it validated under, so an implementation can tell
     * real-currency purchases from subscriptions by this argument.
     */
    fun sendPayment(paymentData: PaymentData, type: PaymentType)

    fun accrueCurrency(currencyType: String, currencyAmount: Long,
                                    accrualType: String,
                                    type: DTDAccrualType)

    fun sendSocialNetworkPost(postData: SocialNetworkPostData)

    fun notifySocialNetworkConnect(socialNetwork: String)

    fun setUserId(userId: String)

    fun getUserIdAsync(callback: (String) -> Unit)

    fun setReferralProperties(properties: Map<DTDReferralProperty, String>)

    fun setCustomProperty(key: String, value: String)

    fun setActive(isEnable: Boolean)

    fun sendBufferedEvents()
}
