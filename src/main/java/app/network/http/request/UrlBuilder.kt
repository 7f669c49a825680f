/*
 * Produces the request URL; build may throw MalformedURLException or URISyntaxException.
 */
package app.network.http.request

import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL

interface UrlBuilder {
    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun build(): URL
}
