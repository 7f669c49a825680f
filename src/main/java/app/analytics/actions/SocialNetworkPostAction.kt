/*
 * Reports a social network post. The network and the message are validated together into a
 * SocialNetworkPostData. That object is sent only when it is non-null and not excluded under the
 * sp key. With no core service, the action reports that it is not initialized and returns.
 */
package app.analytics.actions

import com.devtodev.analytics.external.analytics.DTDSocialNetwork
import com.devtodev.analytics.internal.validator.SocialNetworkPostData
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class SocialNetworkPostAction(private val manager: AnalyticsFacade,
                              private val network: DTDSocialNetwork,
                              private val message: String): Function0<Unit>{
    override fun invoke() {
        val service = manager.core

        if (service == null) {
            manager.reportNotInitialized("socialNetworkPost")
            return
        }

        val validSocialNetworkPostData: SocialNetworkPostData? = ValidatorRules.validateSocialNetworkPost(network, message)

        // Here isExcluded receives the whole validated post object alongside the key, not just a
        // network name.
        if (validSocialNetworkPostData != null && !Validator.isExcluded("sp", validSocialNetworkPostData)) {
            service.sendSocialNetworkPost(validSocialNetworkPostData)
        }
    }

}
