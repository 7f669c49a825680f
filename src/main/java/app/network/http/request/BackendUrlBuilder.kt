package app.network.http.request

import java.net.URL

/**
 * Builds a backend URL from the backend setting, the system property devtodev.backend.url (e.g.
 * http://127.0.0.1:8080), and the path. Without the setting no URL can be built and requests fail.
 */
class BackendUrlBuilder(private val path: String) : UrlBuilder {
    override fun build(): URL = URL(System.getProperty(BACKEND_URL_PROPERTY, "").trimEnd('/') + path)

    companion object {
        const val BACKEND_URL_PROPERTY = "devtodev.backend.url"
    }
}
