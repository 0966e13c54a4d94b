package net.mivalin.elmbridge.obd

/**
 * Classify the adapter from its identity string. A "1.5" or "2.1" version marker means a clone;
 * an identity without "ELM327" means no ELM adapter answered.
 */
fun classifyAdapter(identity: String, answeredWakeup: Boolean): AdapterState {
    if (!answeredWakeup) return AdapterState.Silent
    val id = identity.uppercase()
    // An empty identity counts as Silent even after a wake-up answer.
    if (id.isEmpty()) return AdapterState.Silent
    // Checked before the ELM327 test, so an identity with both a marker and "ELM327" is a Clone.
    if (id.contains("1.5") || id.contains("2.1")) return AdapterState.Clone
    if (!id.contains("ELM327")) return AdapterState.NoElm
    return AdapterState.Ok
}
