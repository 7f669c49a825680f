/*
 * Validates a currency accrual and forwards it to the analytics core when the SDK is initialized.
 */
package app.analytics.actions

import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class CurrencyAccrualAction internal constructor(
    private val facade: AnalyticsFacade,
    private val currencyName: String,
    private val amount: Int,
    private val source: String,
    private val accrualType: DTDAccrualType
) : () -> Unit {

    override fun invoke() {
        if (facade.core != null) {
            val model: ValidatorRules.ValidCurrencyAccrual? = ValidatorRules.validateCurrencyAccrual(
                currencyName,
                amount.toLong(),
                source
            )
            // Nothing is sent when validation returns null or the "ca" exclusion matches the raw
            // source; the name and source come from the validated model, but the amount is the
            // original Int widened to Long, and accrualType is passed unchanged.
            if (model != null && !Validator.isExcluded("ca", source)) {
                facade.core!!.accrueCurrency(
                    model.currencyName,
                    amount.toLong(),
                    model.source,
                    accrualType
                )
            }
        } else {
            facade.reportNotInitialized("currencyAccrual")
        }
    }

}
