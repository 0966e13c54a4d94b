package net.mivalin.elmbridge.obd

/** A scripted stand-in for an adapter.
 *  [handle] maps each line sent to its answer. */
interface ScriptedAdapter {
    /**
     * Each call takes one sent line and returns its whole answer.
     */
    fun handle(line: String): String
}
