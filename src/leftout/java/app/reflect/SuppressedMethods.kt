package app.reflect

import java.lang.reflect.Method

/** Resolved Throwable.addSuppressed(Throwable), or null when the runtime lacks it. */
object SuppressedMethods {
    @JvmField
    val addSuppressed: Method?

    init {
        val methods = Throwable::class.java.methods
        // Matches only the one-argument Throwable overload; stays null when no such public method
        // exists.
        addSuppressed = methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }
        // getSuppressed is looked up as well, but the result is not kept
        methods.firstOrNull { it.name == "getSuppressed" }
    }
}
