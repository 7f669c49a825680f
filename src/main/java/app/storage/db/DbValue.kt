/*
 * Wraps one column value in a typed case so callers can branch with an exhaustive when; the
 * Nullable variants also admit null. Each case overrides toString with its own label, such as
 * Int(anInt=5) for IntValue(5).
 */
package app.storage.db

sealed class DbValue {
    data class IntValue(val value: Int): DbValue() {
        override fun toString(): String = "Int(anInt=$value)"
    }

    /**
     * value is a var here and in both Double cases, so reassigning it also changes equals and
     * hashCode.
     */
    data class NullableIntValue(var value: Int?): DbValue() {
        override fun toString(): String = "IntOrNull(anInt=$value)"
    }

    data class LongValue(val value: Long): DbValue() {
        override fun toString(): String = "Long(aLong=$value)"
    }

    data class NullableLongValue(val value: Long?): DbValue() {
        override fun toString(): String = "LongOrNull(aLong=$value)"
    }

    data class DoubleValue(var value: Double): DbValue() {
        override fun toString(): String = "Double(aDouble=$value)"
    }

    data class NullableDoubleValue(var value: Double?): DbValue() {
        override fun toString(): String = "DoubleOrNull(aDouble=$value)"
    }

    data class StringValue(val value: String): DbValue() {
        override fun toString(): String = "String(string=$value)"
    }

    data class NullableStringValue(val value: String?): DbValue() {
        override fun toString(): String = "StringOrNull(string=$value)"
    }

    data class BooleanValue(val value: Boolean): DbValue() {
        override fun toString(): String = "Boolean(aBoolean=$value)"
    }
}
