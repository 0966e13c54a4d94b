package net.mivalin.elmbridge.data

/** The process-wide link holder. */
object LinkHold : LinkHolder()
