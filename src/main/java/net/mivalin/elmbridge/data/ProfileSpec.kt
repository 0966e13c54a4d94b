package net.mivalin.elmbridge.data

/**
 * A capture-set profile: an ordered list of [ProfileSpec.sets] captured with
 * the given [protocol].
 */
data class ProfileSpec(
    val id: String,
    val name: String,
    val protocol: String,
    val sets: List<String>,
)
