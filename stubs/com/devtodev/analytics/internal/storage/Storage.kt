/*
 * Stand-in for the devtodev SDK's storage layer (analytics service, not served by any registry):
 * one small repository over a table of the database that the project's DatabaseHelper creates.
 * Where clauses come from the project's SelectionHelper, with values bound as parameters.
 */
package com.devtodev.analytics.internal.storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import app.storage.db.DbValue
import app.storage.db.MatchOperator
import app.storage.db.ProjectTable
import app.storage.db.SelectParameter
import app.storage.db.SelectRecords
import app.storage.db.SelectionHelper
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.logger.Logger

class EventParam(val name: String, var value: DbValue)

/** A row of the given columns, for the tables that have no model of their own in the project. */
class RowModel(private val columns: List<EventParam>) : DbModel() {
    override var idKey = -1L
    override fun getModelColumnsTypes() = (listOf("_id") + columns.map { it.name }).map { SelectParameter(it, ProjectTable) }
    override fun toList() = columns
    override fun updateData(eventParams: List<EventParam>) = eventParams.forEach { columns.containsName(it.name)?.value = it.value }
    operator fun get(name: String) = columns.containsName(name)!!.value
}

fun List<EventParam>.containsName(name: String): EventParam? = firstOrNull { it.name == name }

internal class DbRepository<T : DbModel>(
    private val helper: SQLiteOpenHelper,
    private val table: String,
    private val factory: () -> T
) {
    fun insert(model: T): Long {
        val id = helper.writableDatabase.insert(table, null, values(model))
        model.idKey = id
        return id
    }

    fun update(model: T) {
        helper.writableDatabase.update(table, values(model), "_id=?", arrayOf(model.idKey.toString()))
    }

    fun getAll(params: List<EventParam> = emptyList(), operator: MatchOperator = MatchOperator.JEST_ONE): List<T> {
        val (where, args) = selection(params, operator)
        val columns = factory().getModelColumnsTypes().map { it.columnName }.toTypedArray()
        val result = ArrayList<T>()
        helper.readableDatabase.query(table, columns, where, args, null, null, "_id").use { cursor ->
            while (cursor.moveToNext()) {
                val model = factory()
                val row = SelectRecords(model.toList().map { EventParam(it.name, read(cursor, it.name, it.value)) } +
                        EventParam("_id", DbValue.LongValue(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))))
                model.updateData(row.data)
                model.idKey = (row.findValue("_id") as DbValue.LongValue).value
                result.add(model)
            }
        }
        return result
    }

    /** models name what is deleted, for the log; params choose the rows. */
    fun delete(models: List<T>, params: List<EventParam>, operator: MatchOperator): Int {
        val (where, args) = selection(params, operator)
        val count = helper.writableDatabase.delete(table, where, args)
        Logger.debug("[Database] $count row(s) deleted from $table: ${models.map { it.idKey }}", null)
        return count
    }

    private fun selection(params: List<EventParam>, operator: MatchOperator): Pair<String?, Array<String?>?> {
        if (params.isEmpty()) return Pair(null, null)
        val builder = StringBuilder()
        val args = mutableListOf<String?>()
        params.forEach { SelectionHelper.clauseBuilder.appendSelection(it, builder, args, operator) }
        return Pair(builder.toString(), args.toTypedArray())
    }

    private fun values(model: T) = ContentValues().apply {
        for (p in model.toList()) {
            when (val v = p.value) {
                is DbValue.IntValue -> put(p.name, v.value)
                is DbValue.NullableIntValue -> put(p.name, v.value)
                is DbValue.LongValue -> put(p.name, v.value)
                is DbValue.NullableLongValue -> put(p.name, v.value)
                is DbValue.DoubleValue -> put(p.name, v.value)
                is DbValue.NullableDoubleValue -> put(p.name, v.value)
                is DbValue.StringValue -> put(p.name, v.value)
                is DbValue.NullableStringValue -> put(p.name, v.value)
                is DbValue.BooleanValue -> put(p.name, if (v.value) 1 else 0)
            }
        }
    }

    private fun read(c: Cursor, name: String, like: DbValue): DbValue {
        val i = c.getColumnIndexOrThrow(name)
        val isNull = c.isNull(i)
        return when (like) {
            is DbValue.IntValue -> DbValue.IntValue(c.getInt(i))
            is DbValue.NullableIntValue -> DbValue.NullableIntValue(if (isNull) null else c.getInt(i))
            is DbValue.LongValue -> DbValue.LongValue(c.getLong(i))
            is DbValue.NullableLongValue -> DbValue.NullableLongValue(if (isNull) null else c.getLong(i))
            is DbValue.DoubleValue -> DbValue.DoubleValue(c.getDouble(i))
            is DbValue.NullableDoubleValue -> DbValue.NullableDoubleValue(if (isNull) null else c.getDouble(i))
            is DbValue.StringValue -> DbValue.StringValue(c.getString(i))
            is DbValue.NullableStringValue -> DbValue.NullableStringValue(if (isNull) null else c.getString(i))
            is DbValue.BooleanValue -> DbValue.BooleanValue(c.getInt(i) != 0)
        }
    }
}
