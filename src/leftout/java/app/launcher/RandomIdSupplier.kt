/*
 * No-argument supplier that returns a fresh random UUID string for kind 0 and null for any other
 * kind; the companion keeps three shared instances, two of which return null.
 */
package app.launcher

import java.util.UUID

class RandomIdSupplier(private val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> UUID.randomUUID().toString()
            else -> null
        }
    }

    companion object {
        val RANDOM_ID = RandomIdSupplier(0)
        val NO_VALUE = RandomIdSupplier(1)
        val NO_VALUE_DEFAULT = RandomIdSupplier(2)
    }
}
