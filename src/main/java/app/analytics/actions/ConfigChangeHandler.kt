/*
 * Applies a new ConfigEntry to the controller's services, as a function object.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.backend.ConfigEntry

class ConfigChangeHandler(val controller: TrackingController)
    : (ConfigEntry) -> Unit {
    override fun invoke(configEntry: ConfigEntry) {
        // Both checks run before applyConfig so they compare the incoming entry with the
        // configuration still in force, since after applying they would see no change; inactive
        // users are removed only when the list is non-empty, and timers are reset on every call.
        val isSessionTimeoutChanged = controller.projectService.checkIfNeedRemoveUsersData(configEntry)
        val isHistoryNeedReset = controller.subscriptionService.isHistoryNeedReset(configEntry)

        controller.projectService.applyConfig(configEntry)

        if (isSessionTimeoutChanged) {
            val usersForRemove = controller.userService.getInactiveUsers()
            if (usersForRemove.isNotEmpty()) controller.removeInactiveUsers(usersForRemove)
        }

        if (isHistoryNeedReset) controller.subscriptionService.resetHistoryMark()

        controller.timerService.resetTimers()
    }
}
