/*
 * Adds setters for the path and query parameters to UrlBuilder.
 */
package app.network.http.request

interface MutableUrlBuilder: UrlBuilder {
    fun setPath(path: String)
    fun setQueryParam(key: String, value: String)
}
