/*
 * Validates a map of referral properties and stores the validated map on the analytics core.
 */
package app.analytics.actions

import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class ReferrerAction internal constructor(
    private val facade: AnalyticsFacade,
    private val referrers: Map<DTDReferralProperty, String>
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            // Only the map returned by validateReferrer is sent, so a null result drops the whole
            // call; with no core nothing is validated and the error is logged instead.
            val referralProperties: Map<DTDReferralProperty, String>? = ValidatorRules.validateReferrer(referrers)
            // The "rf" exclusion check passes no name, so it applies to every referrer call.
            if (referralProperties != null && !Validator.isExcluded("rf", null)) {
                facade.core!!.setReferralProperties(referralProperties)
            }
        } else {
            facade.reportNotInitialized("referrer")
        }
    }

}
