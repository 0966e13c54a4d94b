package app.functions

/** A no-argument action, as the Java route and button callbacks implement it. */
interface ActionCallback : () -> Any?
