package net.mivalin.elmbridge.data

import android.content.Context

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.LinkedHashMap
import java.util.zip.GZIPInputStream

import net.mivalin.elmbridge.obd.PackEntry
import net.mivalin.elmbridge.obd.SignalPack
import net.mivalin.elmbridge.obd.SignalPacks

/**
 * On-device access to the per-vehicle signal packs shipped as gzipped asset files with a
 * `signals/manifest.json` index. Packs are gunzipped on read (`GZIPInputStream`). The
 * install-wide version comes from the manifest. A malformed or missing asset degrades to
 * "no packs".
 */
object SignalPackStore {
    private const val MANIFEST = "signals/manifest.json"

    // Injected asset reader: the app's assets after install, or a custom reader in tests.
    private var opener: ((String) -> ByteArray)? = null
    private var manifest: List<PackEntry>? = null

    // Small access-ordered LRU of parsed packs, keyed by file.
    private const val CACHE_SIZE = 6
    private val cache =
        object : LinkedHashMap<String, SignalPack>(CACHE_SIZE, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, SignalPack>?) =
                size > CACHE_SIZE
        }

    /** The raw bytes of the asset at [path]. */
    private fun readAsset(
        context: Context,
        path: String,
    ): ByteArray =
        context.assets.open(path).use { input ->
            val out = ByteArrayOutputStream(maxOf(8192, input.available()))
            val buf = ByteArray(8192)
            var n: Int
            while (input.read(buf).also { n = it } >= 0) {
                out.write(buf, 0, n)
            }
            out.toByteArray()
        }

    /** The manifest's pack index (empty when absent/unreadable). Cached after first read. */
    fun entries(): List<PackEntry> {
        manifest?.let { return it }
        // Nothing is cached here, so a call made before install still lets a later call read the
        // manifest.
        val read = opener ?: return emptyList()
        val parsed =
            try {
                val decoded = read(MANIFEST).toString(Charsets.UTF_8)
                SignalPacks.manifest(decoded)
            } catch (_: Exception) {
                emptyList()
            }
        // A parse failure is cached as an empty list, so the manifest is not read again until
        // installForTest resets it.
        manifest = parsed
        return parsed
    }

    fun install(context: Context) {
        opener = { path -> readAsset(context, path) }
    }

    /** Test-only: install a custom asset reader and reset the cached manifest and packs. */
    fun installForTest(open: (String) -> ByteArray) {
        opener = open
        manifest = null
        synchronized(cache) { cache.clear() }
    }

    /** The parsed pack stored at [file], or null when it is missing or unreadable. LRU-cached per process. */
    fun pack(file: String): SignalPack? {
        // The lock also covers the read, because a get on an access-ordered map moves the entry to
        // the newest slot.
        synchronized(cache) { cache[file] }?.let { return it }
        val read = opener ?: return null
        val text =
            try {
                GZIPInputStream(ByteArrayInputStream(read(file))).bufferedReader().use {
                    it.readText()
                }
            } catch (_: Exception) {
                // Failures are not cached, so a missing or corrupt pack is read again on every
                // call.
                return null
            }
        val parsed = SignalPacks.parse(text) ?: return null
        // Two threads that miss at the same time may both parse the pack. The last write is kept.
        synchronized(cache) { cache[file] = parsed }
        return parsed
    }

    /**
     * The first loadable pack among the candidates for [make]/[model]/[year], or null.
     */
    fun pick(
        make: String,
        model: String,
        year: Int?,
    ): SignalPack? =
        SignalPacks
            .pick(entries(), make, model, year)
            .firstNotNullOfOrNull { pack(it.file) }

    /**
     * The install-wide signal-library version: the manifest's `pack_version`, or 1 when the
     * manifest is missing or unreadable.
     */
    fun version(): Int {
        // The version is not cached. The manifest is read again on every call, and the first
        // `pack_version` match anywhere in the text wins.
        val read = opener
        if (read != null) {
            try {
                val text = read(MANIFEST).toString(Charsets.UTF_8)
                Regex("\"pack_version\"\\s*:\\s*(\\d+)")
                    .find(text)
                    ?.groupValues
                    ?.get(1)
                    ?.toIntOrNull()
                    ?.let { return it }
            } catch (_: Exception) {
            }
        }
        return 1
    }
}
