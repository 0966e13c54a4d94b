/*
 * At construction, copies every entry of the given extras into this instance's own map.
 */
package app.viewmodel

class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtrasDefaults.Empty
) : CreationExtras() {
    init {
        this.extras.putAll(initialExtras.extras)
    }
}
