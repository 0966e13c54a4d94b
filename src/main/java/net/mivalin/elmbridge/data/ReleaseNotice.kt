package net.mivalin.elmbridge.data

/** The two fields this app reads from the published release. */
data class ReleaseNotice(val versionName: String, val versionCode: Int)
