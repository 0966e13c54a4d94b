/*
 * Stand-in for the workshop's server (it can't be had here): accounts, devices and sessions, the
 * PIN, sign-in and reset codes, and the app API's auth calls under /api/app/auth/.
 */
package stubs.server

import java.time.Duration
import java.time.Instant

/**
 * Keeps accounts, devices, sessions and mailed codes in memory and answers the auth routes that
 * routes() registers on the WorkshopServer; accounts come from the seed's users, with their
 * passwords stored as hashes. A login checks the fields, a failure window of 5 per e-mail in 15
 * minutes, then the password hash. It then binds the device id to a Device, ending that device's
 * sessions when the device is new, another account's or revoked. It opens a session of 12 hours
 * (refresh for 7 days), or 30 and 90 days with keep_signed_in. Other calls go through require, and
 * the fifth wrong PIN or code clears it.
 */
internal class Account(
    val id: Long,
    var name: String,
    val email: String,
    val role: String,
    var passwordHash: String,
    var mustChangePassword: Boolean,
    var disabled: Boolean = false,
)

internal class Device(val id: String, var userId: Long, var name: String, var lastSeen: Instant) {
    var revoked = false
    var verified = false
    var pinHash: String? = null
    var pinTries = 0
}

internal class Session(
    val token: String,
    val userId: Long,
    val deviceId: String,
    val keep: Boolean,
    var expiresAt: Instant,
    var refreshUntil: Instant,
) {
    var ended = false
}

internal class Code(val code: String, val expiresAt: Instant) {
    var tries = 0
}

/** At most [limit] events per key within [window]; past that, 429 with the seconds until one frees. */
internal class RateWindow(private val limit: Int, private val window: Duration) {
    private val events = HashMap<String, ArrayDeque<Instant>>()

    fun count(key: String, now: Instant) {
        check(key, now)
        events.getOrPut(key) { ArrayDeque() }.addLast(now)
    }

    fun check(key: String, now: Instant) {
        val q = events[key] ?: return
        while (q.isNotEmpty() && q.first().plus(window) <= now) q.removeFirst()
        if (q.size >= limit) {
            val wait = Duration.between(now, q.first().plus(window)).seconds.coerceAtLeast(1)
            throw Fail(429, "rate_limited", "Too many attempts. Try again in $wait seconds.", retryAfter = wait)
        }
    }

    fun clear(key: String) {
        events.remove(key)
    }
}

internal class Accounts(private val server: WorkshopServer) {
    private val accounts = ArrayList<Account>()
    private val devices = HashMap<String, Device>()
    private val sessions = HashMap<String, Session>()
    val signInCodes = HashMap<String, Code>()
    val resetCodes = HashMap<String, Code>()
    private val failedLogins = RateWindow(5, Duration.ofMinutes(15))
    private val resetRequests = RateWindow(3, Duration.ofMinutes(15))
    private val codeChecks = RateWindow(10, Duration.ofMinutes(1))

    init {
        for (u in server.seed.list("users")) {
            accounts += Account(
                u.long("id"), u.str("name"), u.str("email").lowercase(), u.str("role"),
                hash(u.str("password")), u["must_change_password"] == true,
            )
        }
    }

    fun account(id: Long): Account = accounts.first { it.id == id }

    fun routes() {
        server.route("POST", "/api/app/auth/login", ::login)
        server.route("POST", "/api/app/auth/refresh") { call, _ -> refresh(call) }
        server.route("POST", "/api/app/auth/logout") { call, _ -> require(call).ended = true; ok() }
        server.route("GET", "/api/app/auth/me") { call, _ -> userReply(require(call)) }
        server.route("GET", "/api/app/auth/poll") { call, _ -> userReply(require(call)) }
        server.route("POST", "/api/app/auth/pin") { call, _ -> setPin(call) }
        server.route("DELETE", "/api/app/auth/pin") { call, _ -> deletePin(call) }
        server.route("POST", "/api/app/auth/unlock") { call, _ -> unlock(call) }
        server.route("POST", "/api/app/auth/verify") { call, _ -> verify(call) }
        server.route("POST", "/api/app/auth/password/reset") { call, _ -> reset(call) }
    }

    /** The signed-in session a call carries; 401 without a live one, 403 for a revoked device or a disabled account. */
    fun require(call: Call): Session {
        val session = liveSession(call)
        if (!call.now.isBefore(session.expiresAt)) throw Fail(401, "unauthorized", "Your session has ended. Sign in again.")
        devices[session.deviceId]?.lastSeen = call.now
        return session
    }

    /** The session the call's bearer token names, not ended and in good [standing]; 401 without one. */
    private fun liveSession(call: Call): Session {
        val session = call.bearer?.let { sessions[it] }?.takeIf { !it.ended }
            ?: throw Fail(401, "unauthorized", "Your session has ended. Sign in again.")
        standing(devices[session.deviceId], session.userId)
        return session
    }

