/*
 * Wraps an Android KeyEvent so that equality, hashing and the text form all follow the wrapped
 * event; an object of any other type is never equal.
 */
package input

import android.view.KeyEvent as AndroidKeyEvent

class KeyEvent(val keyEvent: AndroidKeyEvent) {
    override fun equals(other: Any?): Boolean {
        if (other is KeyEvent) {
            if (keyEvent == other.keyEvent) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int = keyEvent.hashCode()

    override fun toString(): String = "KeyEvent(nativeKeyEvent=$keyEvent)"
}
