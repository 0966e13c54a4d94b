/*
 * Overrides LinkPicker.random() with the Random held by randomHolder.
 */
package app.random

import java.util.Random

class RandomHolder : LinkPicker() {
    val randomHolder = RandomThreadLocal(0)
    override fun random(): Random {
        return randomHolder.get() as Random
    }
}
