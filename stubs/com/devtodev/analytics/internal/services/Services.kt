/* Stand-in for the devtodev SDK's service interfaces (analytics service, not served by any registry). */
package com.devtodev.analytics.internal.services

import app.tracker.sdk.core.tracking.event.progression.ProgressionLocation
import app.tracker.sdk.core.tracking.event.resource.CurrencyAccrual
import app.tracker.sdk.core.tracking.event.resource.LevelResource
import app.tracking.event.DeviceInfo
import app.tracking.event.Event
import app.tracking.event.Resources
import app.tracking.event.parameters.ParameterValue
import com.devtodev.analytics.internal.backend.ConfigEntry
import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.domain.User

interface IProjectService {
    fun getDeviceIdentifiers(): Identifiers
    fun getDeviceInfo(): DeviceInfo
    fun getObfuscatedAccountId(): String
    fun getSDKVersion(): String
    fun getTrackingAvailable(): Boolean
    fun setTrackingAvailable(available: Boolean)
    fun isCurrencyPaymentMarked(orderId: String): Boolean
    fun markCurrencyPayment(orderId: String)
    fun isRefererSent(): Boolean
    fun setRefererSent(sent: Boolean)
    fun isUserCounting(): Boolean
    fun paramsCount(): Int
    fun checkIfNeedRemoveUsersData(configEntry: ConfigEntry): Boolean
    fun applyConfig(configEntry: ConfigEntry)
}

interface IUserService {
    val isDefaultUser: Boolean
    fun getActiveUserId(): String?
    fun activateUser(userId: String)
    fun replaceUserId(user: User, newUserId: String)
    fun getAllUsers(): List<User>
    fun getInactiveUsers(): List<User>
    fun removeInactiveUsers(users: List<User>)
    fun hasBackendIds(): Boolean
    fun getUserLevel(): Int
    fun setUserLevel(level: Int)
    fun resourceAggregation(enabled: Boolean)
    fun getLocation(): ProgressionLocation?
    fun activateLocation(location: ProgressionLocation)
    fun clearLocation()
    fun isTutorialStepMarked(step: Int): Boolean
    fun markTutorialStep(step: Int)
}

interface IConfigService {
    fun receiveSdkConfig()
    fun receiveABConfig()
    fun receiveUserBackendIds()
    fun resetUserBackendIds()
}

interface ICurrencyAccrualService {
    fun addCurrencyAccrual(accrual: CurrencyAccrual)
    fun getEarnedResources(): Map<String, Map<String, Long>>
    fun getBoughtResources(): Map<String, Map<String, Long>>
    fun getLastCreatedTime(user: User): Long?
    fun isContainsCurrencyAccrual(): Boolean
    fun removeResources(user: User)
    fun removeResourcesForActiveUser()
    fun removeAllResources()
    fun removeInactiveUsers(users: List<User>)
}

interface IEventsService {
    fun addEvent(event: Event)
    fun addEvent(event: Event, user: User)
    fun removeAllEvents()
    fun removeInactiveUsers(users: List<User>)
}

interface IReportService {
    fun sendBufferedEvents()
    fun sendFlashEvent(event: Event)
    fun removeAllReports()
    fun removeInactiveUsers(users: List<User>)
}

interface ILevelResourceService {
    fun addLevelResource(resource: LevelResource)
    fun getSpendResources(): Resources
    fun getEarnedResources(): Resources
    fun getBoughtResources(): Resources
    fun removeResourcesForActiveUser()
    fun removeAllResources()
    fun removeInactiveUsers(users: List<User>)
}

interface ITimerService {
    fun startTimers()
    fun stopTimers()
    fun resetTimers()
    fun resetRequestTimer()
}

interface IPeopleService {
    fun setValue(key: String, value: ParameterValue)
    fun getValue(key: String, handler: (ParameterValue?) -> Unit)
    fun increment(key: String, value: ParameterValue)
    fun unset(keys: List<String>)
    fun clearUser()
    fun isNeedToSend(): Boolean
    fun isNeedToClear(): Boolean
    fun getParameters(sendAnyway: Boolean): Map<String, ParameterValue>
    fun removeNulls()
    fun unmarkUpdated()
    fun unmarkCleared()
    fun removeInactiveUsers(users: List<User>)
}

interface ISubscriptionService {
    fun isHistoryNeedReset(configEntry: ConfigEntry): Boolean
    fun resetHistoryMark()
}
