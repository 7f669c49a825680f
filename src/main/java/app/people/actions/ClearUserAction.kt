/*
 * Clears the current user through the owner's people service, or reports a not-initialized
 * clearUser call when no service is set.
 */
package app.people.actions

import com.devtodev.analytics.internal.core.Core

class ClearUserAction(private val owner: PeopleActions) : () -> Unit {
    override fun invoke() {
        with(owner.service) {
            if (this == null) {
                Core.analyticsProxy.reportNotInitialized("clearUser")
                return
            }

            clearUser()
        }
    }
}
