package net.mivalin.elmbridge.data

import java.util.UUID

/** A named set of gauges. */
data class GaugeLayout(
    val id: String,
    val name: String,
    val gauges: MutableList<GaugeSpec>,
)

/** The saved gauge layouts and the one that is shown; there is always at least one layout. */
class GaugeBook {
    private val rows = mutableListOf(GaugeLayout(DEFAULT_ID, "Default", mutableListOf()))
    val layouts: List<GaugeLayout> get() = rows
    var activeId: String = DEFAULT_ID
        private set

    fun active(): GaugeLayout = rows.firstOrNull { it.id == activeId } ?: rows.first()

    /** Saves the gauges on show as a new layout named [name], which becomes the active one. */
    fun create(name: String) {
        val layout = GaugeLayout(UUID.randomUUID().toString(), name.trim().ifEmpty { "Layout" }, active().gauges.toMutableList())
        rows += layout
        activeId = layout.id
    }

    fun select(id: String): Boolean {
        if (id == activeId || rows.none { it.id == id }) return false
        activeId = id
        return true
    }

    fun rename(id: String, name: String): Boolean {
        val i = rows.indexOfFirst { it.id == id }
        if (i < 0 || name.isBlank() || rows[i].name == name.trim()) return false
        rows[i] = rows[i].copy(name = name.trim())
        return true
    }

    /** The last layout stays; deleting the active one shows the first left. */
    fun delete(id: String): Boolean {
        if (rows.size < 2 || !rows.removeAll { it.id == id }) return false
        if (activeId == id) activeId = rows.first().id
        return true
    }

    /** The layouts read from prefs.json; an [activeId] that names none of them picks the first. */
    fun replaceFromSaved(saved: List<GaugeLayout>, activeId: String) {
        if (saved.isEmpty()) return
        rows.clear()
        rows.addAll(saved)
        this.activeId = if (saved.any { it.id == activeId }) activeId else saved.first().id
    }

    companion object {
        const val DEFAULT_ID = "default"
    }
}
