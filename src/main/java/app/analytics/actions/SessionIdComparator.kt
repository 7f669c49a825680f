/*
 * Orders values as Users by sessionId. A null id counts as Long.MAX_VALUE, so it sorts last, and a
 * value that is not a User throws ClassCastException.
 */
package app.analytics.actions

import com.devtodev.analytics.internal.domain.User

class SessionIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val first = o1 as User
        val firstKey = first.sessionId ?: Long.MAX_VALUE
        val second = o2 as User
        val secondKey = second.sessionId ?: Long.MAX_VALUE
        return compareValues(firstKey, secondKey)
    }
}
