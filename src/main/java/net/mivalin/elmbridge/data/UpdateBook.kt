package net.mivalin.elmbridge.data

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Shared check of the release feed, with the last result cached so it survives restarts.
 * Every network/parse failure leaves the cache as-is.
 */
class UpdateBook(
    context: Context,
    private val client: OkHttpClient = OkHttpClient(),
    /** The feed to poll; null reads [UpdateFeed.feedUrl] at each check. */
    private val feedUrl: String? = null,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * The application context is used so the long-lived singleton never holds on to an Activity.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * The state is seeded from the cached body, so the last release is visible before any network
     * call.
     */
    private val state = MutableStateFlow(UpdateFeed.parse(prefs.getString(KEY_BODY, "") ?: ""))
    val release: StateFlow<AppRelease?> = state

    /** Last-known release from the cache (null before any successful check). */
    fun cached(): AppRelease? = state.value

    /** Fetch the feed, cache it on success; return the parsed release, else null. */
    suspend fun refresh(): AppRelease? = withContext(io) {
        val found = try {
            val request = Request.Builder().url(feedUrl ?: UpdateFeed.feedUrl).method("GET", null).build()
            client.newCall(request).execute().use { response ->
                if (response.code !in 200..299) return@use null
                val body = response.body?.string().orEmpty()
                // Only a body that parses is persisted, so a bad or truncated response never
                // replaces a good cache.
                UpdateFeed.parse(body)?.also { prefs.edit().putString(KEY_BODY, body).apply() }
            }
        } catch (e: Exception) {
            // Network and read failures return null without touching the cache or the state.
            null
        }
        // On failure the state keeps the last known release, so observers of `release` see no
        // change.
        found?.also { state.value = it }
    }

    companion object {
        private const val PREFS = "app_update"
        private const val KEY_BODY = "release_json"

        @Volatile private var sharedBook: UpdateBook? = null
        fun shared(context: Context): UpdateBook = sharedBook ?: synchronized(this) {
            sharedBook ?: UpdateBook(context.applicationContext).also { sharedBook = it }
        }

        /** The check the app runs at its start: refreshes [book] when there is one. */
        suspend fun check(book: UpdateBook?): AppRelease? = book?.refresh()
    }
}
