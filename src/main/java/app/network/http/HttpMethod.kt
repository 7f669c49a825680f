/*
 * The two request methods that HttpRequest.send tells apart.
 */
package app.network.http

enum class HttpMethod {
    GET,
    POST
}
