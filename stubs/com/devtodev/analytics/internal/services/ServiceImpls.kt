/*
 * Stand-in for the devtodev SDK's services (analytics service, not served by any registry):
 * in-memory implementations over one shared state; tutorial marks, the subscription restore
 * mark, the referrer mark and used payment order ids are rows of the project's database.
 */
package com.devtodev.analytics.internal.services

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.payment.events.RestoreEventRecord
import app.storage.db.DbValue
import app.tracker.sdk.core.tracking.event.progression.ProgressionLocation
import app.tracker.sdk.core.tracking.event.resource.CurrencyAccrual
import app.tracker.sdk.core.tracking.event.resource.LevelResource
import app.tracker.sdk.core.tracking.event.resource.ResourceType
import app.tracking.event.DeviceInfo
import app.tracking.event.Event
import app.tracking.event.Resources
import app.tracking.event.parameters.DoubleValue
import app.tracking.event.parameters.LongValue
import app.tracking.event.parameters.NullValue
import app.tracking.event.parameters.ParameterValue
import app.tracking.event2.UserStepModel
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.internal.backend.ConfigEntry
import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.storage.DbRepository
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.RowModel
import com.devtodev.analytics.internal.validator.Validator
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.sqrt

/** What the services share: the users, the active one, the configuration and the identifiers. */
class SdkState(val context: Context, val appKey: String) {
    val users = mutableListOf(User(1, "", true))
    var current: User = users[0]
    @Volatile var config = ConfigEntry.setDefaultConfiguration()
    @Volatile var trackingAvailable = true
    val identifiers = Identifiers(
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: UUID.randomUUID().toString(),
        UUID.randomUUID().toString(), 0
    )

    fun getActiveUser(): User = current

    fun updateDeviceIdentifiers(backendIdentifier: Long, deviceIdentifiers: Identifiers) {
        current.backendId = backendIdentifier
        deviceIdentifiers.devtodevId = backendIdentifier
    }
}

/** The referrer mark is this project's row of the projects table; used order ids are rows of paymentMarks. */
class ProjectService internal constructor(
    private val state: SdkState,
    private val projects: DbRepository<RowModel>,
    private val paymentMarks: DbRepository<RowModel>
) : IProjectService {
    private fun project(): RowModel {
        val key = EventParam("applicationKey", DbValue.StringValue(state.appKey))
        return projects.getAll(listOf(key)).firstOrNull() ?: projectRow(state.appKey).also { projects.insert(it) }
    }

    private fun mark(orderId: String) = paymentMarkRow(project().idKey, orderId)

    override fun getDeviceIdentifiers() = state.identifiers
    override fun getObfuscatedAccountId() = ""
    override fun getSDKVersion() = SDK_VERSION
    override fun getTrackingAvailable() = state.trackingAvailable
    override fun setTrackingAvailable(available: Boolean) { state.trackingAvailable = available }
    override fun isCurrencyPaymentMarked(orderId: String) = paymentMarks.getAll(mark(orderId).toList()).isNotEmpty()
    override fun markCurrencyPayment(orderId: String) { paymentMarks.insert(mark(orderId)) }
    override fun isRefererSent() = (project()["isReferralSent"] as DbValue.BooleanValue).value
    override fun setRefererSent(sent: Boolean) {
        projects.update(project().also { it.updateData(listOf(EventParam("isReferralSent", DbValue.BooleanValue(sent)))) })
    }
    override fun isUserCounting() = state.config.userCounting
    override fun paramsCount() = state.config.eventParamsCount
    override fun checkIfNeedRemoveUsersData(configEntry: ConfigEntry) = configEntry.sessionTimeout != state.config.sessionTimeout

    override fun applyConfig(configEntry: ConfigEntry) {
        state.config = configEntry
        Validator.excluded = configEntry.excluded
    }

    override fun getDeviceInfo(): DeviceInfo {
        val metrics = state.context.resources.displayMetrics
        val inches = sqrt(Math.pow(metrics.widthPixels / metrics.xdpi.toDouble(), 2.0) + Math.pow(metrics.heightPixels / metrics.ydpi.toDouble(), 2.0))
        return DeviceInfo(
            Build.VERSION.RELEASE ?: "", "Android", metrics.densityDpi, "${metrics.widthPixels}x${metrics.heightPixels}",
            Math.round(inches * 10) / 10.0, Build.MANUFACTURER ?: "", Build.MODEL ?: "",
            TimeZone.getDefault().rawOffset / 1000, metrics.densityDpi, false, System.getProperty("http.agent") ?: "",
            state.identifiers.deviceIdentifier, null, state.identifiers.uuid, state.appKey
        )
    }

    companion object {
        const val SDK_VERSION = "2.0.0"

        fun projectRow(appKey: String) =
            RowModel(listOf(EventParam("applicationKey", DbValue.StringValue(appKey)), EventParam("isReferralSent", DbValue.BooleanValue(false))))

        fun paymentMarkRow(projectId: Long, orderId: String) =
            RowModel(listOf(EventParam("projectId", DbValue.LongValue(projectId)), EventParam("orderId", DbValue.StringValue(orderId))))
    }
}

