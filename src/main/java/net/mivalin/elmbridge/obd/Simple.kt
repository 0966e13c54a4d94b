package net.mivalin.elmbridge.obd

/** A simple sensor description: kind, name, scale factor and unit. */
private data class Simple(
    val kind: String,
    val name: String,
    val factor: Int = 0,
    val unit: String = "",
)
