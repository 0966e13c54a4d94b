/*
 * Gives the app one OkHttp client, read from HttpTimeouts.timeouts on every access.
 */
package app.garage

import okhttp3.OkHttpClient

/** The one OkHttp client the app's HTTP calls share (timeouts in [HttpTimeouts]). */
object SharedHttp {
    val client: OkHttpClient get() = HttpTimeouts.timeouts
}
