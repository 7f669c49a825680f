package app.analytics.tasks

import com.devtodev.analytics.internal.services.ReportService

class FinishReportCycleTask(
    private val reportService: ReportService
) : () -> Unit by {
    reportService.sending = false
    /**
     * sendAgain is cleared before sendReports() runs, so each request to send again sends once.
     */
    if (reportService.sendAgain) {
        reportService.sendAgain = false
        reportService.sendReports()
    }
}
