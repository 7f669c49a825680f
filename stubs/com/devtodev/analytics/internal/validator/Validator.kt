/*
 * Stand-in for the devtodev SDK's argument checks (analytics service, not served by any registry):
 * plain rules read from the callers. A rejected argument is logged and the call is dropped.
 */
package com.devtodev.analytics.internal.validator

import app.tracking.event.Resources
import app.tracking.event.parameters.ParameterValue
import app.tracking.event.parameters.ReservedParameter
import app.tracking.event.parameters.StringValue
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDSocialNetwork
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.logger.Logger

data class PaymentData(val orderId: String, val price: Double, val productId: String, val currencyCode: String)

data class SocialNetworkPostData(val name: String, val reason: String)

object Validator {
    /** Event codes the backend's config excludes: an empty list excludes every value; a post is matched by its network. */
    @Volatile
    var excluded: Map<String, List<String>> = emptyMap()

    fun isExcluded(code: String, value: Any?): Boolean {
        val names = excluded[code] ?: return false
        val name = if (value is SocialNetworkPostData) value.name else value?.toString()
        val excludedNow = names.isEmpty() || name in names
        if (excludedNow) Logger.info("Event [$code] is excluded by the configuration", null)
        return excludedNow
    }

    fun inInterval(methodName: String, argument: String, value: Int, min: Int, max: Int): Boolean {
        if (value in min..max) return true
        Logger.error("In $methodName: $argument [$value] must be from $min to $max", null)
        return false
    }

    /** A name that is not blank and has at most maxLength characters. */
    fun isName(methodName: String, argument: String, value: String, maxLength: Int): Boolean {
        if (value.isNotBlank() && value.length <= maxLength) return true
        Logger.error("In $methodName: $argument [$value] must be 1 to $maxLength characters", null)
        return false
    }
}

object ValidatorRules {
    class ValidCustomEvent(val name: String, val params: DTDCustomEventParameters)
    class ValidCurrencyAccrual(val currencyName: String, val source: String)
    class ValidFinishProgressionEvent(val eventName: String, val parameters: DTDFinishProgressionEventParameters)
    class ValidVirtualCurrencyPayment(val purchaseId: String, val purchaseType: String, val boundedResources: Resources)
    class UsersId(val prevUserName: String, val userName: String)

    fun notifyThatMethodExecutionWasCanceled(methodName: String) {
        Logger.warning("The $methodName method was canceled", null)
    }

    /** At most the configured number of parameters is kept, in the order they were added. */
    fun validateCustomEvent(eventName: String, parameters: DTDCustomEventParameters): ValidCustomEvent? {
        if (!Validator.isName("customEvent", "eventName", eventName, 72)) return null
        val bounded = DTDCustomEventParameters()
        parameters.parameters.entries.take(Core.analyticsProxy.getParamsLimit())
            .forEach { bounded.parameters[it.key] = it.value }
        return ValidCustomEvent(eventName, bounded)
    }

    fun validateCurrencyAccrual(currencyName: String, amount: Long, source: String): ValidCurrencyAccrual? {
        if (!Validator.isName("currencyAccrual", "currencyName", currencyName, 24)) return null
        if (!Validator.isName("currencyAccrual", "source", source, 24)) return null
        if (amount <= 0) {
            Logger.error("In currencyAccrual: amount [$amount] must be positive", null)
            return null
        }
        return ValidCurrencyAccrual(currencyName, source)
    }

    fun validateStartProgressionEvent(
        eventName: String,
        parameters: DTDStartProgressionEventParameters
    ): DTDStartProgressionEventParameters? =
        if (Validator.isName("startProgressionEvent", "eventName", eventName, 40)) parameters else null

    fun validateFinishProgressionEvent(
        eventName: String,
        parameters: DTDFinishProgressionEventParameters?
    ): ValidFinishProgressionEvent? {
        if (parameters == null || !Validator.isName("finishProgressionEvent", "eventName", eventName, 40)) return null
        return ValidFinishProgressionEvent(eventName, parameters)
    }

