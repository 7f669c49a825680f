/*
 * Turns public analytics calls into events queued through the events service, each stamped with
 * the session id from the activity service, the current user level and, while a progression is
 * running, its location name. Most senders first ask for a session id and return silently when
 * there is none, so those events are only recorded when a session exists. Currency accruals and
 * level resources build up in their own services and are flushed as events at session stop, user
 * switch, level change and SDK start. startSdk replays leftover accruals per user, starts
 * activity, sends device info and parameters, then requests remote config. setActive and setUserId
 * reuse the same stop/flush/start steps, and reportService.sendBufferedEvents follows steps whose
 * data should not wait in the buffer.
 */
package app.analytics.actions

import android.content.Context

import app.tracker.sdk.core.analytics.api.TrackingApi
import app.tracking.event.Event
import app.tracking.event.LevelUpEvent
import app.tracking.event.ReferrerEvent
import app.tracking.event.Resources
import app.tracking.event.TrackingStatus
import app.tracker.sdk.core.tracking.event.custom.CustomEvent
import app.payment.events.PaymentType
import app.payment.events.PurchaseEvent
import app.payment.events.RealPaymentEvent
import app.payment.events.SubscriptionPaymentEvent
import app.tracking.event.parameters.ParameterValue
import app.tracker.sdk.core.tracking.event.people.ParametersEvent
import app.tracker.sdk.core.tracking.event.progression.FinishProgressionEvent
import app.tracker.sdk.core.tracking.event.progression.ProgressionLocation
import app.tracker.sdk.core.tracking.event.progression.ProgressionResult
import app.tracker.sdk.core.tracking.event.resource.CurrencyAccrual
import app.tracker.sdk.core.tracking.event.resource.LevelResource
import app.tracker.sdk.core.tracking.event.resource.ResourceAccrualEvent
import app.tracker.sdk.core.tracking.event.resource.ResourceType
import app.events.LevelEvent
import app.events.SessionEvent
import app.social.SocialNetworkEvent
import app.social.SocialPostEvent
import app.tracking.event2.TrackingEvent
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.external.analytics.getAccrualType
import com.devtodev.analytics.internal.core.ServicesFactory
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.services.IActivityService
import com.devtodev.analytics.internal.services.IConfigService
import com.devtodev.analytics.internal.services.ICurrencyAccrualService
import com.devtodev.analytics.internal.services.IEventsService
import com.devtodev.analytics.internal.services.ILevelResourceService
import com.devtodev.analytics.internal.services.IPeopleService
import com.devtodev.analytics.internal.services.IProjectService
import com.devtodev.analytics.internal.services.IReportService
import com.devtodev.analytics.internal.services.ISubscriptionService
import com.devtodev.analytics.internal.services.ITimerService
import com.devtodev.analytics.internal.services.IUserService
import com.devtodev.analytics.internal.validator.PaymentData
import com.devtodev.analytics.internal.validator.SocialNetworkPostData
import com.devtodev.analytics.internal.validator.Validator

/**
 * Every service is taken once from the factory at construction and held for the controller's
 * lifetime. Apart from those references, the only mutable state here is sdkStarted and the
 * devtodevId callback.
 */
class TrackingController(servicesFactory: ServicesFactory, context: Context) : AnalyticsService, TrackingApi {

    /**
     * Set to true only at the very end of a startSdk run that got past the activity check.
     * setActive reads it to choose between a full startSdk and a lighter restart.
     */
    var sdkStarted = false
    val servicesFactory: ServicesFactory
    val projectService: IProjectService
    val userService: IUserService
    val activityService: IActivityService
    val configService: IConfigService
    val currencyAccrualService: ICurrencyAccrualService
    val eventsService: IEventsService
    val reportService: IReportService
    val levelResourceService: ILevelResourceService
    val timerService: ITimerService
    /**
     * Invoked by sendDevtodevId. While null, the id is read but delivered nowhere.
     */
    var devtodevIdCallback: ((Long) -> Unit)? = null
    val peopleService: IPeopleService
    val subscriptionService: ISubscriptionService