    /** The account of [userId]; 403 for a revoked (or unknown) device or a disabled account. */
    private fun standing(device: Device?, userId: Long): Account {
        if (device?.revoked != false) throw Fail(403, "device_revoked", "This device was signed out by the workshop.")
        val account = account(userId)
        if (account.disabled) throw Fail(403, "account_disabled", "This account is disabled.")
        return account
    }

    private fun login(call: Call, @Suppress("UNUSED_PARAMETER") groups: List<String>): Reply {
        val email = call.text("email").lowercase()
        val password = call.body["password"]?.toString().orEmpty()
        val missing = buildMap<String, Any?> {
            if (email.isEmpty()) put("email", listOf("Enter your e-mail address."))
            if (password.isEmpty()) put("password", listOf("Enter your password."))
        }
        if (missing.isNotEmpty()) throw Fail(422, null, "Some fields need attention.", mapOf("errors" to missing))
        failedLogins.check(email, call.now)
        val account = accounts.firstOrNull { it.email == email }
        if (account == null || account.passwordHash != hash(password)) {
            failedLogins.count(email, call.now)
            throw Fail(401, "invalid_credentials", "The e-mail or password is wrong.")
        }
        if (account.disabled) throw Fail(403, "account_disabled", "This account is disabled.")
        failedLogins.clear(email)
        val deviceId = call.text("device_id").ifEmpty { call.header("X-Device-Id") ?: ("dev-" + server.token(9)) }
        var device = devices[deviceId]
        if (device == null || device.userId != account.id || device.revoked) {
            // A new device, another account's, or one the workshop signed out starts afresh.
            sessions.values.filter { it.deviceId == deviceId }.forEach { it.ended = true }
            device = Device(deviceId, account.id, call.text("device_name").ifEmpty { "Phone" }, call.now)
            devices[deviceId] = device
        }
        if (call.has("device_name")) device.name = call.text("device_name")
        val session = open(account, device, call.body["keep_signed_in"] == true, call.now)
        val reply = sessionJson(session, call.now).toMutableMap()
        if (!device.verified) {
            val code = mail(signInCodes, email, "sign-in code", call.now)
            reply["verification_required"] = true
            server.say("sign-in of $email on new device $deviceId waits for code $code")
        }
        return Reply(200, reply)
    }

    private fun refresh(call: Call): Reply {
        val old = liveSession(call)
        if (!call.now.isBefore(old.refreshUntil)) throw Fail(401, "unauthorized", "Your session has ended. Sign in again.")
        old.ended = true
        val device = devices.getValue(old.deviceId)
        device.lastSeen = call.now
        return Reply(200, sessionJson(open(account(old.userId), device, old.keep, call.now), call.now))
    }

    private fun setPin(call: Call): Reply {
        val session = require(call)
        val device = devices.getValue(session.deviceId)
        val pin = call.text("pin")
        if (!pin.matches(Regex("^[0-9]{4,6}$"))) {
            throw Fail(422, null, "A PIN has 4 to 6 digits.", mapOf("errors" to mapOf("pin" to listOf("A PIN has 4 to 6 digits."))))
        }
        if (call.has("current_pin") && device.pinHash != null && device.pinHash != hash(call.text("current_pin"))) {
            throw Fail(422, "pin_invalid", "The current PIN is wrong.")
        }
        device.pinHash = hash(pin)
        device.pinTries = 0
        return ok()
    }

    private fun deletePin(call: Call): Reply {
        val device = devices.getValue(require(call).deviceId)
        if (device.pinHash == null) throw Fail(409, "pin_not_set", "No PIN is set on this device.")
        device.pinHash = null
        return ok()
    }

    private fun unlock(call: Call): Reply {
        val deviceId = call.header("X-Device-Id")
            ?: throw Fail(422, null, "The device is unknown.", mapOf("errors" to mapOf("device" to listOf("Missing X-Device-Id."))))
        val device = devices[deviceId]
        if (device == null || device.pinHash == null) throw Fail(409, "pin_not_set", "No PIN is set on this device.")
        val account = standing(device, device.userId)
        if (device.pinHash != hash(call.text("pin"))) {
            device.pinTries++
            if (device.pinTries >= 5) {
                device.pinHash = null
                throw Fail(403, "pin_revoked", "Too many wrong PINs. Sign in with your password.")
            }
            throw Fail(422, "pin_invalid", "The PIN is wrong.", mapOf("attempts_left" to 5 - device.pinTries))
        }
        device.pinTries = 0
        device.lastSeen = call.now
        val keep = sessions.values.lastOrNull { it.deviceId == deviceId }?.keep ?: false
        return Reply(200, sessionJson(open(account, device, keep, call.now), call.now))
    }

