package app.network.http.request

import java.net.URL
import java.net.URLEncoder

/**
 * Builds backend URLs from the backend setting: the system property devtodev.backend.url, e.g.
 * http://127.0.0.1:8080. Without it no URL can be built and requests fail.
 */
class BackendUrlBuilder(private var path: String) : MutableUrlBuilder {
    private val query = linkedMapOf<String, String>()

    override fun setPath(path: String) {
        this.path = path
    }

    override fun setQueryParam(key: String, value: String) {
        query[key] = value
    }

    override fun build(): URL {
        val base = System.getProperty(BACKEND_URL_PROPERTY, "").trimEnd('/')
        val params = query.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        return URL(base + path + if (params.isEmpty()) "" else "?$params")
    }

    companion object {
        const val BACKEND_URL_PROPERTY = "devtodev.backend.url"
    }
}
