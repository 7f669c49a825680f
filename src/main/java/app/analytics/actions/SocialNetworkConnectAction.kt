/*
 * Reports that the user connected a social network. The enum value is validated into a string, and
 * the event is sent only when that string is non-null and not excluded under the sc key.
 */
package app.analytics.actions

import com.devtodev.analytics.external.analytics.DTDSocialNetwork
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class SocialNetworkConnectAction(private val manager: AnalyticsFacade, private val network: DTDSocialNetwork): Function0<Unit>{
    override fun invoke() {
        val service = manager.core

        if (service == null) {
            manager.reportNotInitialized("socialNetworkConnect")
            return
        }

        val validNetwork: String? = ValidatorRules.validateSocialNetworkConnect(network)

        // The exclusion check is given the validated network string as its value, not the original
        // enum.
        if (validNetwork != null && !Validator.isExcluded("sc", validNetwork)) {
            service.notifySocialNetworkConnect(validNetwork)
        }
    }
}
