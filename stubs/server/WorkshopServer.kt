/*
 * Stand-in for the workshop's server, which can't be had here. It serves what the app calls: the
 * app API (/api/app/...), the desk "edge" API (/api/edge/...), the release check and the update
 * feed (/downloads/version.json), on 127.0.0.1 with the JDK's HTTP server. It keeps its data in
 * memory, starts from seed.json beside this file, and works every answer out from the request.
 * Codes a real server would e-mail are printed in its log instead, and tests read them from here.
 */
package stubs.server

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import net.mivalin.elmbridge.json.Json

/** Ends a request with an error body the app maps: {error, message, ...extra}. */
class Fail(
    val status: Int,
    val code: String?,
    message: String,
    val extra: Map<String, Any?> = emptyMap(),
    val retryAfter: Long? = null,
) : Exception(message)

/** One request: what the handlers read. */
class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    private val headers: Headers,
    val body: Map<String, Any?>,
    val base: String,
) {
    val now: Instant = Instant.now()

    fun header(name: String): String? = headers.getFirst(name)?.trim()?.takeIf { it.isNotEmpty() }

    val bearer: String? get() = header("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()

    fun text(key: String): String = body[key]?.toString()?.trim().orEmpty()

    fun has(key: String): Boolean = body.containsKey(key) && body[key] != null

    /** A whole number sent as a number or as digits; [invalid] when it is neither. */
    fun int(key: String, invalid: () -> Nothing): Int? = when (val v = body[key]) {
        null -> null
        is Number -> if (v.toDouble() == Math.floor(v.toDouble())) v.toInt() else invalid()
        else -> v.toString().trim().takeIf { it.isNotEmpty() }?.let { it.toIntOrNull() ?: invalid() }
    }

    fun page(name: String = "page", default: Int = 1, max: Int = Int.MAX_VALUE): Int =
        (query[name]?.toIntOrNull() ?: default).coerceIn(1, max)
}

class Reply(val status: Int, val body: Any?, val type: String = "application/json; charset=utf-8")

internal typealias Handler = (Call, List<String>) -> Reply

class WorkshopServer(seed: File = File("stubs/server/seed.json")) {
    private class Route(val method: String, val pattern: Regex, val handler: Handler)

    private val routes = mutableListOf<Route>()
    private val random = SecureRandom()
    private var http: HttpServer? = null

    /** Everything the server logged, mail included. */
    val log: MutableList<String> = CopyOnWriteArrayList()

    /** "METHOD /path" of every request, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    @Suppress("UNCHECKED_CAST")
    internal val seed: Map<String, Any?> = Json.parse(seed.readText()) as Map<String, Any?>

    internal val accounts = Accounts(this)
    internal val garage = Garage(this)
    internal val desk = Desk(this)

    var url: String = ""
        private set

    init {
        accounts.routes()
        garage.routes()
        desk.routes()
    }

    /** Listens on 127.0.0.1:[port] (0 picks a free port) and returns the base URL. */
    fun start(port: Int = 0): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { serve(it) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "workshop-server").apply { isDaemon = true } }
        server.start()
        http = server
        url = "http://127.0.0.1:${server.address.port}"
        say("listening at $url")
        return url
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    // ---- what a test or an admin does from outside ------------------------------------------

    /** The sign-in code last mailed to [email] and still open, if any. */
    fun signInCode(email: String): String? = accounts.signInCodes[email.lowercase()]?.code

    /** The password-reset code last mailed to [email] and still open, if any. */
    fun resetCode(email: String): String? = accounts.resetCodes[email.lowercase()]?.code

    fun revokeDevice(deviceId: String) = synchronized(this) { accounts.revoke(deviceId) }

    fun disableAccount(email: String, disabled: Boolean = true) = synchronized(this) { accounts.disable(email, disabled) }

    /** Lets every session's token lapse; with [refreshable] false they can't be refreshed either. */
    fun expireSessions(refreshable: Boolean = true) = synchronized(this) { accounts.expireAll(refreshable) }

    // ---- plumbing -----------------------------------------------------------------------------

    internal fun route(method: String, pattern: String, handler: Handler) {
        val rx = pattern.replace("{id}", "(\\d+)").replace("{s}", "([^/]+)")
        routes += Route(method, Regex(rx), handler)
    }

    internal fun say(line: String) {
        log += line
        println("[workshop] $line")
    }

    internal fun token(bytes: Int = 24): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))

    internal fun digits(n: Int): String = (1..n).joinToString("") { random.nextInt(10).toString() }

    private fun serve(ex: HttpExchange) {
        try {
            val method = ex.requestMethod.uppercase()
            val path = ex.requestURI.path
            requests += "$method $path"
            val reply = try {
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                @Suppress("UNCHECKED_CAST")
                val body = if (text.isBlank()) emptyMap() else (runCatching { Json.parse(text) }.getOrNull() as? Map<String, Any?>
                    ?: throw Fail(400, "bad_request", "The body must be a JSON object."))
                val call = Call(method, path, query(ex.requestURI.rawQuery), ex.requestHeaders, body, url)
                val found = routes.firstNotNullOfOrNull { r ->
                    r.pattern.matchEntire(path)?.takeIf { r.method == method }?.let { r.handler to it.groupValues.drop(1) }
                } ?: if (routes.any { it.pattern.matches(path) }) throw Fail(405, "method_not_allowed", "$method is not served here.")
                else throw Fail(404, "not_found", "Nothing is served at $path.")
                synchronized(this) { found.first(call, found.second) }
            } catch (f: Fail) {
                if (f.retryAfter != null) ex.responseHeaders.add("Retry-After", f.retryAfter.toString())
                Reply(f.status, linkedMapOf<String, Any?>("error" to f.code, "message" to f.message) + f.extra)
            } catch (e: Exception) {
                say("error on $method $path: $e")
                Reply(500, mapOf("error" to "server_error", "message" to "The server failed: ${e.message}"))
            }
            val bytes = reply.body as? ByteArray ?: Json.encode(reply.body).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val k = pair.substringBefore('=')
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
}

/** Runs the stand-in on its own, on the port given as the first argument (0 or none: a free port). */
fun main(args: Array<String>) {
    val server = WorkshopServer()
    val url = server.start(args.firstOrNull()?.toIntOrNull() ?: 0)
    println("Workshop stand-in running at $url (set it as the desk URL); Ctrl-C stops it.")
    Thread.currentThread().join()
}

// ---- reading the seed ---------------------------------------------------------------------------

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.list(key: String): List<Map<String, Any?>> =
    (this[key] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { it as Map<String, Any?> }

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.map(key: String): Map<String, Any?> = this[key] as? Map<String, Any?> ?: emptyMap()

internal fun Map<String, Any?>.str(key: String): String = this[key]?.toString().orEmpty()

internal fun Map<String, Any?>.long(key: String): Long = (this[key] as Number).toLong()

internal fun Map<String, Any?>.int(key: String): Int? = (this[key] as? Number)?.toInt()

// ---- shared by the stand-in's parts -------------------------------------------------------------

/** The SHA-256 of [bytes] in lower-case hex. */
internal fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** One past the highest id in the list, or 1 for an empty one. */
internal fun <T> Iterable<T>.nextId(id: (T) -> Long): Long = (maxOfOrNull(id) ?: 0) + 1