    init {
        this.servicesFactory = servicesFactory
        projectService = servicesFactory.getProjectService()
        userService = servicesFactory.getUserService()
        activityService = servicesFactory.getActivityService()
        configService = servicesFactory.getConfigService()
        currencyAccrualService = servicesFactory.getCurrencyAccrualService()

        eventsService = servicesFactory.getEventsService()
        reportService = servicesFactory.getReportService()
        levelResourceService = servicesFactory.getLevelResourceService()
        timerService = servicesFactory.getTimerService()
        peopleService = servicesFactory.getPeopleService()
        subscriptionService = servicesFactory.getSubscriptionService()
    }

    override fun setUserId(newUserId: String) {
        val activeUser = userService.getActiveUserId()
        // With no active user the call is dropped without a warning. The checks run in order, so
        // an id equal to the current one is reported before any clash with the device identifier.
        if (activeUser == null) { /*ignore*/
        } else if (activeUser == newUserId) {
            Logger.warning("The current userId is equal to the new userId [" + newUserId + "]!", null)
        } else if (newUserId == projectService.getDeviceIdentifiers().getDeviceIdentifier()) {
            Logger.warning("The userId matches the deviceId [$newUserId]!\n\tSet userId not possible!", null)
        } else if (userService.isDefaultUser && newUserId == "") {
            Logger.warning("Is already default user!", null)
        } else {
            // From the default user, or with user counting off, the new id simply takes over and
            // no session is closed. Otherwise the old user's accruals are flushed and its location
            // cleared while it is still active. Its session is stopped before activation, so the
            // closing events are queued before the switch. A fresh session and device info then
            // follow for the new user.
            if (userService.isDefaultUser || (projectService.isUserCounting() == false)) {
                //activate or create existed user
                userService.activateUser(newUserId)
            } else {
                //flush currency accruals of the old user
                flushCurrencyAccruals()
                //reset location for old resources
                userService.clearLocation()

                //stop activity for old user
                stopActivity()
                //activate or create existed user
                userService.activateUser(newUserId)
                //start activity for new user
                startActivity()
                //send start device info for new user
                sendDeviceInfo()
                //send all buffered data for old user
                reportService.sendBufferedEvents()
            }
            // activeUser still holds the id read before the switch, while getActiveUserId now
            // returns the one after it.
            Logger.info("The userId [" + activeUser + "] changed to [" + userService.getActiveUserId().orEmpty() + "]!", null)

            // for nonexistent backend ids, try get new
            if (!userService.hasBackendIds()) {
                // Requested after every accepted switch whenever the now-active user lacks backend
                // ids.
                configService.receiveUserBackendIds()
            }
        }
    }


    override fun sendDevtodevId() {
        // Reads the id on each call and hands it to the callback if one is set.
        val devtodevId = projectService.getDeviceIdentifiers().devtodevId
        devtodevIdCallback?.invoke(devtodevId)
    }


    override fun getSdkVersionAsync(completionHandler: (String) -> Unit) {
        val sdkVersion = projectService.getSDKVersion()
        completionHandler.invoke(sdkVersion)
    }


