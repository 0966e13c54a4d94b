package net.mivalin.elmbridge.data

import net.mivalin.elmbridge.json.Json

/**
 * The release feed: a `version.json` manifest at a stable URL. Pure and I/O-free;
 * [UpdateBook] polls it and wraps [parse].
 */
object UpdateFeed {
    /** Endpoint the installed app polls. */
    const val URL = "https://updates.example/downloads/version.json"

    /**
     * The address actually polled: [URL], unless the system property `elmbridge.updateFeed` names another
     * (the start command and the tests point it at the stand-in server's /downloads/version.json).
     */
    val feedUrl: String get() = System.getProperty("elmbridge.updateFeed")?.takeIf { it.isNotBlank() } ?: URL

    /** The published-downloads directory (fallback `url` when a manifest omits it). */
    const val DOWNLOADS = "https://updates.example/downloads"

    /**
     * Parse a `version.json` manifest into a release, or null when unparseable / incomplete
     * / missing the fields that decide the gate (`version`, `versionCode`). A missing
     * `size`/`sha256`/`url` falls back to 0 / empty / [DOWNLOADS].
     */
    fun parse(body: String): AppRelease? {
        val m = try {
            // Valid JSON that is not an object, such as an array or a number, also yields null.
            Json.parse(body) as? Map<*, *>
        } catch (e: Exception) {
            null
        } ?: return null

        val version = m["version"]?.toString()?.trim().orEmpty()
        // "versionCode" wins over "version_code". Both accept a number or a numeric string. A
        // fractional number is truncated, so 3.7 reads as 3.
        val versionCode = (m["versionCode"].number() ?: m["version_code"].number()) ?: return null
        // Codes below 1 are rejected, so any accepted release has a positive code for newer() to
        // compare.
        if (version.isEmpty() || versionCode < 1) return null

        // A negative size becomes 0, and a missing or non-numeric minSdk defaults to 26.
        return AppRelease(
            name = m["name"]?.toString()?.trim().orEmpty().ifEmpty { "Autora" },
            version = version,
            versionCode = versionCode,
            sizeBytes = m["size"].number()?.toLong()?.takeIf { it >= 0 } ?: 0,
            sha256 = m["sha256"]?.toString()?.trim().orEmpty(),
            minSdk = m["minSdk"].number() ?: 26,
            url = m["url"]?.toString()?.trim().orEmpty().ifEmpty { DOWNLOADS },
        )
    }

    /** Reads a number or a numeric string as an Int. */
    private fun Any?.number(): Int? = when (this) {
        is Number -> toInt()
        is String -> trim().toIntOrNull()
        else -> null
    }

    /** True when [remote] is a higher build code than the installed one. */
    fun newer(localVersionCode: Int, remote: AppRelease?): Boolean =
        remote != null && remote.versionCode > localVersionCode
}

/** A download size for people: bytes, KB or MB (1024-based), one decimal from a megabyte up. */
fun formatSize(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> "${bytes / 1024} KB"
    else -> String.format(java.util.Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0))
}
