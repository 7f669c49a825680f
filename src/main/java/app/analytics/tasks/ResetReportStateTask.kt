package app.analytics.tasks

import com.devtodev.analytics.internal.services.ReportService

class ResetReportStateTask(
    private val reportService: ReportService
) : () -> Unit by {
    /**
     * Clears both flags; unlike FinishReportCycleTask, never calls sendReports().
     */
    reportService.sendAgain = false
    reportService.sending = false
}
