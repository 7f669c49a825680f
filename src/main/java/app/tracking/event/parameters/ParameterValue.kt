package app.tracking.event.parameters

/**
 * A value of the user card. NullValue stands for a key that was unset and is still to be sent.
 */
sealed class ParameterValue {
    abstract fun toJsonValue(): Any
}

data class LongValue(val value: Long) : ParameterValue() {
    override fun toJsonValue(): Any = value
}

data class DoubleValue(val value: Double) : ParameterValue() {
    override fun toJsonValue(): Any = value
}

data class StringValue(val value: String) : ParameterValue() {
    override fun toJsonValue(): Any = value
}

object NullValue : ParameterValue() {
    override fun toJsonValue(): Any = org.json.JSONObject.NULL
}

/**
 * Card keys with a fixed spelling and value type.
 */
enum class ReservedParameter(val key: String, val valueType: Class<out ParameterValue>) {
    Name("name", StringValue::class.java),
    Email("email", StringValue::class.java),
    Phone("phone", StringValue::class.java),
    Photo("photo", StringValue::class.java),
    Gender("gender", StringValue::class.java),
    Age("age", LongValue::class.java)
}
