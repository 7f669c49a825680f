/*
 * Stand-in for the devtodev SDK's service factory (analytics service, not served by any registry):
 * makes the services over one shared state and the project's database, and hands the controller's
 * own tasks to the services that fire them.
 */
package com.devtodev.analytics.internal.core

import android.content.Context
import app.analytics.actions.ConfigChangeHandler
import app.analytics.actions.EventsLimitReachedTask
import app.analytics.actions.FlushQueueTask
import app.analytics.actions.RunIncomingProcessTask
import app.analytics.actions.ScheduleCurrencyAccrualTask
import app.analytics.actions.ScheduleSendBufferedEventsTask
import app.analytics.actions.TrackingController
import app.analytics.actions.UpdateBackgroundTimeQueueTask
import app.info.PackagesDbModel
import app.payment.events.RestoreEventRecord
import app.storage.db.DatabaseHelper
import app.storage.db.SqlContract
import app.tracking.event2.UserStepModel
import com.devtodev.analytics.internal.services.ActivityService
import com.devtodev.analytics.internal.services.ConfigService
import com.devtodev.analytics.internal.services.CurrencyAccrualService
import com.devtodev.analytics.internal.services.EventsService
import com.devtodev.analytics.internal.services.LevelResourceService
import com.devtodev.analytics.internal.services.PeopleService
import com.devtodev.analytics.internal.services.ProjectService
import com.devtodev.analytics.internal.services.ReportService
import com.devtodev.analytics.internal.services.SdkState
import com.devtodev.analytics.internal.services.SubscriptionService
import com.devtodev.analytics.internal.services.TimerService
import com.devtodev.analytics.internal.services.UserService
import com.devtodev.analytics.internal.storage.DbRepository

class ServicesFactory(context: Context, appKey: String) {
    private val state = SdkState(context, appKey)
    private val db = DatabaseHelper(context, SqlContract)
    private val projectService = ProjectService(state,
        DbRepository(db, "projects") { ProjectService.projectRow("") },
        DbRepository(db, "paymentMarks") { ProjectService.paymentMarkRow(0, "") })
    private val userService = UserService(state, DbRepository(db, "tutorialMarkEntry") { UserStepModel(-1, -1, 0) })
    private val activityService = ActivityService(state)
    private val configService = ConfigService(state)
    private val currencyAccrualService = CurrencyAccrualService(state)
    private val eventsService = EventsService(state)
    private val reportService = ReportService(state, eventsService, DbRepository(db, "reports") { PackagesDbModel(packages = emptyList()) })
    private val levelResourceService = LevelResourceService(state)
    private val timerService = TimerService(state)
    private val peopleService = PeopleService(state)
    private val subscriptionService = SubscriptionService(DbRepository(db, "subscriptions") { RestoreEventRecord(-1, -1, false) })

    fun getProjectService() = projectService
    fun getUserService() = userService
    fun getActivityService() = activityService
    fun getConfigService() = configService
    fun getCurrencyAccrualService() = currencyAccrualService
    fun getEventsService() = eventsService
    fun getReportService() = reportService
    fun getLevelResourceService() = levelResourceService
    fun getTimerService() = timerService
    fun getPeopleService() = peopleService
    fun getSubscriptionService() = subscriptionService

    fun connect(controller: TrackingController) {
        timerService.sendTask = ScheduleSendBufferedEventsTask(controller)
        timerService.currencyTask = ScheduleCurrencyAccrualTask(controller)
        timerService.backgroundTask = UpdateBackgroundTimeQueueTask(controller)
        timerService.launchTask = FlushQueueTask(controller)
        eventsService.onIncoming = RunIncomingProcessTask(controller)
        eventsService.onLimitReached = EventsLimitReachedTask(controller)
        configService.configChangeHandler = ConfigChangeHandler(controller)
    }
}
