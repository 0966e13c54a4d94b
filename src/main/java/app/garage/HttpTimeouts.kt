/*
 * Holds one shared OkHttp client, so every request made through it gets the same timeout limits.
 */
package app.garage

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

abstract class HttpTimeouts {

    companion object {
        /**
         * Built once with the companion object; reads and writes may wait 20 seconds, twice the
         * 10-second connect limit.
         */
        val timeouts: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }
}
