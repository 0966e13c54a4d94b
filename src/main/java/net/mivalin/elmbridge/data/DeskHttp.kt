/*
 * Every public call goes through send. send builds the full URL from the checked base and the
 * path, adds the bearer token, runs the request synchronously on the shared OkHttp client and
 * returns the reply as a map. The plan, upload, clear and sample calls only shape the path, query
 * or body and pick fields from that map.
 */
package net.mivalin.elmbridge.data

import app.garage.AppHttp
import app.garage.SharedHttp
import java.net.URLEncoder
import net.mivalin.elmbridge.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The workshop desk's "edge" API, reached at the desk URL setting (Store.deskUrl) with the workshop
 * token (Store.token). Every call blocks, so callers run it on a worker thread; a call that fails
 * throws, [DeskException] carrying the desk's message, or an IOException when the desk is not reached.
 */
object DeskHttp {
    /** The server address a desk URL setting names; AppHttp puts its paths after it too. */
    fun base(url: String): String {
        val base = url.trim()
        // Trimmed first, so a setting of only spaces counts as empty and stray spaces around an
        // address never reach the URL.
        if (base.isEmpty()) throw DeskException("Enter the desk address first.")
        if (base.toHttpUrlOrNull() == null) throw DeskException("The desk address must start with http:// or https://.")
        return base
    }

    fun getJson(url: String, token: String, path: String): Map<String, Any?> = send(url, token, "GET", path, null)

    fun postJson(url: String, token: String, path: String, body: Map<String, Any?>): Map<String, Any?> =
        send(url, token, "POST", path, body)

    /** The read plan the desk keeps for this VIN: expected PIDs, pack note, profiles, custom PIDs. */
    fun plan(url: String, token: String, vin: String?): Map<String, Any?> {
        // A null or blank VIN sends the path with no query; otherwise the trimmed VIN is
        // URL-encoded.
        val query = if (vin.isNullOrBlank()) "" else "?vin=" + URLEncoder.encode(vin.trim(), "UTF-8")
        return getJson(url, token, "/api/edge/read-plan$query")
    }

    /** Files a scan report, with any live samples, at the desk. */
    fun upload(url: String, token: String, scan: Map<String, Any?>, samples: List<Any?>): UploadResult {
        val reply = postJson(url, token, "/api/edge/scans", linkedMapOf("scan" to scan, "samples" to samples))
        // scan_id may arrive as any JSON number and is cut to Int; a missing or non-numeric id
        // gives null.
        return UploadResult(reply["note"]?.toString() ?: "Scan uploaded.", (reply["scan_id"] as? Number)?.toInt())
    }

    /** Files the audit of a code clear and hands back the desk's note. */
    fun clear(url: String, token: String, body: Map<String, Any?>): String =
        postJson(url, token, "/api/edge/clear-audits", body)["note"]?.toString() ?: "Audit uploaded."

    /** Live samples ({t_ms, pid, name, value, unit}) that belong to no scan. */
    fun streamSamples(url: String, token: String, samples: List<Any?>) {
        postJson(url, token, "/api/edge/samples", linkedMapOf("samples" to samples))
    }

    /** Live samples for the desk scan [scanId]. */
    fun scanSamples(url: String, token: String, scanId: Int, samples: List<Any?>) {
        postJson(url, token, "/api/edge/scans/$scanId/samples", linkedMapOf("samples" to samples))
    }

    @Suppress("UNCHECKED_CAST")
    private fun send(url: String, token: String, method: String, path: String, body: Map<String, Any?>?): Map<String, Any?> {
        val request = Request.Builder()
            .url(base(url).trimEnd('/') + path)
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .method(method, body?.let { Json.encode(it).toRequestBody(AppHttp.JSON_MEDIA_TYPE) })
            .build()
        SharedHttp.client.newCall(request).execute().use { response ->
            val text = response.body.string()
            // A body that is not a JSON object becomes null instead of throwing, so an error
            // status can still be reported by its code; a blank body reads as an empty map.
            val parsed = try {
                if (text.isBlank()) emptyMap<String, Any?>() else Json.parse(text) as? Map<String, Any?>
            } catch (e: Exception) {
                null
            }
            if (!response.isSuccessful) {
                // For example, a 502 that carries an HTML page gives "The desk answered 502."
                val message = parsed?.get("message")?.toString()?.takeIf { it.isNotBlank() }
                throw DeskException(message ?: "The desk answered ${response.code}.")
            }
            return parsed ?: throw DeskException("The desk returned an unreadable response.")
        }
    }
}