class UserService internal constructor(private val state: SdkState, private val steps: DbRepository<UserStepModel>) : IUserService {
    override val isDefaultUser get() = state.current.isDefaultUser
    override fun getActiveUserId(): String? = state.current.userId

    /** A known id is activated; the default user takes a new id; otherwise a new user is made. */
    override fun activateUser(userId: String) {
        val known = state.users.firstOrNull { it.userId == userId }
        state.current = when {
            known != null -> known
            state.current.isDefaultUser && userId != "" -> state.current.also { it.userId = userId; it.isDefaultUser = false }
            else -> User((state.users.maxOf { it.idKey }) + 1, userId, userId == "").also { state.users.add(it) }
        }
    }

    override fun replaceUserId(user: User, newUserId: String) { user.userId = newUserId }
    override fun getAllUsers() = state.users.toList()
    override fun getInactiveUsers() = state.users.filter { it !== state.current }
    override fun removeInactiveUsers(users: List<User>) { state.users.removeAll { it in users && it !== state.current } }
    override fun hasBackendIds() = state.current.backendId != null
    override fun getUserLevel() = state.current.level
    override fun setUserLevel(level: Int) { state.current.level = level }
    /** Nothing in this stand-in aggregates resources, so the flag is not kept. */
    override fun resourceAggregation(enabled: Boolean) {}
    override fun getLocation() = state.current.location
    override fun activateLocation(location: ProgressionLocation) { state.current.location = location }
    override fun clearLocation() { state.current.location = null }

    override fun isTutorialStepMarked(step: Int) = steps.getAll(
        listOf(EventParam("userId", DbValue.LongValue(state.current.idKey)), EventParam("step", DbValue.IntValue(step)))
    ).isNotEmpty()

    override fun markTutorialStep(step: Int) { steps.insert(UserStepModel(-1, state.current.idKey, step)) }
}

class ActivityService(private val state: SdkState) : IActivityService {
    @Volatile private var active = false
    private var foregroundTime = 0L

    override fun isActive() = active

    override fun startActivity(): Boolean {
        val now = System.currentTimeMillis()
        val user = state.current
        val last = user.lastBackgroundTime
        active = true
        foregroundTime = now
        val fresh = user.sessionId == null || last == null || now - last > state.config.sessionTimeout
        if (fresh) user.sessionId = now
        return fresh
    }

    override fun stopActivity(): Long? {
        if (!active) return null
        active = false
        val now = System.currentTimeMillis()
        state.current.lastBackgroundTime = now
        return ceil((now - foregroundTime) / 1000.0).toLong()
    }

    override fun getSessionId(): Long? = state.current.sessionId

    override fun updateLastBackgroundTime() {
        if (active) state.current.lastBackgroundTime = System.currentTimeMillis()
    }
}

