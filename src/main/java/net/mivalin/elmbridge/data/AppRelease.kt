/*
 * Immutable value describing one app release: name, version, version code, size in bytes, SHA-256
 * digest, minimum SDK and URL.
 */
package net.mivalin.elmbridge.data

data class AppRelease(
    val name: String,
    val version: String,
    val versionCode: Int,
    val sizeBytes: Long,
    val sha256: String,
    val minSdk: Int,
    val url: String
)