    /** Balances with a blank name or a negative amount are dropped. */
    fun validateLevelUp(level: Int, balance: Resources): Resources? {
        if (!Validator.inInterval("levelUp", "level", level, 1, Int.MAX_VALUE - 1)) return null
        return Resources(balance.resource.filter { it.key.isNotBlank() && it.value >= 0 })
    }

    fun validateCurrencyPayment(
        methodName: String,
        productId: String,
        price: Double,
        currency: String,
        orderId: String
    ): PaymentData? {
        if (!Validator.isName(methodName, "productId", productId, 255)) return null
        if (!Validator.isName(methodName, "orderId", orderId, 65)) return null
        if (!(price > 0)) {
            Logger.error("In $methodName: price [$price] must be positive", null)
            return null
        }
        if (!Regex("[A-Za-z]{3}").matches(currency)) {
            Logger.error("In $methodName: currency [$currency] must be a 3-letter code", null)
            return null
        }
        return PaymentData(orderId, price, productId, currency.uppercase())
    }

    fun validateVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        total: Long,
        resources: Resources
    ): ValidVirtualCurrencyPayment? {
        if (!Validator.isName("virtualCurrencyPayment", "purchaseId", purchaseId, 96)) return null
        if (!Validator.isName("virtualCurrencyPayment", "purchaseType", purchaseType, 96)) return null
        val bounded = resources.resource.filter { it.key.isNotBlank() && it.value > 0 }
        if (total <= 0 || bounded.isEmpty()) {
            Logger.error("In virtualCurrencyPayment: amount and resources must be positive", null)
            return null
        }
        return ValidVirtualCurrencyPayment(purchaseId, purchaseType, Resources(bounded))
    }

    /** Blank values are dropped; nothing left means nothing to send. */
    fun validateReferrer(referrer: Map<DTDReferralProperty, String>): Map<DTDReferralProperty, String>? =
        referrer.filterValues { it.isNotBlank() }.takeIf { it.isNotEmpty() }

    /** The empty id stands for the default user. */
    fun validateUserId(methodName: String, userId: String): String? {
        if (userId.length <= 64) return userId
        Logger.error("In $methodName: userId is longer than 64 characters", null)
        return null
    }

    fun validateReplaceUserId(methodName: String, previousUserId: String, newUserId: String): UsersId? {
        val prev = validateUserId(methodName, previousUserId) ?: return null
        val next = validateUserId(methodName, newUserId) ?: return null
        return UsersId(prev, next)
    }

    fun validateSocialNetworkConnect(network: DTDSocialNetwork): String? =
        if (Validator.isName("socialNetworkConnect", "socialNetwork", network.value, 24)) network.value else null

    fun validateSocialNetworkPost(network: DTDSocialNetwork, reason: String): SocialNetworkPostData? {
        val name = validateSocialNetworkConnect(network) ?: return null
        if (!Validator.isName("socialNetworkPost", "reason", reason, 32)) return null
        return SocialNetworkPostData(name, reason)
    }

    /** -1 is the tutorial's start, -2 its end; steps count from 1. */
    fun validateTutorial(step: Int): Int? =
        if (step == -1 || step == -2 || Validator.inInterval("tutorial", "step", step, 1, Int.MAX_VALUE)) step else null
}

object PeopleValidatorRules {
    class SetResult(val key: String, val peopleParameter: ParameterValue)

    fun validateKey(methodName: String, key: String): String? =
        if (Validator.isName(methodName, "key", key, 64)) key else null

    fun validateSet(methodName: String, key: String, value: ParameterValue): SetResult? {
        val validKey = validateKey(methodName, key) ?: return null
        if (value is StringValue && value.value.length > 255) {
            Logger.error("In $methodName: the value of [$key] is longer than 255 characters", null)
            return null
        }
        return SetResult(validKey, value)
    }

    fun validateReservedValueType(parameter: ReservedParameter, value: ParameterValue): Boolean {
        if (parameter.valueType.isInstance(value)) return true
        Logger.error("The value of [${parameter.key}] must be a ${parameter.valueType.simpleName}", null)
        return false
    }

    fun validateUnset(methodName: String, keys: List<String>): List<String> = keys.filter { validateKey(methodName, it) != null }
}
