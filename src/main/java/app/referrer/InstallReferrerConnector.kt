/*
 * Builds one install-referrer client from the context, lazily and without locking, on the first
 * getClient call, then reuses it.
 */
package app.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient

class InstallReferrerConnector(
    val context: Context
) {

    private val clientLazy: Lazy<InstallReferrerClient> = lazy(
        LazyThreadSafetyMode.NONE
    ) {
        InstallReferrerClient.newBuilder(context).build()
    }

    fun getClient(): InstallReferrerClient = clientLazy.value
}
