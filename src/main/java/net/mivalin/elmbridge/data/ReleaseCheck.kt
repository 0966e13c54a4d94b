package net.mivalin.elmbridge.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.mivalin.elmbridge.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Compare the installed build against a published release notice.
 *
 * The ordering is `versionCode`, the integer; `versionName` is only carried
 * along for display.
 */
fun compareRelease(localCode: Int, notice: ReleaseNotice?): ReleaseLook = when {
    notice == null -> ReleaseLook.Unreadable
    // Equal codes count as Current; only a strictly greater code is Newer.
    notice.versionCode > localCode -> ReleaseLook.Newer(notice.versionName, notice.versionCode)
    else -> ReleaseLook.Current
}

/**
 * What `GET /api/app/release` reports, or null when there is none to report.
 *
 * It never throws: a missing base address, a failed request, a non-2xx
 * answer or an unreadable body all yield null.
 */
suspend fun fetchReleaseNotice(
    baseUrl: String,
    client: OkHttpClient = OkHttpClient(),
): ReleaseNotice? = withContext(Dispatchers.IO) {
    val root = try {
        // Trailing slashes are dropped so the joined path has exactly one separator.
        DeskHttp.base(baseUrl).trimEnd('/')
    } catch (e: DeskException) {
        // No usable base address: ask nothing.
        return@withContext null
    }
    // A base that trims to nothing would give a path without a host.
    if (root.isEmpty()) {
        return@withContext null
    }
    // The builder rejects a malformed address by throwing; catching it keeps the never-throws
    // promise.
    val req = try {
        Request.Builder()
            .url("$root/api/app/release")
            .method("GET", null)
            .build()
    } catch (e: Exception) {
        return@withContext null
    }
    val response = try {
        client.newCall(req).execute()
    } catch (e: Exception) {
        return@withContext null
    }
    try {
        // use closes the response on every path, the early return included.
        response.use { resp ->
            if (!resp.isSuccessful) {
                return@withContext null
            }
            // A missing body is handed on as "" and rejected by parseReleaseBody.
            parseReleaseBody(resp.body?.string() ?: "")
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Parse the JSON object returned by `GET /api/app/release`. Null for anything
 * that is not that shape: a body that is not a JSON object, a missing or blank
 * `version_name`, or a `version_code` that is missing, not an integer, or
 * below 1.
 */
fun parseReleaseBody(body: String): ReleaseNotice? {
    val root = try {
        Json.parse(body) as? Map<String, Any?>
    } catch (e: Exception) {
        null
    } ?: return null
    val name = root["version_name"]?.toString()?.trim().orEmpty()
    // A number is taken as is; anything else must read as an integer.
    val code = when (val token = root["version_code"]) {
        null -> return null
        is Number -> token.toInt()
        else -> token.toString().toIntOrNull() ?: return null
    }.takeIf { it >= 1 } ?: return null
    if (name.isEmpty()) {
        return null
    }
    return ReleaseNotice(versionName = name, versionCode = code)
}
