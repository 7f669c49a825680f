package app.analytics.tasks

import com.devtodev.analytics.internal.services.ReportService

class FinishReportCycleTask(
    private val reportService: ReportService
) : () -> Unit by {
    reportService.g = false
    /**
     * h is cleared before a() runs, so each set h triggers a() once.
     */
    if (reportService.h) {
        reportService.h = false
        reportService.a()
    }
}