    override fun sendCustomEvent(eventName: String, parameters: DTDCustomEventParameters) {
        // Without a session the custom event is dropped silently, with no warning.
        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            return
        }
        val userLevel = userService.getUserLevel()
        val event = CustomEvent(
            userLevel,
            sessionId,
            eventName,
            parameters,
            getLocationNames()
        )
        eventsService.addEvent(event)
    }


    override fun isTrackingEnabledAsync(completionHandler: (Boolean) -> Unit) {
        val available = projectService.getTrackingAvailable()
        completionHandler.invoke(available)
    }


    override fun getUserIdAsync(completionHandler: (String) -> Unit) {
        val userId = userService.getActiveUserId()
        // An absent active user is reported as an empty string rather than null.
        completionHandler.invoke(userId ?: "")
    }


    override fun sendLevelUp(level: Int, balances: Resources) {
        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            return
        }
        val currentLevel = userService.getUserLevel()
        val locationNames = getLocationNames()
        val userLevelEvent = LevelUpEvent(
            level, sessionId, balances, null, null, null, locationNames
        )
        // Spent, earned and bought totals are attached only for a one-step increase. With current
        // level 4, level 5 attaches them; level 7 or 3 sends the balances with null totals.
        if (level == currentLevel + 1) {
            userLevelEvent.spent = levelResourceService.getSpendResources()
            userLevelEvent.earned = levelResourceService.getEarnedResources()
            userLevelEvent.bought = levelResourceService.getBoughtResources()
        }
        // Order matters: pending currency accruals are flushed at the old level before
        // setUserLevel changes it. Level and currency resources are removed only after the event
        // has captured them.
        flushCurrencyAccruals()
        userService.resourceAggregation(true)
        userService.setUserLevel(level)
        eventsService.addEvent(userLevelEvent)
        // Parameters and the buffer are pushed right away, so the level-up leaves together with
        // up-to-date user parameters.
        sendParameters(false)
        reportService.sendBufferedEvents()
        levelResourceService.removeResourcesForActiveUser()
        currencyAccrualService.removeResourcesForActiveUser()
    }


    override fun sendResourceEvent(
        purchaseId: String,
        purchaseType: String,
        spendAmount: Long,
        resources: Resources
    ) {
        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            return
        }
        val level = userService.getUserLevel()
        //level resource
        for (entry in resources.resource) {
            val resource = entry.key
            val amount = entry.value
            levelResourceService.addLevelResource(
                LevelResource(
                    -1, -1, ResourceType.Spent, resource, amount
                )
            )
        }
        val locationNames = getLocationNames()
        val event =
            PurchaseEvent(
                level,
                sessionId,
                spendAmount,
                resources,
                purchaseType,
                purchaseId,
                locationNames
            )
        eventsService.addEvent(event)
    }


    override fun getLevelAsync(completionHandler: (Int) -> Unit) {
        val level = userService.getUserLevel()
        completionHandler.invoke(level)
    }


    override fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) {
        // Only the single stored location can be finished, and only under the same name it was
        // started with. A mismatched name leaves the stored progression in place.
        val location = userService.getLocation()
        if (location == null) {
            Logger.warning("Progression event can't be finished!\n\tDoesn't have any started progression events", null)
            return
        }
        if (location.name != eventName) {
            Logger.warning("Progression event can't be finished!\n\t" + "saved event name [" + location.name + "]\n\t" + "current event name [" + eventName + "]", null)
            return
        }
        val sessionId = activityService.getSessionId()
        // Without a session the method returns before clearing the location, so the same
        // progression can still be finished later.
        if (sessionId == null) {
            return
        }
        val currentTime = System.currentTimeMillis()
        var duration = parameters.duration
        // A non-positive caller duration is replaced by the seconds elapsed since the start,
        // rounded up. For example, a start 2500 ms ago gives ceil(2.5) = 3.
        if (duration <= 0) {
            duration = Math.ceil((currentTime - location.startTime) / 1000.0).toInt()
        }
        val result = ProgressionResult(
            parameters.successfulCompletion,
            if (duration == 0) null else duration,
            location.difficulty,
            location.source
        )
        val level = userService.getUserLevel()
        val spent = Resources(parameters.spent)
        val earned = Resources(parameters.earned)
        val event =
            FinishProgressionEvent(sessionId, level, eventName, result, spent, earned)
        eventsService.addEvent(event)
        sendParameters(false)
        reportService.sendBufferedEvents()
        // Cleared only after the event is queued, so later events no longer carry this
        // progression's name.
        userService.clearLocation()
        Logger.info("Finish ProgressionEvent: [$eventName]", null)
    }


    override fun sendPayment(paymentData: PaymentData, paymentType: PaymentType) {
        val orderId = paymentData.orderId
        val sessionId = activityService.getSessionId()
        // A missing session and an already-marked orderId both end here with the same warning. The
        // orderId is marked only after its event is added, so a repeated orderId is dropped.
        if (sessionId == null || projectService.isCurrencyPaymentMarked(orderId)) {
            val paymentName: String = when (paymentType) {
                PaymentType.RealCurrencyPayment -> "Real payment"
                PaymentType.SubscriptionPayment -> "Subscription payment"
            }
            Logger.warning("$paymentName with orderId [$orderId] is already used", null)
            return
        }
        val level = userService.getUserLevel()
        val currency = paymentData.currencyCode
        val price = paymentData.price
        val productId = paymentData.productId
        val locationNames = getLocationNames()

        // The when covers both PaymentType values, so every accepted payment yields exactly one
        // event.
        val event: Event = when (paymentType) {
            PaymentType.RealCurrencyPayment -> RealPaymentEvent(
                sessionId,
                level,
                price,
                orderId,
                productId,
                currency,
                locationNames
            )
            PaymentType.SubscriptionPayment -> SubscriptionPaymentEvent(
                sessionId,
                level,
                price,
                orderId,
                productId,
                currency,
                locationNames
            )
        }
        eventsService.addEvent(event)
        projectService.markCurrencyPayment(orderId)
        // The payment is followed by a parameters flush and a buffer push, the same as sendLevelUp
        // and finishProgressionEvent.
        sendParameters(false)
        reportService.sendBufferedEvents()
    }


    override fun sendSocialNetworkPost(socialNetworkPostData: SocialNetworkPostData) {
        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            return
        }
        val level = userService.getUserLevel()
        val name = socialNetworkPostData.name
        val reason = socialNetworkPostData.reason
        val locationNamesPayment = getLocationNames()
        val event = SocialPostEvent(
            level, sessionId, name, reason, locationNamesPayment
        )
        eventsService.addEvent(event)
    }


    override fun getAdvertisingIdAsync(completionHandler: (String) -> Unit) {
        val deviceIdentifier = projectService.getDeviceIdentifiers().deviceIdentifier
        completionHandler.invoke(deviceIdentifier)
    }


    override fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters) {
        // The location is only stored on the user service; no event is sent now. Until it is
        // finished or cleared, every sender attaches this name through getLocationNames.
        val location = ProgressionLocation(eventName, parameters.source, parameters.difficulty)
        userService.activateLocation(location)
    }

    fun trackResourceAccrual(
        sessionId: Long, level: Int, lastCreatedTime: Long?, user: User?
    ) {
        // Both totals are read before removal, so the event carries everything accrued since the
        // last flush.
        val earnedCurrency = currencyAccrualService.getEarnedResources()
        val boughtCurrency = currencyAccrualService.getBoughtResources()

        val resourcesAccrualEvent =
            ResourceAccrualEvent(level, boughtCurrency, earnedCurrency, sessionId)

        // lastCreatedTime is set on the event only when given; startSdk passes the stored time of
        // a user's last accrual.
        lastCreatedTime?.also {
            resourcesAccrualEvent.lastCreatedTime = it
        }
        // With a user given, the event and the removal target that user; startSdk uses this for
        // leftover data of every stored user. With null they target the active user, as
        // flushCurrencyAccruals does.
        user?.let {
            eventsService.addEvent(resourcesAccrualEvent, it)
            currencyAccrualService.removeResources(it)
        } ?: run {
            eventsService.addEvent(resourcesAccrualEvent)
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    fun removeInactiveUsers(users: List<User>) {
        //for debug
        Logger.debug("Remove inactive users ${users.map {
            it.userId ?: ""
        }}", null)

        // Purges the given users from every per-user store, starting with the user records.
        // setCustomProperty uses it to drop a user whose id is being taken over.
        userService.removeInactiveUsers(users)
        eventsService.removeInactiveUsers(users)
        currencyAccrualService.removeInactiveUsers(users)
        levelResourceService.removeInactiveUsers(users)
        reportService.removeInactiveUsers(users)
        peopleService.removeInactiveUsers(users)
    }

    fun sendParameters(sendAnyway: Boolean) {
        // With tracking disabled nothing is sent and the pending flags stay as they are.
        if (!projectService.getTrackingAvailable()) {
            return
        }
        // Without pending changes, only sendAnyway forces a send; startSdk is the only caller here
        // that passes true.
        if (!peopleService.isNeedToSend() && !sendAnyway) {
            return
        }
        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            return
        }
        val id = sessionId.toLong()
        val level = userService.getUserLevel()
        var simpleParameters: Map<String, ParameterValue>?
        if (peopleService.isNeedToClear()) {
            simpleParameters = null
        } else {
            simpleParameters = peopleService.getParameters(sendAnyway)
            if (simpleParameters.isEmpty()) {
                return
            }
        }
        val locationNamesPayment = getLocationNames()
        val parameters =
            ParametersEvent(level, id, simpleParameters, locationNamesPayment)
        eventsService.addEvent(parameters)
        // Flags are reset only after the event is queued, so any early return above leaves the
        // changes pending for the next call.
        peopleService.removeNulls()
        peopleService.unmarkUpdated()
        peopleService.unmarkCleared()
    }

    fun flushCurrencyAccruals() {
        // Without a session nothing is flushed. The accruals then wait for a later flush or for
        // the per-user replay in startSdk.
        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            return
        }
        val id = sessionId.toLong()

        // With no stored accrual no ResourceAccrualEvent is queued, so an empty event is never
        // sent.
        if (currencyAccrualService.isContainsCurrencyAccrual()) {
            val level = userService.getUserLevel()
            trackResourceAccrual(id, level, null, null)
        }
    }

    fun getLocationNames(): List<String>? {
        // Returns a one-element list with the active progression name, or null when none is
        // stored.
        val locationName = userService.getLocation() ?: return null
        return listOf(locationName.name)
    }

    override fun sendBufferedEvents() {
        // Parameters go first so they are queued before the buffer is pushed.
        sendParameters(false)
        reportService.sendBufferedEvents()
    }

    override fun startActivity() {
        // An already active session makes this a no-op, so repeated calls don't start a second
        // session or restart timers.
        if (activityService.isActive()) {
            return
        }
        val trackingAvailable = projectService.getTrackingAvailable()
        if (trackingAvailable) {
            Logger.debug("StartActivity", null)
            // The LevelEvent is queued and pushed only when activityService.startActivity()
            // returns true. Timers start whenever tracking is on, even if it returns false.
            if (activityService.startActivity()) {
                val sessionId = activityService.getSessionId()
                sessionId?.let {
                    val id = it.toLong()
                    val level = userService.getUserLevel()
                    val locationNames = getLocationNames()
                    val levelEvent = LevelEvent(id, level, locationNames)
                    eventsService.addEvent(levelEvent)
                    reportService.sendBufferedEvents()
                }
            }
            timerService.startTimers()
            return
        }
        // Tracking off leaves activity and timers untouched, with only this log line.
        Logger.info("SDK not active!\n\t Tracking status is Disable!", null)
    }

    override fun stopActivity() {
        // Inactive means nothing to stop: no flush, no buffer push and no timer change.
        val active: Boolean = activityService.isActive()
        if (active) { //stop activity
            Logger.debug("StopActivity", null)

            //flush currency
            flushCurrencyAccruals()

            //flush parameters
            sendParameters(false)
            // Read before stopping so the SessionEvent carries the session that has just ended.
            val sessionId = activityService.getSessionId()

            val duration = activityService.stopActivity()

            //add session event
            if (sessionId != null && duration != null && duration > 0) {
                val level = userService.getUserLevel()
                val locationNames = getLocationNames()
                val levelEvent = SessionEvent(
                    sessionId,
                    level,
                    duration,
                    locationNames
                )
                eventsService.addEvent(levelEvent)
            }
            //save buffer, we should not lost data before quit
            reportService.sendBufferedEvents()
            timerService.stopTimers()
        }
    }

    fun sendDeviceInfo() {
        // Skipped when the validator excludes the "di" key.
        if (Validator.isExcluded("di", null)) {
            return
        }
        val deviceInfo = projectService.getDeviceInfo()
        eventsService.addEvent(deviceInfo)
    }

    fun startSdk() {
        // A repeated start is only logged and the method goes on.
        if (sdkStarted == true) {
            Logger.error("SDK already started!", null)
        }

        // An activity that is already running aborts the start before sdkStarted is set.
        if (activityService.isActive() == true) {
            Logger.error("Activity couldn't be active before SDK started!", null)
            return
        }

        //send last unclosed currency events
        userService.getAllUsers().sortedBy { it.sessionId }.forEach {
            val sessionId = it.sessionId
            if (sessionId == null) {
                return@forEach
            }
            val lastTimeSend = sessionId.toLong()

            val lastCreatedTime = currencyAccrualService.getLastCreatedTime(it)
            if (lastCreatedTime == null) {
                return@forEach
            }
            val createdTime = lastCreatedTime.toLong()

            trackResourceAccrual(
                lastTimeSend,
                it.level,
                createdTime,
                it
            )
        }
        startActivity()


        sendDeviceInfo()
        // Forced so the full parameter set goes out at startup even without pending changes.
        sendParameters(true)
        reportService.sendBufferedEvents()

        configService.receiveSdkConfig()
        configService.receiveABConfig()
        // Backend ids are requested only when missing; sdk and AB config are fetched on every
        // start.
        if (!userService.hasBackendIds()) {
            configService.receiveUserBackendIds()
        }

        sdkStarted = true
    }

    override fun getObfuscatedAccountId(completionHandler: (String) -> Unit) {
        val id = projectService.getObfuscatedAccountId()
        completionHandler.invoke(id)
    }

    override fun completeTutorialStep(step: Int) {
        val sessionId = activityService.getSessionId()
        // A missing session and an already-marked step share the same warning. The step is marked
        // only after its event is queued, so each step is sent once.
        if (sessionId == null || userService.isTutorialStepMarked(step)) {
            Logger.warning("Tutorial step [$step] is already used", null)
            return
        }

        val level = userService.getUserLevel()
        val locationNames = getLocationNames()
        val event = TrackingEvent(level, sessionId, step, locationNames)
        eventsService.addEvent(event)
        userService.markTutorialStep(step)
    }


    override fun notifySocialNetworkConnect(socialNetwork: String) {
        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            return
        }
        val level = userService.getUserLevel()
        val locationNames = getLocationNames()
        val event = SocialNetworkEvent(level, sessionId, socialNetwork, locationNames)
        eventsService.addEvent(event)
    }

    /**
     * Rename the user with fromUserId to toUserId, removing an existing user that already has toUserId.
     */
    override fun setCustomProperty(fromUserId: String, toUserId: String) {
        // check by found fromUser
        val users = userService.getAllUsers()
        // The user list is read once, so the duplicate lookup below sees users as they were before
        // any change.
        val fromUser = users.firstOrNull { it.userId == fromUserId }
        if (fromUser == null) {
            Logger.warning("The userId: [$fromUserId] not found!\n\tReplace not possible!", null)
            return
        }
        //check that toUserId not same deviceId
        val deviceIdentifier = projectService.getDeviceIdentifiers().deviceIdentifier
        if (toUserId == deviceIdentifier) {
            Logger.warning("The toUserId matches the device ID [$deviceIdentifier]!\n\tReplace not possible!", null)
            return
        }
        //check userId hasn't changed
        if (fromUserId == toUserId) {
            Logger.warning("The fromUserId is equal to toUserId [$toUserId]!\n\tReplace not possible!", null)
            return
        }
        val activeUserId = userService.getActiveUserId()
        //check for exist duplicate toUserId
        val same = users.firstOrNull { it.userId == toUserId }
        if (same != null) {
            // If toUserId belongs to the active user, fromUser is activated first so the duplicate
            // being removed is no longer active. After the rename the active user carries toUserId
            // again.
            if (activeUserId == toUserId) {
                //activate renamed user
                userService.activateUser(fromUserId)
            }
            //remove old user
            removeInactiveUsers(listOf(same))
        }
        //rename fromUser to toUserId
        userService.replaceUserId(fromUser, toUserId)
        //for nonexistent backend ids, try get new
        if (!userService.hasBackendIds()) {
            configService.receiveUserBackendIds()
        }
        // Location is cleared only when the active id actually changed, e.g. fromUser was active
        // as fromUserId and now carries toUserId. In the duplicate case above the active id stays
        // toUserId, so nothing is cleared.
        if (!userService.isDefaultUser && projectService.isUserCounting() && activeUserId != userService.getActiveUserId()) {
            //for renamed user clear all location with old userId
            userService.clearLocation()
        }
        sendBufferedEvents()
        Logger.info("User: [$fromUserId] renamed to [$toUserId]", null)
    }


    override fun setSessionTimeout(level: Int) {
        val activeUserId = userService.getActiveUserId()
        val currentLevel = userService.getUserLevel()
        // On a level change, accruals are flushed at the old level and level resources removed.
        // Unlike sendLevelUp, no level event is sent and resourceAggregation gets false.
        if (level != currentLevel) {
            flushCurrencyAccruals()
            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            userService.resourceAggregation(false)
        }
        userService.setUserLevel(level)
        Logger.info("Set level [" + level + "] for user [" + activeUserId.orEmpty() + "]", null)
    }


    override fun setActive(active: Boolean) {
        val status = projectService.getTrackingAvailable()
        val trackingMode = if (active) "Enable" else "Disable"

        // Asking for the current status does nothing beyond a log line.
        if (status == active) {
            Logger.info("Tracking status is already $trackingMode", null)
            return
        }

        if (active) {
            //On
            projectService.setTrackingAvailable(active)
            eventsService.addEvent(TrackingStatus(active))
            // Before the first start, enabling runs the whole startSdk. After it, enabling only
            // pushes old events, restarts activity and refetches config, with backend ids
            // requested unconditionally.
            if (sdkStarted) {
                // flush old events
                reportService.sendBufferedEvents()
                startActivity()
                configService.receiveSdkConfig()
                configService.receiveABConfig()
                configService.receiveUserBackendIds()
            } else {
                startSdk()
            }
        } else {
            //Off
            eventsService.removeAllEvents()
            reportService.removeAllReports()
            levelResourceService.removeAllResources()
            currencyAccrualService.removeAllResources()
            eventsService.addEvent(TrackingStatus(active))
            stopActivity()
            projectService.setTrackingAvailable(active)
            // Backend ids are reset once tracking is off, and setActive(true) requests them again
            // later.
            configService.resetUserBackendIds()
        }
    }


    override fun accrueCurrency(
        currencyName: String, currencyAmount: Long, source: String, accrualType: DTDAccrualType
    ) {
        //ADDING TO CALC RESOURCES
        levelResourceService.addLevelResource(
            LevelResource(
                -1,
                -1,
                ResourceType.values().first { it.value == accrualType.value },
                currencyName,
                currencyAmount
            )
        )
        //ADDING TO SEND HISTORY
        val resourceAccrual = CurrencyAccrual(
            -1,
            -1,
            getAccrualType(accrualType.value),
            currencyName,
            currencyAmount,
            source,
            System.currentTimeMillis()
        )
        // The timestamped CurrencyAccrual is what flushCurrencyAccruals and startSdk later turn
        // into a ResourceAccrualEvent.
        currencyAccrualService.addCurrencyAccrual(resourceAccrual)
    }

    /**
     * UTM
     */
    override fun setReferralProperties(utmData: Map<DTDReferralProperty, String>) {
        // The referrer is sent at most once: the flag is set only after the event is queued. A
        // missing session returns before that, so a later call can still send it.
        if (projectService.isRefererSent()) {
            Logger.info("Referrer has already been sent ", null)
            return
        }
        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            return
        }
        // Keys missing from the map become null fields on the event.
        val source = utmData[DTDReferralProperty.Source]
        val campaign = utmData[DTDReferralProperty.Campaign]
        val content = utmData[DTDReferralProperty.Content]
        val medium = utmData[DTDReferralProperty.Medium]
        val term = utmData[DTDReferralProperty.Term]
        val event =
            ReferrerEvent(
                sessionId, source, campaign, content, medium, term, null
            )
        eventsService.addEvent(event)
        sendParameters(false)
        reportService.sendBufferedEvents()
        projectService.setRefererSent(true)
    }


    override fun getSessionCount(): Int {
        // Returned straight from the project service, with no session or tracking check.
        return projectService.paramsCount()
    }

}
