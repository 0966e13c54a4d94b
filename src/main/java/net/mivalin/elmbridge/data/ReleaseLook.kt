package net.mivalin.elmbridge.data

/**
 * Whether this device is behind the published release.
 */
sealed class ReleaseLook {
    /** Nothing published could be read to compare against. */
    data object Unreadable : ReleaseLook()

    /** The release names this build or an older one. */
    data object Current : ReleaseLook()

    /** The release names a newer build. */
    data class Newer(val versionName: String, val versionCode: Int) : ReleaseLook()
}
