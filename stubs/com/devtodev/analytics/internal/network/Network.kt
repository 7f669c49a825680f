/* Stand-in for the devtodev SDK's network types (analytics service, not served by any registry). */
package com.devtodev.analytics.internal.network

import android.util.Base64

interface IRequest {
    fun send(): Response
}

interface IRequestContent {
    val header: Map<String, String>
    val base64Headers: Map<String, String>
    val content: ByteArray
    val isEmpty: Boolean
}

/** A JSON body; each base64 header carries its value in Base64. */
class JsonRequestContent(json: String, base64: Map<String, String> = emptyMap()) : IRequestContent {
    override val header = mapOf("Content-Type" to "application/json")
    override val base64Headers = base64.mapValues { Base64.encodeToString(it.value.toByteArray(), Base64.NO_WRAP) }
    override val content = json.toByteArray(Charsets.UTF_8)
    override val isEmpty get() = content.isEmpty()
}

sealed class Response {
    class ResponseResult(val message: String) : Response()
    class ResponseDataReadError(val message: String?) : Response()
    class DoNotRetryIdentification(val code: Int) : Response()
    class ResponseError(val code: Int, val message: String?, val description: String) : Response()
    object ResponseConnectionNull : Response()
    object ResponseInputNull : Response()
}
