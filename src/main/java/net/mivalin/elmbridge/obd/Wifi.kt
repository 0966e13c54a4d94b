package net.mivalin.elmbridge.obd

// Default TCP port of WiFi ELM327 adapters.
const val WIFI_PORT = 35000

/** Split "host", "host:port", or "[v6addr]:port" into (host, port). */
fun parseWifi(spec: String): Pair<String, Int> {
    val s = spec.trim()
    if (s.startsWith("[")) {
        val close = s.indexOf(']')
        // An unclosed bracket keeps the whole string as the host.
        if (close < 0) return s to WIFI_PORT
        val host = s.substring(1, close)
        val rest = s.substring(close + 1)
        return if (rest.startsWith(":")) host to rest.substring(1).toInt() else host to WIFI_PORT
    }
    val colon = s.indexOf(':')
    // More than one colon means a bare IPv6 address, which is taken whole with the default port.
    return if (colon > 0 && s.indexOf(':') == s.lastIndexOf(':')
        && s.substring(colon + 1).all { it.isDigit() }
    ) {
        s.substring(0, colon) to s.substring(colon + 1).toInt()
    } else {
        s to WIFI_PORT
    }
}
