/*
 * Sends one HTTP request and turns the outcome into a Response value. send builds the URL, sets up
 * the connection and writes the body for POST. It then maps the status: 422 and any code other
 * than 200 or 202 become error results, and otherwise readResponse reads the body. describeRequest
 * formats the request for logs and error results using the URL stored by send, and the finally
 * block closes the response stream and disconnects.
 */
package app.network.http.request

import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.network.IRequest
import com.devtodev.analytics.internal.network.IRequestContent
import com.devtodev.analytics.internal.network.Response
import com.devtodev.analytics.internal.utils.JsonPretty
import app.network.http.HttpMethod
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal class HttpRequest(
    private val urlBuilder: UrlBuilder,
    private val type: HttpMethod,
    private val requestContent: IRequestContent,
    private val requestIdentifier: String,
) : IRequest {
    /**
     * Set by send; describeRequest prints it, so it shows null before the first send.
     */
    private var url: URL? = null

    fun readResponse(inputStream: InputStream): Response {
        return try {
            val buffer = ByteArray(4096)
            val messageBytes = ByteArrayOutputStream()
            do {
                val len = inputStream.read(buffer)
                // read returns -1 at end of stream; each chunk is appended, e.g. a 9000-byte body
                // may arrive as 4096, 4096 and 808 bytes.
                if (len <= 0) break
                messageBytes.write(buffer, 0, len)
            } while (true)
            val message = messageBytes.toByteArray().toString(Charsets.UTF_8)
            Response.ResponseResult(message)
        } catch (e: IOException) {
            Response.ResponseDataReadError(e.message)
        }
    }

    /**
     * Only base64Headers are put on the connection, in writeBody; header entries appear only in
     * this text.
     */
    fun describeRequest(method: HttpMethod, requestContent: IRequestContent): String {
        val headersString = requestContent.header.map { "\t\t${it.key}: ${it.value}" }.joinToString(",\n")
        val encodedHeadersString = requestContent.base64Headers.map { "\t\t${it.key}: ${it.value}" }.joinToString(",\n")
        val uuidLabel = if (requestIdentifier.isNotEmpty()) " Content UUID: $requestIdentifier\n" else ""
        return "[Network Module] \n Method: ${method.name}\n URL: ${url}\n Headers: \n$headersString\n EncodedHeaders: \n$encodedHeadersString\n$uuidLabel Content: ${JsonPretty.toPrettyJson(requestContent.content.toString(Charsets.UTF_8))}\n"
    }

    override fun send(): Response {
        var urlConnection: HttpURLConnection? = null
        return try {
            url = urlBuilder.build()
            // If the URL opens a non-HTTP connection, the cast gives null and
            // ResponseConnectionNull is returned; urlConnection stays null, so finally has nothing
            // to close.
            urlConnection = url?.openConnection() as? HttpURLConnection ?: return Response.ResponseConnectionNull
            urlConnection.apply {
                // Milliseconds: 10 s to wait for data, 60 s to establish the connection.
                readTimeout = 10000
                connectTimeout = 60000
                if (this@HttpRequest.type == HttpMethod.POST) {
                    requestMethod = "POST"
                    // The body is written here, before connect and before responseCode is read,
                    // because the connection refuses output once the response has been requested.
                    writeBody(urlConnection)
                } else {
                    requestMethod = "GET"
                }
                connect()
            }

            // 422 is checked first so it yields DoNotRetryIdentification rather than the generic
            // ResponseError below.
            if (urlConnection.responseCode == 422) {
                return Response.DoNotRetryIdentification(urlConnection.responseCode)
            }
            if (urlConnection.responseCode != HttpURLConnection.HTTP_OK && urlConnection.responseCode != HttpURLConnection.HTTP_ACCEPTED) {
                return Response.ResponseError(
                    urlConnection.responseCode,
                    urlConnection.responseMessage,
                    describeRequest(
                        type,
                        requestContent
                    )
                )
            }

            val inputStream = urlConnection.inputStream ?: return Response.ResponseInputNull
            Logger.debug(describeRequest(type, requestContent), null)
            readResponse(inputStream)
        } catch (e: Exception) {
            // Also catches MalformedURLException or URISyntaxException from build(), not only I/O
            // failures; the request is logged at error level.
            Logger.error(describeRequest(type, requestContent), null)
            urlConnection?.disconnect()
            Response.ResponseDataReadError(e.message)
        } finally {
            // Close whichever stream belongs to the response before disconnecting.
            urlConnection?.apply {
                try {
                    // A status of 400 or above delivers its body on errorStream, so that stream is
                    // closed instead; failures here, such as reading the status after a failed
                    // connect, are ignored so disconnect still runs.
                    if (responseCode >= 400) {
                        errorStream?.close()
                    } else {
                        inputStream?.close()
                    }
                } catch (ignored: Exception) {
                }
                disconnect()
            }
        }
    }

    @Throws(IOException::class)
    fun writeBody(urlConnection: HttpURLConnection) {
        // Empty content returns before doOutput is set, so neither a body nor the base64Headers
        // are sent.
        if (requestContent.isEmpty) return

        val base64Headers = requestContent.base64Headers
        base64Headers.keys.forEach {
            urlConnection.setRequestProperty(it, base64Headers[it])
        }

        urlConnection.doOutput = true
        urlConnection.outputStream.write(requestContent.content)
        urlConnection.outputStream.flush()
        urlConnection.outputStream.close()
    }
}
