/*
 * Invoking the task runs the delegated lambda, which deletes this one event from the report
 * repository by matching rows whose _id column equals the event's rowId.
 */
package app.analytics.tasks

import app.info.PackagesDbModel
import app.storage.db.DbValue
import app.storage.db.MatchOperator
import com.devtodev.analytics.internal.services.ReportService
import com.devtodev.analytics.internal.storage.EventParam

class DeleteReportedEventTask(
    private val reportService: ReportService,
    private val event: PackagesDbModel
) : () -> Unit by {
    reportService.reportRepository.delete(
        listOf(event),
        listOf(EventParam("_id", DbValue.LongValue(event.rowId))),
        MatchOperator.JEST_ONE
    )
}