    private fun verify(call: Call): Reply {
        val email = call.text("email").lowercase()
        codeChecks.count("verify:$email", call.now)
        checkCode(signInCodes, email, call.text("code"), call.now)
        val account = accounts.first { it.email == email }
        devices.values.filter { it.userId == account.id && !it.verified }.forEach { it.verified = true }
        return Reply(200, mapOf("user" to userJson(account)))
    }

    /** A blank code asks for one by mail; with a code, it sets the new password and ends every session. */
    private fun reset(call: Call): Reply {
        val email = call.text("email").lowercase()
        if (email.isEmpty()) throw Fail(422, null, "Enter your e-mail address.", mapOf("errors" to mapOf("email" to listOf("Required."))))
        if (call.text("code").isEmpty()) {
            resetRequests.count(email, call.now)
            // The answer is the same for an unknown address, so it tells nothing about accounts.
            if (accounts.any { it.email == email }) mail(resetCodes, email, "password reset code", call.now)
            return Reply(200, mapOf("sent" to true))
        }
        val password = call.body["password"]?.toString().orEmpty()
        if (password.length < 8) {
            throw Fail(422, null, "Choose a longer password.", mapOf("errors" to mapOf("password" to listOf("At least 8 characters."))))
        }
        codeChecks.count("reset:$email", call.now)
        checkCode(resetCodes, email, call.text("code"), call.now)
        val account = accounts.first { it.email == email }
        account.passwordHash = hash(password)
        account.mustChangePassword = false
        sessions.values.filter { it.userId == account.id }.forEach { it.ended = true }
        server.say("password of $email was reset")
        return ok()
    }

    private fun checkCode(codes: HashMap<String, Code>, email: String, given: String, now: Instant) {
        val code = codes[email] ?: throw Fail(422, "code_invalid", "That code is not right.")
        if (!now.isBefore(code.expiresAt)) {
            codes.remove(email)
            throw Fail(422, "code_expired", "That code has expired. Ask for a new one.")
        }
        if (code.code != given) {
            code.tries++
            if (code.tries >= 5) {
                codes.remove(email)
                throw Fail(422, "too_many_attempts", "Too many wrong codes. Ask for a new one.")
            }
            throw Fail(422, "code_invalid", "That code is not right.", mapOf("attempts_left" to 5 - code.tries))
        }
        codes.remove(email)
    }

    private fun mail(codes: HashMap<String, Code>, email: String, what: String, now: Instant): String {
        val code = Code(server.digits(6), now.plus(Duration.ofMinutes(10)))
        codes[email] = code
        server.say("mail to $email: your $what is ${code.code} (valid 10 minutes)")
        return code.code
    }

    private fun open(account: Account, device: Device, keep: Boolean, now: Instant): Session {
        val session = Session(
            server.token(), account.id, device.id, keep,
            now.plus(if (keep) Duration.ofDays(30) else Duration.ofHours(12)),
            now.plus(if (keep) Duration.ofDays(90) else Duration.ofDays(7)),
        )
        sessions[session.token] = session
        return session
    }

    fun revoke(deviceId: String) {
        val device = devices[deviceId] ?: throw Fail(404, "not_found", "No device $deviceId.")
        device.revoked = true
        device.pinHash = null
        server.say("device $deviceId revoked")
    }

    fun disable(email: String, disabled: Boolean) {
        val account = accounts.firstOrNull { it.email == email.lowercase() } ?: throw Fail(404, "not_found", "No account $email.")
        account.disabled = disabled
        server.say("account $email ${if (disabled) "disabled" else "enabled"}")
    }

    fun expireAll(refreshable: Boolean) {
        val past = Instant.now().minusSeconds(1)
        for (s in sessions.values) {
            s.expiresAt = past
            if (!refreshable) s.refreshUntil = past
        }
    }

    private fun userReply(session: Session): Reply {
        val device = devices.getValue(session.deviceId)
        return Reply(200, mapOf("user" to userJson(account(session.userId)), "device" to deviceJson(device)))
    }

    fun userJson(a: Account) = linkedMapOf("id" to a.id, "name" to a.name, "email" to a.email, "role" to a.role)

    private fun deviceJson(d: Device) = linkedMapOf(
        "id" to d.id, "name" to d.name, "current" to true, "last_seen_at" to d.lastSeen.toString(),
        "has_pin" to (d.pinHash != null),
    )

    private fun sessionJson(s: Session, now: Instant): Map<String, Any?> {
        val account = account(s.userId)
        val device = deviceJson(devices.getValue(s.deviceId)) + ("expires_at" to s.refreshUntil.toString())
        return linkedMapOf(
            "token" to s.token, "user" to userJson(account), "device" to device,
            "expires_at" to s.expiresAt.toString(), "must_change_password" to account.mustChangePassword,
            "issued_at" to now.toString(),
        )
    }

    private fun ok() = Reply(200, mapOf("ok" to true))

    companion object {
        fun hash(secret: String): String = sha256Hex(("workshop-stand-in:" + secret).toByteArray())
    }
}