class CurrencyAccrualService(private val state: SdkState) : ICurrencyAccrualService {
    private val accruals = mutableMapOf<Long, MutableList<CurrencyAccrual>>()
    private fun active() = accruals.getOrPut(state.current.idKey) { mutableListOf() }

    override fun addCurrencyAccrual(accrual: CurrencyAccrual) { active().add(accrual) }
    override fun getEarnedResources() = sum(DTDAccrualType.Earned)
    override fun getBoughtResources() = sum(DTDAccrualType.Bought)
    override fun getLastCreatedTime(user: User) = accruals[user.idKey]?.maxOfOrNull { it.timestamp }
    override fun isContainsCurrencyAccrual() = active().isNotEmpty()
    override fun removeResources(user: User) { accruals.remove(user.idKey) }
    override fun removeResourcesForActiveUser() { accruals.remove(state.current.idKey) }
    override fun removeAllResources() { accruals.clear() }
    override fun removeInactiveUsers(users: List<User>) { users.forEach { accruals.remove(it.idKey) } }

    /** Amounts by currency, then by source. */
    private fun sum(type: DTDAccrualType): Map<String, Map<String, Long>> {
        val result = LinkedHashMap<String, MutableMap<String, Long>>()
        active().filter { it.type == type }.forEach {
            val bySource = result.getOrPut(it.name) { LinkedHashMap() }
            bySource[it.source] = (bySource[it.source] ?: 0) + it.amount
        }
        return result
    }
}

class LevelResourceService(private val state: SdkState) : ILevelResourceService {
    private val resources = mutableMapOf<Long, MutableList<LevelResource>>()
    private fun active() = resources.getOrPut(state.current.idKey) { mutableListOf() }

    override fun addLevelResource(resource: LevelResource) { active().add(resource) }
    override fun getSpendResources() = sum(ResourceType.Spent)
    override fun getEarnedResources() = sum(ResourceType.Earned)
    override fun getBoughtResources() = sum(ResourceType.Bought)
    override fun removeResourcesForActiveUser() { resources.remove(state.current.idKey) }
    override fun removeAllResources() { resources.clear() }
    override fun removeInactiveUsers(users: List<User>) { users.forEach { resources.remove(it.idKey) } }

    private fun sum(type: ResourceType) =
        Resources(active().filter { it.type == type }.groupBy { it.name }.mapValues { e -> e.value.sumOf { it.amount } })
}

/**
 * Buffers events per user until a report takes them. While tracking is off nothing is kept. Each
 * event fires onIncoming; reaching the configured count queues onLimitReached.
 */
class EventsService(private val state: SdkState) : IEventsService {
    private val events = LinkedHashMap<User, MutableList<Event>>()
    var onIncoming: (() -> Unit)? = null
    var onLimitReached: (() -> Unit)? = null

    override fun addEvent(event: Event) = addEvent(event, state.current)

    override fun addEvent(event: Event, user: User) {
        if (!state.trackingAvailable) return
        val list = events.getOrPut(user) { mutableListOf() }
        list.add(event)
        Logger.debug("Event added: $event", null)
        onIncoming?.invoke()
        if (list.size >= state.config.countForRequest) onLimitReached?.let { QueueManager.runIncoming(it) }
    }

    /** Hands over and forgets the buffered events of every user. */
    fun takeEvents(): Map<User, List<Event>> = LinkedHashMap<User, List<Event>>(events).also { events.clear() }

    override fun removeAllEvents() { events.clear() }
    override fun removeInactiveUsers(users: List<User>) { users.forEach { events.remove(it) } }
}

class PeopleService(private val state: SdkState) : IPeopleService {
    private class Card {
        val values = LinkedHashMap<String, ParameterValue>()
        val updated = LinkedHashSet<String>()
        var cleared = false
    }

    private val cards = mutableMapOf<Long, Card>()
    private fun card() = cards.getOrPut(state.current.idKey) { Card() }

