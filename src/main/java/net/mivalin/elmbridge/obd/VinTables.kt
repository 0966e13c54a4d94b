/*
 * Looks up VIN models in a VDS map that is loaded lazily from the first vds.json found relative to
 * the working directory; wmi is set by callers. modelFor triggers the load, then matches the
 * uppercased first eight characters.
 */
package net.mivalin.elmbridge.obd

import net.mivalin.elmbridge.json.Json
import java.io.File

/**
 * VIN lookup tables; the VDS table is loaded once from resources/vds.json.
 */
object VinTables {
    var wmi: Map<String, String> = emptyMap()

    private val vds = LinkedHashMap<String, String>()
    private var vdsLoaded = false

    private fun vdsFile(): File? {
        val candidates = listOf(
            File("../../resources/vds.json"),
            File("../resources/vds.json"),
            File("resources/vds.json"),
        )
        return candidates.firstOrNull { it.isFile }
    }

    fun ensureVds() {
        if (vdsLoaded) return
        // A missing file still counts as loaded, so the search is not repeated.
        val f = vdsFile() ?: run { vdsLoaded = true; return }
        loadVds(f.readText())
    }

    fun loadVds(json: String) {
        vds.clear()
        val root = Json.parse(json) as? Map<*, *> ?: return
        val patterns = root["patterns"] as? Map<*, *> ?: return
        for ((pattern, model) in patterns) {
            val key = pattern?.toString()?.trim()?.uppercase() ?: ""
            val value = model?.toString()?.trim() ?: ""
            // Only eight-character keys with non-empty models are kept; keys that match after
            // trimming and uppercasing overwrite earlier ones.
            if (key.length == 8 && value.isNotEmpty()) vds[key] = value
        }
        vdsLoaded = true
    }

    fun modelFor(vin: String): String? {
        ensureVds()
        val normalized = vin.uppercase()
        if (normalized.length < 8) return null
        return vds[normalized.substring(0, 8)]
    }
}
