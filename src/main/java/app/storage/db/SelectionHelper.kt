/*
 * Builds the WHERE text and matching argument list for an SQLite selection one parameter at a
 * time. Callers pass the same StringBuilder and list for every parameter of a query. Each call
 * puts " and " before its condition when text is already present, so placeholders and arguments
 * stay in the same order. clauseBuilder is one shared instance holding no state.
 */
package app.storage.db

import com.devtodev.analytics.internal.storage.EventParam

internal object SelectionHelper {
    val clauseBuilder: ClauseBuilder = ClauseBuilder()

    class ClauseBuilder {


        // Adds one condition of the form name plus operator, as in age=? for JEST_ONE; only
        // numeric values add an argument, and appendSelection calls this only for IntValue,
        // LongValue and DoubleValue.
        fun appendClause(
            param: EventParam,
            builder: StringBuilder,
            list: MutableList<String?>,
            matchOperator: MatchOperator
        ) {

            if (builder.isNotEmpty()) {
                builder.append(" and ")
            }
            builder.append(param.name + matchOperator.pattern) // For example: "age=?"
            // Numbers are passed in their Kotlin string form, so LongValue(42) becomes "42" and
            // DoubleValue(1.5) becomes "1.5".
            param.value.apply {
                when (this) {
                    is DbValue.IntValue -> list.add(this.value.toString())
                    is DbValue.LongValue -> list.add(this.value.toString())
                    is DbValue.DoubleValue -> list.add(this.value.toString())
                    else -> Unit

                }
            }
        }


        /**
         * Append next selection parameter for building SQL request
         * @param param - parameter for selection
         * @param selectionBuilder - String builder for SQL query
         * @param selectionArgsList - List of string representation of selection parameters
         */
        fun appendSelection(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            removerPattern: MatchOperator
        ) {
            val value = param.value
            // Nullable numeric values fall into else and add neither text nor argument.
            when (value) {
                is DbValue.IntValue,
                is DbValue.LongValue,
                is DbValue.DoubleValue,
                -> appendClause(
                    param = param,
                    builder = selectionBuilder,
                    list = selectionArgsList,
                    matchOperator = removerPattern
                )
                is DbValue.BooleanValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    selectionBuilder.append(param.name + removerPattern.pattern)
                    // Booleans are matched as 1 or 0, the integer form used by columns such as
                    // isMigrated.
                    selectionArgsList.add(if ((value as DbValue.BooleanValue).value) "1" else "0")
            }
            is DbValue.NullableStringValue -> {
                if (selectionBuilder.isNotEmpty()) {
                    selectionBuilder.append(" and ")
                }
                // The first string condition always uses LIKE and ignores removerPattern; once the
                // text contains LIKE, later string conditions use the operator instead. For
                // example, name "a" then code "b" with EXCEPT_ONE give name LIKE ? and code!=?
                // with arguments a and b. The check scans the whole builder case-sensitively, so a
                // column name containing LIKE also counts.
                if (!selectionBuilder.contains("LIKE")) {
                    selectionBuilder.append(param.name + " LIKE " + "?")
                } else {
                    selectionBuilder.append( param.name + removerPattern.pattern)
                }
                selectionArgsList.add(value.value)
            }
            is DbValue.StringValue -> {
                if (selectionBuilder.isNotEmpty()) {
                    selectionBuilder.append(" and ")
                }
                if (!selectionBuilder.contains("LIKE")) {
                    selectionBuilder.append(param.name + " LIKE " + "?")
                } else {
                    selectionBuilder.append( param.name + removerPattern.pattern)
                }
                selectionArgsList.add(value.value)
            }
            else -> Unit
        }
    }
}
}