    override fun setValue(key: String, value: ParameterValue) {
        card().values[key] = value
        card().updated.add(key)
    }

    override fun getValue(key: String, handler: (ParameterValue?) -> Unit) = handler(card().values[key]?.takeIf { it != NullValue })

    /** Adds to a value of the same kind; a missing value starts from the amount. */
    override fun increment(key: String, value: ParameterValue) {
        val sum = when (val current = card().values[key]) {
            null, NullValue -> value
            is LongValue -> if (value is LongValue) LongValue(current.value + value.value) else null
            is DoubleValue -> if (value is DoubleValue) DoubleValue(current.value + value.value) else null
            else -> null
        }
        if (sum == null) {
            Logger.error("The value of [$key] can't be incremented by $value", null)
            return
        }
        setValue(key, sum)
    }

    override fun unset(keys: List<String>) = keys.forEach { setValue(it, NullValue) }

    override fun clearUser() {
        card().values.clear()
        card().updated.clear()
        card().cleared = true
    }

    override fun isNeedToSend() = card().updated.isNotEmpty() || card().cleared
    override fun isNeedToClear() = card().cleared

    override fun getParameters(sendAnyway: Boolean): Map<String, ParameterValue> =
        if (sendAnyway) card().values.filterValues { it != NullValue }
        else card().updated.associateWith { card().values[it] ?: NullValue }

    override fun removeNulls() { card().values.values.removeAll { it == NullValue } }
    override fun unmarkUpdated() = card().updated.clear()
    override fun unmarkCleared() { card().cleared = false }
    override fun removeInactiveUsers(users: List<User>) { users.forEach { cards.remove(it.idKey) } }
}

/** The restore mark is one row of the subscriptions table for this project. */
class SubscriptionService internal constructor(private val marks: DbRepository<RestoreEventRecord>) : ISubscriptionService {
    private fun mark() = marks.getAll().firstOrNull() ?: RestoreEventRecord(-1, 1, false).also { marks.insert(it) }

    override fun isHistoryNeedReset(configEntry: ConfigEntry) = configEntry.resetSubscriptionHistory && mark().alreadySendRestoreEvent

    override fun resetHistoryMark() {
        marks.update(mark().also { it.alreadySendRestoreEvent = false })
    }
}

/**
 * Fires the controller's timer tasks: sending, currency accrual and the background time on their
 * intervals, and the launch event once per process.
 */
class TimerService(private val state: SdkState) : ITimerService {
    var sendTask: (() -> Unit)? = null
    var currencyTask: (() -> Unit)? = null
    var backgroundTask: (() -> Unit)? = null
    var launchTask: (() -> Unit)? = null

    private var timer: Timer? = null
    private var sendTimerTask: TimerTask? = null
    private var launchSent = false

    @Synchronized
    override fun startTimers() {
        if (timer != null) return
        val t = Timer("dtd-timers", true)
        timer = t
        currencyTask?.let { t.schedule(task(it), state.config.currencyAggregationInterval, state.config.currencyAggregationInterval) }
        backgroundTask?.let { t.schedule(task(it), BACKGROUND_INTERVAL, BACKGROUND_INTERVAL) }
        if (!launchSent) launchTask?.let { launchSent = true; t.schedule(task(it), 0) }
        resetRequestTimer()
    }

    @Synchronized
    override fun stopTimers() {
        timer?.cancel()
        timer = null
    }

    @Synchronized
    override fun resetTimers() {
        if (timer == null) return
        stopTimers()
        startTimers()
    }

    /** The next send comes a whole send interval from now. */
    @Synchronized
    override fun resetRequestTimer() {
        val t = timer ?: return
        sendTimerTask?.cancel()
        sendTimerTask = sendTask?.let { task(it) }?.also { t.schedule(it, state.config.sendInterval, state.config.sendInterval) }
    }

    private fun task(block: () -> Unit) = object : TimerTask() {
        override fun run() = block()
    }

    companion object {
        const val BACKGROUND_INTERVAL = 5_000L
    }
}
