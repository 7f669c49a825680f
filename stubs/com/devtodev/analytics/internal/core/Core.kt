/*
 * Stand-in for the devtodev SDK's core (analytics service, not served by any registry): creates
 * the services and the project's TrackingController, connects the facade and the people actions,
 * watches the app's lifecycle and starts the install referrer flow and the SDK on the queue.
 */
package com.devtodev.analytics.internal.core

import android.app.Application
import android.content.Context
import app.analytics.actions.AnalyticsFacade
import app.analytics.actions.TrackingController
import app.people.actions.PeopleActions
import app.playservices.PlayServiceRepository
import app.referrer.InstallReferrerConnector
import app.referrer.InstallReferrerListener
import app.referrer.PlayServiceGate
import app.referrer.ReferrerActionSink
import app.referrer.ReferrerStateCallbacks
import app.referrer.ReferrerStateDispatcher
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration
import com.devtodev.analytics.internal.lifecycle.LifecycleWatcher
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager

object Core {
    val analyticsProxy = AnalyticsFacade()
    val peopleActions = PeopleActions()

    fun initialize(appKey: String, configuration: DTDAnalyticsConfiguration, context: Context) {
        Logger.level = configuration.logLevel
        val app = context.applicationContext as Application
        app.registerActivityLifecycleCallbacks(LifecycleWatcher(analyticsProxy.lifecycleListener))
        QueueManager.runIncoming {
            (analyticsProxy.core as? TrackingController)?.timerService?.stopTimers()
            val factory = ServicesFactory(app, appKey)
            val controller = TrackingController(factory, app)
            factory.connect(controller)
            analyticsProxy.core = controller
            peopleActions.service = factory.getPeopleService()
            controller.startSdk()
            startReferrer(app)
        }
    }

    private fun startReferrer(context: Context) {
        val connector = InstallReferrerConnector(context)
        val dispatcher = ReferrerStateDispatcher(ReferrerActionSink(analyticsProxy, connector), PlayServiceGate(PlayServiceRepository()))
        connector.getClient().startConnection(InstallReferrerListener(connector, ReferrerStateCallbacks(dispatcher)))
    }
}
